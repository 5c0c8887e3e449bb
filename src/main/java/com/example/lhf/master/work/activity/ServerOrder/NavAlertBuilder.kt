package com.example.lhf.master.work.activity.ServerOrder

import android.support.v7.app.AlertDialog
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

/**
 * A function object, so it can serve as the builder block of an Anko alert.
 */
class NavAlertBuilder(val activity:OrderDetailActivity, val destination: String, val latitude: String, val longitude: String): Function1<AlertBuilder<AlertDialog>,Unit>{
    override fun invoke(p1: AlertBuilder<AlertDialog>) {
        p1.customView(NavCustomView(this))
        p1.negativeButton("取消", NavCancelClick)
    }
}
