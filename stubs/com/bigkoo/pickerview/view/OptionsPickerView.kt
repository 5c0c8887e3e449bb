// Stand-in for Android-PickerView (com.bigkoo.pickerview): written from this app's calls; not the library's code.
package com.bigkoo.pickerview.view

import android.view.View
import android.widget.LinearLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.interfaces.IPickerViewData
import com.contrarywind.view.WheelView

/**
 * Up to three linked wheels: the second shows the list under the first's choice, the third the
 * list under the first two. Confirm hands the three indexes to the builder's listener.
 */
class OptionsPickerView<T>(private val builder: OptionsPickerBuilder) : BasePickerView(builder.context) {

    private var options1: List<T> = emptyList()
    private var options2: List<List<T>>? = null
    private var options3: List<List<List<T>>>? = null
    private val wheels = List(3) { WheelView(context) }

    init {
        addTopBar(builder.titleText) { v -> returnData(v) }
        val row = addWheelRow()
        for (wheel in wheels) {
            wheel.setTextSize(builder.contentTextSize)
            builder.textColorCenter?.let { wheel.textColorCenter = it }
            builder.dividerColor?.let { wheel.dividerColor = it }
            row.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        wheels[0].onItemSelected = { fillFrom(1) }
        wheels[1].onItemSelected = { fillFrom(2) }
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        options1 = options1Items
        options2 = options2Items
        options3 = options3Items
        wheels[0].setItems(options1.map { text(it) })
        wheels[0].setCurrentItem(0)
        wheels[1].visibility = if (options2 == null) View.GONE else View.VISIBLE
        wheels[2].visibility = if (options3 == null) View.GONE else View.VISIBLE
        fillFrom(1)
    }

    /** Refills the wheels from [column] on to match the choices before it. */
    private fun fillFrom(column: Int) {
        val i1 = wheels[0].currentItem
        if (column <= 1) {
            wheels[1].setItems(options2?.getOrNull(i1)?.map { text(it) } ?: emptyList())
            wheels[1].setCurrentItem(0)
        }
        val i2 = wheels[1].currentItem
        wheels[2].setItems(options3?.getOrNull(i1)?.getOrNull(i2)?.map { text(it) } ?: emptyList())
        wheels[2].setCurrentItem(0)
    }

    private fun text(item: T): String = (item as? IPickerViewData)?.pickerViewText ?: item.toString()

    private fun returnData(v: View?) {
        builder.listener.onOptionsSelect(wheels[0].currentItem, wheels[1].currentItem, wheels[2].currentItem, v)
    }
}
