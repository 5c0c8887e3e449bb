// Stand-in for Android-PickerView (com.bigkoo.pickerview): written from this app's calls; not the library's code.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

/** The chosen date; v is the view that confirmed, or null when returnData() was called. */
fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
