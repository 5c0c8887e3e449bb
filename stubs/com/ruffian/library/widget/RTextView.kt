// Stand-in for RWidgetHelper (com.ruffian.library.widget): written from this app's calls; not the library's code.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.ruffian.library.widget.helper.RBaseHelper

/** A TextView whose [helper] sets its rounded, bordered background. */
class RTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr) {
    val helper = RBaseHelper(this)
}
