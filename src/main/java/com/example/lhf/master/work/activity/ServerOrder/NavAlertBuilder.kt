/*
 * Fills an Anko alert with a NavCustomView and a negative button handled by NavCancelClick.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.support.v7.app.AlertDialog
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

class NavAlertBuilder(val activity:OrderDetailActivity, val destination: String, val latitude: String, val longitude: String): Function1<AlertBuilder<AlertDialog>,Unit>{
    override fun invoke(alert: AlertBuilder<AlertDialog>) {
        // Passes itself, so the view's click handlers read the activity, destination and
        // coordinates from this builder.
        alert.customView(NavCustomView(this))
        alert.negativeButton("取消", NavCancelClick)
    }
}
