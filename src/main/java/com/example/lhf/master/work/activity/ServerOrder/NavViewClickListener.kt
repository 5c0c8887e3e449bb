/*
 * Click handler that has the detail screen show navigation to the order's recipient address and
 * coordinates.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.view.View

class NavViewClickListener(
    private val activity: OrderDetailActivity,
    private val entOrder: Map<String, Any?>
): View.OnClickListener {

    override fun onClick(it: View) {
        // Absent map values arrive as the text "null".
        activity.showNavView(
            entOrder["sjr_address"].toString(),
            entOrder["sjr_latitude"].toString(),
            entOrder["sjr_longitude"].toString()
        )
    }

}
