package com.example.lhf.master.work

/**
 * App-wide settings and sizes.
 */
object Constants {

    /**
     * Root of the backend (ends in "/"): the Retrofit base URL and the root of the web pages. A
     * setting, read on each use from the system property app.root_url, so that it can point at a
     * server on this machine; RetrofitManager.init() takes the value current at that moment.
     */
    val root_url: String
        get() = System.getProperty("app.root_url", "http://127.0.0.1:8080/")

    /** The "了解更多" page, on the same server. */
    val learn_more_url: String
        get() = root_url + "app_sys_detail.aspx?id=24"

    /** WeChat open platform app id (placeholder, as the Umeng keys in MyApplication). */
    val weiXin_Appid: String
        get() = System.getProperty("app.weixin_appid", "YOUR_WEIXIN_APPID")

    /** Height of the header bar (HeadNavView), in dp. */
    const val NAV_HEIGHT = 48f

    /** Height of the big buttons (ButtonView), in dp. */
    const val BUTTON_VIEW_HEIGHT = 45f

    /** Tag colours (ARGB), by tag position. */
    val colors = intArrayOf(
            0xFF3F7EF6.toInt(),
            0xFFFF8A00.toInt(),
            0xFF1E8E47.toInt(),
            0xFFE53935.toInt(),
            0xFF8E44AD.toInt(),
            0xFF00A3A3.toInt()
    )
}
