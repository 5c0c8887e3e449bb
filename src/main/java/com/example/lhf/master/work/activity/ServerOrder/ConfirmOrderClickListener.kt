/*
 * Click handler that opens the order confirmation screen, passing the current order ID and list
 * index from the owning detail screen.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.content.Context
import android.content.Intent
import android.view.View

class ConfirmOrderClickListener(
    private val activity: OrderDetailActivity,
    private val context: Context
): View.OnClickListener {

    override fun onClick(it: View) {
        val intent = Intent()
        intent.setClass(context, ConfirmOrderActivity::class.java)
        // This flag is needed to start an activity from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("orderId", activity.orderId)
        intent.putExtra("serverListItemIndex", activity.serverListItemIndex)
        context.startActivity(intent)
    }

}
