/*
 * Builds the layout for WebviewActivity with the Anko DSL: a header bar across the top, a
 * translucent 45dp bar with a save-image button at the bottom, and a WebView filling the space
 * between them. The bottom bar, the button and the WebView are written into the owning activity's
 * fields, so the activity can reach them once createView has run.
 */
package com.example.lhf.master.work.activity.mine

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.ButtonView
import com.example.lhf.master.work.customView.HeadNavView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.webView

class WebviewActivityUI : AnkoComponent<WebviewActivity> {
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun createView(ui: AnkoContext<WebviewActivity>) = ui.apply {
        relativeLayout {
            backgroundColor = resources.getColor(R.color.color_base_bg)
            //布局本身可获取焦点
            isFocusable = true
            isFocusableInTouchMode = true
            var headViews = HeadNavView("", rightImage1 = R.drawable.share).getHeaderView(this)
            headViews.lparams(matchParent, dip(Constants.NAV_HEIGHT)) {
                alignParentTop()
            }
            // The id set here lets the WebView place itself above this bar with above(); the 10dp
            // margin keeps the bar off the screen edges.
            owner.bottomView = relativeLayout {
                backgroundColor = resources.getColor(R.color.color_translucent)
                id = R.id.webview_rl_bottom
                relativeLayout {
                    var buttonView = ButtonView("保存图片到相册", dip(6).toFloat())
                    // The button fills the inner layout, which fills the whole bar, so the whole
                    // bar area acts as the button.
                    owner.submitBtn = buttonView.getButton(this).lparams(matchParent, matchParent) {
                    }
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, dip(45)) {
                margin = dip(10)
                alignParentBottom()
            }
            owner.webView = webView {
                id = R.id.webview
                // JavaScript, window opening, file access, DOM storage and database storage are
                // all turned on, and no cache is used.
                settings.javaScriptEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.allowFileAccess = true
                //支持缩放
                settings.setSupportZoom(true)
                settings.javaScriptCanOpenWindowsAutomatically = true
                //不使用缓存，只从网络获取数据。
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
                //设置WebView是否支持DOM storage API,默认false。
                settings.domStorageEnabled = true
                //设置WebView是否开启数据库存储API，默认false。
                settings.databaseEnabled = true
                settings.blockNetworkImage = false
                // Setting a plain WebViewClient makes link clicks load inside this WebView instead
                // of handing them to an outside browser.
                webViewClient = WebViewClient()
            }.lparams(matchParent, matchParent) {
                // Both rules together set the WebView's height, so matchParent covers only the
                // space between the header and the bottom bar.
                below(R.id.nav_rl_head_view)
                above(R.id.webview_rl_bottom)
            }

        }

    }.view
}
