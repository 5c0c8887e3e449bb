/*
 * Stateless singleton that NavAlertBuilder passes as the negative-button handler, reused across
 * every alert.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.content.DialogInterface

object NavCancelClick : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        //点击取消什么也不干
    }
}
