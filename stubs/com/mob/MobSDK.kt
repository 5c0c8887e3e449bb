// Stand-in for MobSDK / ShareSDK: a plain local stand-in that lets the app's code run (no network, nothing is posted); not the SDK's code.
package com.mob

import android.content.Context

object MobSDK {
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
