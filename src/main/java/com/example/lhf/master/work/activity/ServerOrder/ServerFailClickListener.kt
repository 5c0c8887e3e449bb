/*
 * Click handler that opens the service-failure screen, passing the detail screen's order ID and
 * list index as read at click time.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.view.View

import org.jetbrains.anko.startActivity

class ServerFailClickListener(
    private val activity: OrderDetailActivity
): View.OnClickListener {

    override fun onClick(it: View) {
        activity.startActivity<ServerFailActivity>(
            "orderId" to activity.orderId,
            "serverListItemIndex" to activity.serverListItemIndex
        )
    }

}
