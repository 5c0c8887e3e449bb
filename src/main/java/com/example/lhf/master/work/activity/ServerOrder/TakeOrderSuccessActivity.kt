/*
 * Shows the order-taken screen, reads the orderId extra, then builds two rounded RTextView buttons
 * in code. It adds them to the root layout on either side of the view with id 400. One button
 * opens OrderDetailActivity with that orderId and closes this screen, and the other hands
 * navigation to AppManager. The buttons are added only after setContentView, because
 * mainRelativeLayout is lateinit and reading it while unassigned throws.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.widget.RelativeLayout
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.appConfig.AppManager
import com.example.lhf.master.work.base.BaseNormalActivity
import com.ruffian.library.widget.RTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.sameTop
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class TakeOrderSuccessActivity : BaseNormalActivity() {
    lateinit var mainRelativeLayout : RelativeLayout
    var orderId : String = ""
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TakeOrderSuccessActivityUI().setContentView(this)
        //获得刚才接收到的参数
        // Without the extra, orderId stays empty and that empty value is what the details button
        // passes on.
        if (intent.getStringExtra("orderId") != null){
            orderId = intent.getStringExtra("orderId")
        }
        //创建按钮，设置样式和监听事件
        with(RTextView(MyApplication.context)){
            helper.cornerRadius = dip(5).toFloat()
            helper.borderWidthNormal = dip(1)
            helper.borderColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
            text = "查看订单详情"
            textColor = MyApplication.context.resources.getColor(R.color.color_main)
            textSize = dip(5).toFloat()
            gravity = Gravity.CENTER
            // The button is 120x40 dp, top-aligned with the anchor and ending 10 dp to its left.
            // With the other button's 10 dp leftMargin, the pair have 20 dp plus the anchor's
            // width between them.
            layoutParams = RelativeLayout.LayoutParams(dip(120), dip(40)).apply {
                leftOf(400)
                sameTop(400)
                rightMargin = dip(10)
            }
            setOnClickListener {
                startActivity<OrderDetailActivity>("orderId" to orderId)
                // Finishing after starting the details screen keeps this one off the back stack,
                // so Back from details does not return here.
                finish()
            }
            //进行布局
            mainRelativeLayout.addView(this)
        }
        with(RTextView(MyApplication.context)){
            helper.cornerRadius = dip(5).toFloat()
            text = "返回首页"
            textColor = MyApplication.context.resources.getColor(R.color.color_white)
            helper.backgroundColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
            textSize = dip(5).toFloat()
            gravity = Gravity.CENTER
            layoutParams = RelativeLayout.LayoutParams(dip(120), dip(40)).apply {
                rightOf(400)
                sameTop(400)
                leftMargin = dip(10)
            }
            setOnClickListener {
                // This activity is not finished here; what happens to it is left to
                // backToIndexActivity.
                AppManager().appManager.backToIndexActivity(0)
            }
            mainRelativeLayout.addView(this)
        }
    }
}
