// Stand-in for Android-PickerView's wheel view (com.contrarywind): written from this app's calls; not the library's code.
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A column of texts with the chosen one in the middle between two divider lines. Dragging moves
 * the choice; a tap above or below the middle moves it to the tapped row. [onItemSelected] hears
 * every change made by touch or by [selectItem]; [setCurrentItem] changes it silently.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var items: List<String> = emptyList()
    var currentItem = 0
        private set
    var onItemSelected: ((Int) -> Unit)? = null
    var textColorCenter = 0xFF2A2A2A.toInt()
    var textColorOut = 0xFFA8A8A8.toInt()
    var dividerColor = 0xFFD5D5D5.toInt()
    /** Unit text: after every item, or only beside the middle one when [isCenterLabel]. */
    var label: String? = null
    var isCenterLabel = true

    private val visibleRows = 5
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var scrollOffset = 0f
    private var lastY = 0f
    private var downY = 0f
    private var indexAtDown = 0

    init {
        setTextSize(18)
    }

    /** Text size in sp. */
    fun setTextSize(sp: Int) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics)
        requestLayout()
        invalidate()
    }

    fun setItems(list: List<String>) {
        items = list
        currentItem = currentItem.coerceIn(0, maxOf(0, items.size - 1))
        requestLayout()
        invalidate()
    }

    fun getItems(): List<String> = items

    fun setCurrentItem(index: Int) {
        currentItem = index.coerceIn(0, maxOf(0, items.size - 1))
        scrollOffset = 0f
        invalidate()
    }

    /** Moves the choice to [index] and tells [onItemSelected] if it changed. */
    fun selectItem(index: Int) {
        val before = currentItem
        setCurrentItem(index)
        if (currentItem != before) onItemSelected?.invoke(currentItem)
    }

    private val itemHeight: Float get() = paint.textSize * 2.2f

    private fun display(i: Int): String =
            if (!isCenterLabel && label != null) items[i] + label else items[i]

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var textWidth = 0f
        for (i in items.indices) textWidth = maxOf(textWidth, paint.measureText(display(i)))
        if (isCenterLabel && label != null) textWidth += 2 * paint.measureText(label)
        val w = (textWidth + paint.textSize * 2).toInt()
        val h = (itemHeight * visibleRows).toInt()
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        val cx = width / 2f
        val half = itemHeight / 2
        paint.color = dividerColor
        canvas.drawLine(0f, cy - half, width.toFloat(), cy - half, paint)
        canvas.drawLine(0f, cy + half, width.toFloat(), cy + half, paint)
        val baseline = (paint.descent() + paint.ascent()) / 2
        for (row in -(visibleRows / 2 + 1)..(visibleRows / 2 + 1)) {
            val index = currentItem + row
            if (index !in items.indices) continue
            val y = cy + row * itemHeight + scrollOffset
            paint.color = if (abs(y - cy) < half) textColorCenter else textColorOut
            canvas.drawText(display(index), cx, y - baseline, paint)
        }
        val centerLabel = label
        if (isCenterLabel && centerLabel != null && items.isNotEmpty()) {
            paint.color = textColorCenter
            val x = cx + paint.measureText(items[currentItem]) / 2 + paint.measureText(centerLabel) / 2 + 4
            canvas.drawText(centerLabel, x, cy - baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                lastY = event.y
                downY = event.y
                indexAtDown = currentItem
            }
            MotionEvent.ACTION_MOVE -> {
                scrollOffset += event.y - lastY
                lastY = event.y
                while (scrollOffset > itemHeight / 2 && currentItem > 0) {
                    currentItem--
                    scrollOffset -= itemHeight
                }
                while (scrollOffset < -itemHeight / 2 && currentItem < items.size - 1) {
                    currentItem++
                    scrollOffset += itemHeight
                }
                scrollOffset = scrollOffset.coerceIn(-itemHeight / 2, itemHeight / 2)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (abs(event.y - downY) < touchSlop) {
                    currentItem += ((event.y - height / 2f) / itemHeight).roundToInt()
                }
                setCurrentItem(currentItem)
                if (currentItem != indexAtDown) onItemSelected?.invoke(currentItem)
            }
        }
        return true
    }
}
