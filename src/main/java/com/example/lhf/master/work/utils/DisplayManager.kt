package com.example.lhf.master.work.utils

import android.content.Context
import android.util.DisplayMetrics

/**
 * Keeps the display metrics of the application, read once at start.
 */
object DisplayManager {

    private var metrics: DisplayMetrics? = null

    fun init(context: Context) {
        metrics = context.applicationContext.resources.displayMetrics
    }
}
