// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): written from this app's calls; not the library's code.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.constant.RefreshState

/** A spinner and a line of text that follow the pull: pull, release, refreshing, done. */
class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    private val progress = ProgressBar(context)
    private val title = TextView(context)

    /**
     * This stub shows only the spinner and one line of text; the library's ClassicsHeader also
     * shows an arrow while pulling and, by default, a line with the last update time.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = (20 * resources.displayMetrics.density).toInt()
        progress.isIndeterminate = true
        progress.visibility = View.GONE
        addView(progress, LayoutParams(size, size).apply { rightMargin = size / 2 })
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.setTextColor(0xFF666666.toInt())
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        onStateChanged(RefreshState.None)
    }

    override fun getView(): View = this

    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) setBackgroundColor(colors[0])
        if (colors.size > 1) title.setTextColor(colors[1])
    }

    override fun onStateChanged(state: RefreshState) {
        title.text = when (state) {
            RefreshState.None, RefreshState.PullDownToRefresh -> "下拉刷新"
            RefreshState.ReleaseToRefresh -> "松开立即刷新"
            RefreshState.Refreshing -> "正在刷新…"
            RefreshState.RefreshFinish -> "刷新完成"
        }
        progress.visibility = if (state == RefreshState.Refreshing) View.VISIBLE else View.GONE
    }
}
