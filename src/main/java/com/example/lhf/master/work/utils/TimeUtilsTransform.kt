package com.example.lhf.master.work.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time text conversions.
 */
object TimeUtilsTransform {

    /**
     * Seconds since the epoch, as text, to "yyyy-MM-dd HH:mm:ss" in local time.
     */
    fun getStrTime(cc_time: String): String {
        val seconds = cc_time.trim().toLong()
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(seconds * 1000))
    }
}
