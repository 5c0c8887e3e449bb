// Stand-in for Android-PickerView (com.bigkoo.pickerview): written from this app's calls; not the library's code.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(val context: Context, val listener: OnTimeSelectListener) {
    internal var date: Calendar? = null
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var layoutRes = 0
    internal var customListener: CustomListener? = null
    /** Which wheels show: year, month, day, hours, minutes, seconds. */
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var centerLabel = true
    internal var dividerColor: Int? = null

    /** The date chosen when the picker opens. */
    fun setDate(date: Calendar): TimePickerBuilder = apply { this.date = date }
    fun setRangDate(startDate: Calendar, endDate: Calendar): TimePickerBuilder = apply {
        this.startDate = startDate
        this.endDate = endDate
    }
    /** The picker's own layout, shown above the wheels and handed to [customListener] to wire its buttons. */
    fun setLayoutRes(res: Int, customListener: CustomListener): TimePickerBuilder = apply {
        layoutRes = res
        this.customListener = customListener
    }
    fun setType(type: BooleanArray): TimePickerBuilder = apply { this.type = type }
    /** true: the unit (年, 月, ...) shows only beside the middle row; false: after every item. */
    fun isCenterLabel(centerLabel: Boolean): TimePickerBuilder = apply { this.centerLabel = centerLabel }
    fun setDividerColor(color: Int): TimePickerBuilder = apply { dividerColor = color }

    fun build(): TimePickerView = TimePickerView(this)
}
