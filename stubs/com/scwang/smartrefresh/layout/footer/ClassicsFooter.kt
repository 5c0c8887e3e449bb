// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): written from this app's calls; not the library's code.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter

/** A spinner and a line of text for loading more. */
class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), RefreshFooter {

    /**
     * The text is fixed and the spinner always spins here; the library's ClassicsFooter changes
     * its text and swaps an arrow for a spinner as loading more proceeds.
     */
    private val progress = ProgressBar(context)
    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        progress.isIndeterminate = true
        addView(progress)
        setDrawableSize(20f)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.setTextColor(0xFF666666.toInt())
        title.text = "上拉加载更多"
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Size of the spinner, in dp. */
    fun setDrawableSize(size: Float): ClassicsFooter {
        val px = (size * resources.displayMetrics.density).toInt()
        progress.layoutParams = LayoutParams(px, px).apply { rightMargin = px / 2 }
        return this
    }

    override fun getView(): View = this

    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) setBackgroundColor(colors[0])
        if (colors.size > 1) title.setTextColor(colors[1])
    }
}
