// Stand-in for the Umeng push SDK: a plain local stand-in that lets the app's code run (no push service); not the SDK's code.
package com.umeng.message

import android.content.Context
import android.content.Intent
import com.umeng.message.entity.UMessage

/**
 * Hears a tap on a push notification. Set it on [PushAgent.notificationClickHandler]; a tap is
 * delivered by calling one of these on it, e.g.
 * PushAgent.getInstance(ctx).notificationClickHandler!!.launchApp(ctx, UMessage(mapOf("key1" to "...")))
 */
open class UmengNotificationClickHandler {
    /** Opens the app at its launcher activity. */
    open fun launchApp(context: Context, msg: UMessage) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The message of this stand-in carries no address, so nothing is opened here. */
    open fun openUrl(context: Context, msg: UMessage) {
    }

    open fun dealWithCustomAction(context: Context?, msg: UMessage?) {
    }
}
