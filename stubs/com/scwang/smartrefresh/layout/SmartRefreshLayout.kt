// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): written from this app's calls; not the library's code.
package com.scwang.smartrefresh.layout

import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Holds one content view. Pulling the content down (while it is scrolled to its top) shows the
 * header; releasing past the header's height starts a refresh and calls the refresh listener; the
 * header stays until finishRefresh(). autoRefresh() starts a refresh without a pull.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), RefreshLayout {

    private var header: RefreshHeader? = null
    private var primaryColors: IntArray? = null
    private var refreshListener: OnRefreshListener? = null
    private var enableHeaderTranslationContent = true
    private val headerHeight = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var offset = 0f
    private var downY = 0f
    private var dragging = false
    private var animator: ValueAnimator? = null

    var state = RefreshState.None
        private set
    val isRefreshing: Boolean get() = state == RefreshState.Refreshing

    override fun onFinishInflate() {
        super.onFinishInflate()
        ensureHeader()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ensureHeader()
    }

    private fun ensureHeader() {
        if (header != null) return
        // A header given as a child in the layout file is used as it is.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is RefreshHeader) {
                header = child
                child.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP)
                bringChildToFront(child)
            }
        }
        if (header == null) {
            // With no header creator set and no header child, this stub falls back to a
            // ClassicsHeader. SmartRefreshLayout 1.x falls back to a BezierRadarHeader instead.
            val created = headerCreator?.createRefreshHeader(context, this) ?: ClassicsHeader(context)
            header = created
            addView(created.getView(), LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP))
        }
        primaryColors?.let { header!!.setPrimaryColors(*it) }
        header!!.onStateChanged(state)
        applyOffset()
    }

    private fun content(): View? {
        val headerView = header?.getView()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== headerView) return child
        }
        return null
    }

    override fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout {
        val colors = IntArray(primaryColorId.size) { ContextCompat.getColor(context, primaryColorId[it]) }
        primaryColors = colors
        header?.setPrimaryColors(*colors)
        return this
    }

    fun setEnableHeaderTranslationContent(enabled: Boolean): RefreshLayout {
        enableHeaderTranslationContent = enabled
        applyOffset()
        return this
    }

    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout {
        refreshListener = listener
        return this
    }

    /** Starts a refresh as a full pull would: the header shows and the listener is called. */
    fun autoRefresh(): Boolean {
        if (state != RefreshState.None) return false
        ensureHeader()
        startRefresh()
        return true
    }

    override fun finishRefresh(): RefreshLayout {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish)
            postDelayed({
                if (state == RefreshState.RefreshFinish) {
                    setState(RefreshState.None)
                    animateTo(0f)
                }
            }, 300)
        }
        return this
    }

    private fun startRefresh() {
        setState(RefreshState.Refreshing)
        animateTo(headerHeight.toFloat())
        refreshListener?.onRefresh(this)
    }

    private fun setState(newState: RefreshState) {
        if (state == newState) return
        state = newState
        header?.onStateChanged(newState)
    }

    private fun applyOffset() {
        header?.getView()?.translationY = offset - headerHeight
        content()?.translationY = if (enableHeaderTranslationContent) offset else 0f
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, target).apply {
            duration = 250
            addUpdateListener {
                offset = it.animatedValue as Float
                applyOffset()
            }
            start()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && state == RefreshState.None && ev.y - downY > touchSlop
                    && content()?.canScrollVertically(-1) != true) {
                dragging = true
                downY = ev.y
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (!dragging && state == RefreshState.None && dy > touchSlop) {
                    dragging = true
                    downY = ev.y
                }
                if (dragging) {
                    animator?.cancel()
                    offset = ((ev.y - downY) * 0.5f).coerceIn(0f, headerHeight * 2.5f)
                    setState(if (offset >= headerHeight) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
                    applyOffset()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (state == RefreshState.ReleaseToRefresh && ev.actionMasked == MotionEvent.ACTION_UP) {
                    startRefresh()
                } else {
                    setState(RefreshState.None)
                    animateTo(0f)
                }
            }
        }
        return true
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null

        /** Sets how every layout made afterwards creates its header. */
        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        /** Sets how a footer would be created; no screen here loads more, so none is shown. */
        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            footerCreator = creator
        }
    }
}
