/*
 * Builds the order-accepted confirmation screen as an Anko view tree: a RelativeLayout holding a
 * header, a success image, a title, a detail message and a 1dp empty view. Each child after the
 * header is stacked under the previous one through below(), using the literal ids 100, 200, 300
 * and 400, so changing one id means changing the rule that points to it.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.view.View

import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.HeadNavView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

@RequiresApi(Build.VERSION_CODES.M)
class TakeOrderSuccessActivityUI: AnkoComponent<TakeOrderSuccessActivity>{
   /**
    * Suppresses the lint check that flags plain integers such as 100 being used where resource ids
    * are expected.
    */
   @SuppressLint("ResourceType")
   override fun createView(ui: AnkoContext<TakeOrderSuccessActivity>): View = ui.apply {
      // The root is stored on the activity, so the activity can reach it after the view is built.
      owner.mainRelativeLayout= relativeLayout{
         isFocusable=true
         isFocusableInTouchMode=true
         //设置背景
         backgroundColor=context.resources.getColor(R.color.color_base_bg)
         //设置头
         HeadNavView("接单成功").getHeaderView(this).lparams(matchParent, dip(Constants.NAV_HEIGHT)){
            alignParentTop()
         }
         //成功显示
         imageView {
            id=100
            backgroundResource=R.drawable.pay_success
         }.lparams(dip(100), dip(100)){
            //居中显示
            centerHorizontally()
            // This needs the header view to carry nav_rl_head_view. If no sibling has that id,
            // RelativeLayout drops the rule and the image moves up to the top.
            below(R.id.nav_rl_head_view)
            topMargin=dip(60)
         }
         //标题
         textView {
            id=200
            text="接单成功"
            // dip() already converts to pixels, and textSize is then read as sp, so scaling is
            // applied twice. At density 3, dip(6) gives 18, which is set as 18sp and drawn at
            // about 54px.
            textSize=dip(6).toFloat()
            textColor=context.resources.getColor(R.color.color_black)
         }.lparams(wrapContent, wrapContent){
            //居中显示
            centerHorizontally()
            //布局在图片后面
            below(100)
            //上方空余空间
            topMargin=dip(30)
         }
         //详情
         textView {
            id=300
            text="恭喜您已接单成功，请前往服务订单查看已接到的订单，并记得准时开始工作！"
            textSize=dip(5).toFloat()
            textColor=context.resources.getColor(R.color.color_gray_text)
            gravity=Gravity.CENTER
            // The padding leaves the centred text 40dp clear of each screen edge, even though the
            // view is full width.
            leftPadding=dip(40)
            rightPadding=dip(40)
         }.lparams(matchParent, wrapContent){
            //居中显示
            centerHorizontally()
            //布局在标题下面
            below(200)
            //上方空余空间
            topMargin=dip(10)
         }
         // This view has no content; it only takes up space 40dp under the detail text.
         view {
            id=400
         }.lparams(dip(1), dip(1)){
            //布局在详情下面
            below(300)
            topMargin=dip(40)
            //居中
            centerHorizontally()
         }
      }
   }.view
}
