/*
 * Builds, with Anko, the service-success screen: a header pinned to the top, then an image, a
 * title, a gray notice and an empty anchor view, each placed below the one before. The root
 * RelativeLayout is stored on the owning activity before the view is returned, so the activity can
 * add its own buttons next to the anchor afterwards.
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

@RequiresApi(Build.VERSION_CODES.M)
class ServerSuccessTipActivityUI : AnkoComponent<ServerSuccessTipActivity> {
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<ServerSuccessTipActivity>): View {
        val activity = ui.owner
        with(ui){
            // The relativeLayout call returns the root view, and later addView calls made by the
            // activity depend on the root being stored on it here.
            activity.mainRelativeLayout = relativeLayout {
                isFocusable = true
                isFocusableInTouchMode = true
                backgroundColor = context.resources.getColor(R.color.color_base_bg)
                HeadNavView("服务成功").getHeaderView(this).lparams(width = matchParent, height = dip(Constants.NAV_HEIGHT)){
                    alignParentTop()
                }
                // Ids 100 to 400 are fixed numbers rather than resource ids, and the below() chain
                // needs each to be unique in this layout. The header must also carry
                // R.id.nav_rl_head_view, or the image has nothing to sit under.
                val id100 = 100
                imageView{
                    id = id100
                    this.backgroundResource = R.drawable.pay_success
                }.lparams(width = dip(100), height = dip(100)){
                    centerHorizontally()
                    below(R.id.nav_rl_head_view)
                    topMargin = dip(60)
                }
                val id200 = 200
                textView{
                    id = id200
                    // dip(6) gives a pixel count, which the textSize setter then reads as sp. At
                    // density 2.0 this is 12 px, taken as 12sp.
                    this.textSize = dip(6).toFloat()
                    this.textColor = context.resources.getColor(R.color.color_black)
                    text = "服务资料已经提交"
                }.lparams{
                    centerHorizontally()
                    below(id100)
                    topMargin = dip(30)
                }
                val id300 = 300
                textView{
                    id = id300
                    this.textSize = dip(5).toFloat()
                    this.textColor = context.resources.getColor(R.color.color_gray_text)
                    text = "等待客人付款后方可立场，否则后果自负！"
                    gravity = Gravity.CENTER
                    this.leftPadding = dip(40)
                    this.rightPadding = dip(40)
                }.lparams(width = matchParent){
                    centerHorizontally()
                    below(id200)
                    topMargin = dip(10)
                }

                // Anchor view for the buttons added by the activity
                val id400 = 400
                // A 1x1 dp empty view, centred 40 dp under the notice. Buttons laid out leftOf and
                // rightOf id 400 end up on either side of the horizontal centre.
                view{
                    id = id400
                }.lparams(width = dip(1), height = dip(1)){
                    below(id300)
                    topMargin = dip(40)
                    centerHorizontally()
                }
            }
        }
        return ui.view
    }
}
