/*
 * Connects the finish and cancel views of the custom lunar picker layout to the activity's
 * pvCustomLunar: finish returns the selected data and then dismisses, while cancel only dismisses.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.example.lhf.master.work.R

class LunarPickerCustomListener(private val activity: ServerSuccessActivity) : CustomListener {
    override fun customLayout(v: View) {
        val tvSubmit = v.findViewById<View>(R.id.tv_finish) as TextView
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // pvCustomLunar must already be assigned when either view is clicked, or the !!
                // throws.
                activity.pvCustomLunar!!.returnData()
                activity.pvCustomLunar!!.dismiss()
            }
        })
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                activity.pvCustomLunar!!.dismiss()
            }
        })
    }
}
