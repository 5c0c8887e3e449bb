// Stand-in for Android-PickerView (com.bigkoo.pickerview): written from this app's calls; not the library's code.
package com.bigkoo.pickerview.view

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.contrarywind.view.WheelView
import java.util.Calendar

/**
 * Wheels for the date fields the builder's type asks for, kept within its range. With a layout of
 * the caller's own, that layout is shown above the wheels and its buttons call [returnData] and
 * [dismiss]; without one, a bar with cancel and confirm is shown.
 */
class TimePickerView(private val builder: TimePickerBuilder) : BasePickerView(builder.context) {

    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    private val labels = arrayOf("年", "月", "日", "时", "分", "秒")
    private val start: Calendar = (builder.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1, 0, 0, 0) }).clone() as Calendar
    private val end: Calendar = (builder.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31, 23, 59, 59) }).clone() as Calendar
    private val selected: Calendar = (builder.date ?: Calendar.getInstance()).clone() as Calendar
    private val wheels = arrayOfNulls<WheelView>(fields.size)
    private val lows = IntArray(fields.size)

    init {
        if (builder.layoutRes != 0) {
            val custom = LayoutInflater.from(context).inflate(builder.layoutRes, root, false)
            root.addView(custom)
            builder.customListener?.customLayout(custom)
        } else {
            addTopBar(null) { v -> builder.listener.onTimeSelect(clamped().time, v) }
        }
        val row = addWheelRow()
        for (k in fields.indices) {
            if (k >= builder.type.size || !builder.type[k]) continue
            val wheel = WheelView(context)
            wheel.label = labels[k]
            wheel.isCenterLabel = builder.centerLabel
            builder.dividerColor?.let { wheel.dividerColor = it }
            wheel.onItemSelected = { index ->
                setField(fields[k], lows[k] + index)
                refreshWheels()
            }
            wheels[k] = wheel
            row.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        selected.timeInMillis = clamped().timeInMillis
        refreshWheels()
    }

    /** Hands the chosen date to the builder's listener. */
    fun returnData() {
        builder.listener.onTimeSelect(clamped().time, null)
    }

    private fun clamped(): Calendar = when {
        selected.before(start) -> start.clone() as Calendar
        selected.after(end) -> end.clone() as Calendar
        else -> selected.clone() as Calendar
    }

    /** Sets one field, keeping the day inside the month when the year or month changes. */
    private fun setField(field: Int, value: Int) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            val day = selected.get(Calendar.DAY_OF_MONTH)
            selected.set(Calendar.DAY_OF_MONTH, 1)
            selected.set(field, value)
            selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        } else {
            selected.set(field, value)
        }
    }

    private fun sameUpTo(a: Calendar, field: Int): Boolean =
            fields.takeWhile { it != field }.all { selected.get(it) == a.get(it) }

    /** Clamps every field to what the range allows and refills the shown wheels. */
    private fun refreshWheels() {
        for (k in fields.indices) {
            val f = fields[k]
            val max = if (f == Calendar.DAY_OF_MONTH) selected.getActualMaximum(f) else selected.getMaximum(f)
            val lo = if (sameUpTo(start, f)) start.get(f) else selected.getMinimum(f)
            val hi = if (sameUpTo(end, f)) minOf(end.get(f), max) else max
            setField(f, selected.get(f).coerceIn(lo, maxOf(lo, hi)))
            lows[k] = lo
            val wheel = wheels[k] ?: continue
            val shift = if (f == Calendar.MONTH) 1 else 0
            wheel.setItems((lo..maxOf(lo, hi)).map { (it + shift).toString() })
            wheel.setCurrentItem(selected.get(f) - lo)
        }
    }
}
