// Stand-in for status-bar-compat (com.githang.statusbar): written from this app's calls; not the library's code.
package com.githang.statusbar

import android.app.Activity
import android.view.View
import android.view.WindowManager

object StatusBarCompat {
    /** Paints the status bar [color]; [lightStatusBar] asks for dark icons on it (for light colours). */
    @JvmStatic
    @JvmOverloads
    @Suppress("DEPRECATION")
    fun setStatusBarColor(activity: Activity, color: Int, lightStatusBar: Boolean = false) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        val decor = window.decorView
        decor.systemUiVisibility = if (lightStatusBar) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
