// Stand-in for RWidgetHelper (com.ruffian.library.widget): written from this app's calls; not the library's code.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.ruffian.library.widget.helper.RBaseHelper

/** A RelativeLayout whose [helper] sets its rounded, bordered background. */
class RRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    val helper = RBaseHelper(this)
}
