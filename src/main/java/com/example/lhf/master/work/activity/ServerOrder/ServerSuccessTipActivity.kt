/*
 * Shows the screen reached after a service order succeeds, building two rounded buttons in code
 * and placing them in a RelativeLayout held by the activity. onCreate first applies
 * ServerSuccessTipActivityUI, then reads the order id from the launching intent, and only after
 * that adds the buttons to mainRelativeLayout, which must already be set once setContentView
 * returns. One button opens OrderDetailActivity with the stored id, and the other calls
 * AppManager's backToIndexActivity with argument 0.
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
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class ServerSuccessTipActivity : BaseNormalActivity() {
    lateinit var mainRelativeLayout : RelativeLayout
    /**
     * Keeps the empty string when the intent has no "orderId" extra, so the detail button then
     * passes "" on.
     */
    var orderId = ""

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ui = ServerSuccessTipActivityUI()
        ui.setContentView(this)
        this.intent.apply {
            if (getStringExtra("orderId") != null){
                orderId = getStringExtra("orderId")
            }
        }
        var orderDetailTextView = RTextView(MyApplication.context)
        orderDetailTextView.helper.apply {
            cornerRadius = dip(5).toFloat()
        }
        orderDetailTextView.helper.apply {
            borderWidthNormal = dip(1)
        }
        orderDetailTextView.helper.apply {
            borderColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
        }
        orderDetailTextView.text = "查看订单详情"
        orderDetailTextView.textColor = MyApplication.context.resources.getColor(R.color.color_main)
        orderDetailTextView.textSize = dip(5).toFloat()
        orderDetailTextView.gravity = Gravity.CENTER
        // Both buttons are 120 by 40 dp and take their position from the sibling whose id is 400:
        // this one sits to its left, shares its top edge and keeps a 10 dp gap.
        var orderDetailTextViewLayoutParams = RelativeLayout.LayoutParams(dip(120),dip(40))
        orderDetailTextViewLayoutParams.addRule(RelativeLayout.LEFT_OF, 400)
        orderDetailTextViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 400)
        orderDetailTextViewLayoutParams.rightMargin = dip(10)
        orderDetailTextView.layoutParams = orderDetailTextViewLayoutParams
        orderDetailTextView.setOnClickListener {
            // The lambda reads orderId when tapped, so it sends whatever value the intent step
            // above left in the field.
            startActivity<OrderDetailActivity>("orderId" to "$orderId")
        }
        mainRelativeLayout.addView(orderDetailTextView)

        var backTextView = RTextView(MyApplication.context)
        backTextView.helper.apply {
            cornerRadius = dip(5).toFloat()
        }
        backTextView.text = "返回首页"
        backTextView.textColor = MyApplication.context.resources.getColor(R.color.color_white)
        backTextView.helper.apply {
            backgroundColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
        }
        backTextView.textSize = dip(5).toFloat()
        backTextView.gravity = Gravity.CENTER
        var backTextViewLayoutParams = RelativeLayout.LayoutParams(dip(120),dip(40))
        // Mirrors the detail button on the right side of the same anchor, so the pair sits on
        // either side of id 400 at one height.
        backTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 400)
        backTextViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 400)
        backTextViewLayoutParams.leftMargin = dip(10)
        backTextView.layoutParams = backTextViewLayoutParams
        backTextView.setOnClickListener {
            AppManager().appManager.backToIndexActivity(0)
        }
        mainRelativeLayout.addView(backTextView)

    }

}
