// Stand-in for the Umeng push SDK: a plain local stand-in that lets the app's code run (no push service); not the SDK's code.
package com.umeng.message

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.commonsdk.UMConfigure
import java.security.SecureRandom

/** One per process. Registering hands a device token made here to the callback, on the main thread. */
class PushAgent private constructor(private val context: Context) {
    var notificationClickHandler: UmengNotificationClickHandler? = null
    var notificationOnForeground = true
        private set
    var deviceToken: String? = null
        private set
    var appStartCount = 0
        private set

    /** Whether notifications also show while the app is in the foreground (the SDK's own spelling). */
    fun setNotificaitonOnForeground(show: Boolean) {
        notificationOnForeground = show
    }

    fun register(callback: IUmengRegisterCallback) {
        val main = Handler(Looper.getMainLooper())
        if (!UMConfigure.isInitialized) {
            main.post { callback.onFailure("-1", "UMConfigure.init was not called") }
            return
        }
        val token = deviceToken ?: newToken().also { deviceToken = it }
        main.post { callback.onSuccess(token) }
    }

    /** Counts the starts of the app's screens (the SDK reports them for statistics). */
    fun onAppStart() {
        appStartCount++
    }

    private fun newToken(): String {
        val bytes = ByteArray(22)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private var instance: PushAgent? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushAgent =
                instance ?: PushAgent(context.applicationContext ?: context).also { instance = it }
    }
}
