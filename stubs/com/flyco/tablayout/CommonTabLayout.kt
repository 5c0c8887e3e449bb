// Stand-in for FlycoTabLayout (com.flyco.tablayout): written from this app's calls; not the library's code.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * A row of equal tabs, each a TextView with its title and (when given) its icon above it. The
 * current tab shows its selected icon and the accent colour; tabs without icons get a line under
 * the current one. A tap on a tab makes it current and tells the OnTabSelectListener.
 */
class CommonTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val tabs = ArrayList<CustomTabEntity>()
    private var listener: OnTabSelectListener? = null
    private val selectedColor: Int
    private val unselectedColor = 0xFF888888.toInt()
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var currentTab: Int = 0
        set(value) {
            field = value
            updateTabs()
        }

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        // The selected colour comes from the theme's colorAccent and the unselected one is a fixed
        // grey. This stub reads none of its XML attributes, unlike FlycoTabLayout, which takes its
        // text and indicator colours from its tl_ attributes.
        selectedColor = a.getColor(0, 0xFF3F7EF6.toInt())
        a.recycle()
        indicatorPaint.color = selectedColor
    }

    fun setTabData(tabEntitys: ArrayList<CustomTabEntity>) {
        check(tabEntitys.isNotEmpty()) { "setTabData needs at least one tab" }
        tabs.clear()
        tabs.addAll(tabEntitys)
        removeAllViews()
        for ((i, entity) in tabs.withIndex()) {
            val tab = TextView(context)
            tab.gravity = Gravity.CENTER
            tab.text = entity.getTabTitle()
            val hasIcon = entity.getTabSelectedIcon() != 0 || entity.getTabUnselectedIcon() != 0
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasIcon) 12f else 14f)
            tab.setOnClickListener { onTabClicked(i) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        updateTabs()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        this.listener = listener
    }

    private fun onTabClicked(position: Int) {
        if (position != currentTab) {
            currentTab = position
            listener?.onTabSelect(position)
        } else {
            listener?.onTabReselect(position)
        }
    }

    private fun updateTabs() {
        for (i in 0 until minOf(childCount, tabs.size)) {
            val tab = getChildAt(i) as TextView
            val selected = i == currentTab
            tab.isSelected = selected
            tab.setTextColor(if (selected) selectedColor else unselectedColor)
            val icon = if (selected) tabs[i].getTabSelectedIcon() else tabs[i].getTabUnselectedIcon()
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (currentTab !in 0 until minOf(childCount, tabs.size)) return
        val entity = tabs[currentTab]
        if (entity.getTabSelectedIcon() != 0 || entity.getTabUnselectedIcon() != 0) return
        val tab = getChildAt(currentTab)
        val lineHeight = 2 * resources.displayMetrics.density
        canvas.drawRect(tab.left.toFloat(), height - lineHeight, tab.right.toFloat(), height.toFloat(), indicatorPaint)
    }
}
