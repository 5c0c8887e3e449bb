package com.example.lhf.master.work.activity.ServerOrder

import android.view.View

/**
 * Shows imageUrl enlarged; the URL is fixed when the listener is built.
 * The clicked view itself is never used.
 */
class ShowBigImageClickListener(
    private val activity: OrderDetailActivity,
    private val imageUrl: String
): View.OnClickListener {

    override fun onClick(it: View) {
        activity.showBigImage(imageUrl)
    }

}
