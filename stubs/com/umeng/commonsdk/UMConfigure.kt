// Stand-in for the Umeng push SDK: a plain local stand-in that lets the app's code run (no push service); not the SDK's code.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set

    val isInitialized: Boolean get() = appKey != null

    /** Records the app's key and channel; [PushAgent.register] needs this done first. */
    @JvmStatic
    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String) {
        this.appKey = appkey
        this.channel = channel
    }
}
