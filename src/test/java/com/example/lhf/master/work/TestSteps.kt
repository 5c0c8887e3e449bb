package com.example.lhf.master.work

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.lhf.master.work.appConfig.UserInfo
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Steps the job tests share.

private var serial = 0

/** A technician of the test's own (so that what it changes touches no other test); returns the mobile. */
fun newTechnician(status: Int = 3, fund: String = "0"): String {
    var mobile: String
    do {
        mobile = "13" + ((System.nanoTime() / 1000 + serial++) % 1_000_000_000).toString().padStart(9, '0')
    } while (Backend.server.technician(mobile) != null)
    Backend.server.addTechnician(mobile, "12345678", status, fund)
    return mobile
}

/** Stores a session for [mobile] as the login screen leaves it; returns the key. */
fun logIn(mobile: String): String {
    val key = Backend.server.loginKey(mobile)
    UserInfo.sharedUserInfo().user_autoLoginKey = key
    UserInfo.sharedUserInfo().saveUserInfo()
    return key
}

fun idle(ms: Long = 0) {
    if (ms == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

/** The next activity [a] started (fails when there is none). */
fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity ?: throw AssertionError("nothing started")

/** The next intent started for a result with [action], passing over others (such as a timer's permission request). */
fun startedForResult(a: Activity, action: String): Intent =
        generateSequence { shadowOf(a).nextStartedActivityForResult }.map { it.intent }.first { it.action == action }

/** Every activity [a] started since the last call, by class name (or action). */
fun allStarted(a: Activity): List<String> =
        generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className ?: it.action.orEmpty() }.toList()

/** The view under [v] that shows exactly [text]. */
fun findText(v: View, text: String): View? {
    if (v is TextView && v.text.toString() == text) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
    return null
}

/** Whether [v] is on [a]'s screen after a layout pass: shown, and some of it inside the window. */
fun onScreen(a: Activity, v: View): Boolean {
    a.window.decorView.requestLayout()
    idle(20)
    return v.isShown && v.getGlobalVisibleRect(Rect())
}
