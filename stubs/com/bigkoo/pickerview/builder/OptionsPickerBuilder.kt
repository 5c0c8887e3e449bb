// Stand-in for Android-PickerView (com.bigkoo.pickerview): written from this app's calls; not the library's code.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {
    var titleText: String? = null
        private set
    var dividerColor: Int? = null
        private set
    var textColorCenter: Int? = null
        private set
    var contentTextSize = 18
        private set

    fun setTitleText(text: String): OptionsPickerBuilder = apply { titleText = text }
    fun setDividerColor(color: Int): OptionsPickerBuilder = apply { dividerColor = color }
    fun setTextColorCenter(color: Int): OptionsPickerBuilder = apply { textColorCenter = color }
    /** Text size of the wheels, in sp. */
    fun setContentTextSize(size: Int): OptionsPickerBuilder = apply { contentTextSize = size }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
