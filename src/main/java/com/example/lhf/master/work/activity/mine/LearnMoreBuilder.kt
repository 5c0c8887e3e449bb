/*
 * Adds a "learn more" alert's buttons: cancel runs an empty handler, and the confirm button opens
 * WebviewActivity from the given activity with an empty title and Constants.learn_more_url.
 */
package com.example.lhf.master.work.activity.mine

import android.support.v7.app.AlertDialog
import com.example.lhf.master.work.Constants
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.startActivity

/**
 * As a function from AlertBuilder to Unit, an instance can be passed wherever an Anko alert
 * initializer lambda is expected.
 */
class LearnMoreBuilder constructor(private val activity: RealNameAuthenticationActivity) : (AlertBuilder<out AlertDialog>) -> Unit{
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.negativeButton("取消") {

        }
        alert.positiveButton("了解一下") {
            //打开webview帮助页面
            activity.startActivity<WebviewActivity>("title" to "","url" to Constants.learn_more_url)
        }
    }


}
