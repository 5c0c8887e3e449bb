/*
 * Click handler that opens the chat screen for the order's member.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.view.View

import com.example.lhf.master.work.activity.Home.ChatDetailActivity

import org.jetbrains.anko.startActivity

class ChatClickListener(
    private val activity: OrderDetailActivity,
    private val entOrder: Map<String, Any?>
): View.OnClickListener {

    override fun onClick(it: View) {
        // A missing xd_memberID passes the string "null", since Kotlin's toString on null returns
        // that text.
        activity.startActivity<ChatDetailActivity>(
            "memberID" to entOrder["xd_memberID"].toString()
        )
    }

}
