package com.example.lhf.master.work.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.fragment.MineFragment
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Steps shared by the tests of the mine tab, the wallet and the withdrawal (issue 10).

private var serial = 0

/** An approved technician of the test's own, so that what it changes touches no other test; returns the mobile. */
internal fun newTechnician(fund: String = "0"): String {
    val mobile = "136" + ((System.nanoTime() / 1000 + serial++) % 100_000_000).toString().padStart(8, '0')
    Backend.server.addTechnician(mobile, "12345678", 3, fund)
    return mobile
}

/** Stores the session as the login screen does after a login; returns the session key. */
internal fun logIn(mobile: String): String {
    val key = Backend.server.loginKey(mobile)
    UserInfo.sharedUserInfo().user_autoLoginKey = key
    UserInfo.sharedUserInfo().saveUserInfo()
    return key
}

/** Taps the third tab of MainActivity's tab bar and returns the mine tab. */
internal fun showMineTab(main: MainActivity): MineFragment {
    main.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(2).performClick()
    idle()
    val mine = main.supportFragmentManager.findFragmentByTag("mine") as MineFragment
    assertTrue(mine.isVisible)
    return mine
}

internal fun idle(ms: Long = 0) {
    if (ms == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

internal fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

internal fun click(root: View, id: Int) {
    root.findViewById<View>(id).performClick()
    idle()
}

/** The next activity [a] started (fails when there is none). */
internal fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity ?: throw AssertionError("nothing started")

/** Every activity [a] started since the last call, by class name. */
internal fun allStarted(a: Activity): List<String> =
        generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className ?: it.action.orEmpty() }.toList()

/** The view under [v] that shows exactly [text]. */
internal fun findText(v: View, text: String): View? {
    if (v is TextView && v.text.toString() == text) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
    return null
}
