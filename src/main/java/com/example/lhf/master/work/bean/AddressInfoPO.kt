/*
 * Code-name pair offered as a picker option, showing its name.
 */
package com.example.lhf.master.work.bean

import com.contrarywind.interfaces.IPickerViewData

data class AddressInfoPO(val code: String, val name: String) : IPickerViewData {
    override fun getPickerViewText(): String {

        return name
    }
}
