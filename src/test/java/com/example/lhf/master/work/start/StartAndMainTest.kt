/*
 * Robolectric tests that start the app, its splash and MainActivity, and check the main screen's
 * tabs, the version prompt, the location upload, the push handling, the double-back exit and the
 * photo viewer against Backend.server. The app's Flowable.interval timers run on the TestScheduler
 * `ticks` instead of the computation scheduler, so they fire only when a test advances it;
 * main-looper work runs through idle and settle. The session that MainActivity needs is written
 * into UserInfo by loggedInTechnician, which must run before the activity is built. The backend's
 * call counts and stored fields are how most tests see what the app sent.
 */
package com.example.lhf.master.work.start

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.animation.AlphaAnimation
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.activity.PhotoViewActivity
import com.example.lhf.master.work.activity.SplashActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.waitFor
import com.flyco.tablayout.CommonTabLayout
import com.github.chrisbanes.photoview.PhotoView
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Issue 6: the start, the main screen and its background jobs, each from the app's start against the stand-in server. */
@RunWith(AppTestRunner::class)
class StartAndMainTest {
    /** The clock of the app's Flowable.interval timers (location upload, home refresh), moved by the tests. */
    private val ticks = TestScheduler()
    /**
     * A getter, so each access reads the application of the test that is running rather than one
     * kept from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The handler has to be in place before any activity is built, because
     * Schedulers.computation() is looked up when the interval timers are created.
     */
    @Before
    fun timersOnTestClock() {
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
    }

    /**
     * This also drops the error handler that the double-back test installs, so neither handler
     * carries over into the next test.
     */
    @After
    fun resetTimers() {
        RxJavaPlugins.reset()
    }

    /**
     * Moves the main looper's clock on by [ms] and runs every task that falls due; idle(0) runs
     * only the tasks already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A new approved technician whose session the app holds, as after a login. */
    private fun loggedInTechnician(): String {
        // Picks a random eight-digit suffix, zero-padded (4217 gives "16600004217"), and draws
        // again while the backend already knows that mobile.
        var mobile: String
        do mobile = "166" + "%08d".format(Random.nextInt(100_000_000)) while (Backend.server.technician(mobile) != null)
        Backend.server.addTechnician(mobile, "abc12345", status = 3)
        // Saving the auto-login key lets a MainActivity built afterwards find a session without
        // going through the login screen.
        UserInfo.sharedUserInfo().user_autoLoginKey = Backend.server.loginKey(mobile)
        UserInfo.sharedUserInfo().saveUserInfo()
        return mobile
    }

    /** Runs the main looper for [ms] of real time, for replies that change nothing on screen. */
    private fun settle(ms: Long) {
        // Real time rather than looper time: each round runs what is due, then sleeps 20 ms so
        // background replies can post back; [ms] = 500 gives about 25 rounds.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { idle(0); Thread.sleep(20) }
    }

    /**
     * A hidden ViewGroup is still walked, but each TextView counts only when isShown, which also
     * checks all of its ancestors.
     */
    private fun texts(v: View): List<String> =
            if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * Empty when there is no dialog or the latest one is dismissed, so a "does not contain" check
     * also passes when nothing is shown.
     */
    private fun shownDialogTexts(): List<String> =
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    @Test
    fun appStartsWithItsInitStepsThenSplashFadesIntoMain() {
        val app = app as MyApplication
        assertNotNull(MyApplication.getRefWatcher(app))
        assertNotNull(app.api)
        // Checks the init steps that the application's start has already run: the leak watcher,
        // the api, the text-to-speech instance and the push click handler.
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertNotNull(PushAgent.getInstance(app).notificationClickHandler)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        // Frames held while the splash sets up, so that its fade can be seen before it runs.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val fade = splash.findViewById<ImageView>(R.id.iv_launch_image).animation as AlphaAnimation
        assertEquals(2000, fade.duration)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        val fadeStart = SystemClock.uptimeMillis()
        ShadowChoreographer.setPaused(false)
        // At most 300 steps of 10 ms, which is 3 s of looper time; it stops advancing once the
        // start of MainActivity is queued, so the check below measures the splash's own delay.
        repeat(300) { if (shadowOf(splash).peekNextStartedActivity() == null) idle(10) }
        assertTrue(SystemClock.uptimeMillis() - fadeStart >= 2000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainShowsThreeTabsSwitchesOnTapAndBroadcastAndKeepsTabOnRecreate() {
        loggedInTechnician()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        // Reads the var main, so after the recreate below it checks the new activity's fragments.
        fun shown(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true
        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        assertEquals(listOf("首页", "服务订单", "我的"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        (0 until 3).forEach { assertNotNull((tabs.getChildAt(it) as TextView).compoundDrawables[1]) }
        assertTrue(shown("home"))
        // The bottom bar stays hidden while the home page shows; the tabs appear only after
        // switching away from it.
        assertEquals(View.GONE, main.findViewById<View>(R.id.rl_main_bottom).visibility)

        // The home page's 我的 tile sends showRootPage/showUser.
        main.findViewById<View>(R.id.rl_user).performClick()
        idle(150)
        assertTrue(shown("mine"))
        assertFalse(shown("home"))
        assertTrue(tabs.isShown)

        tabs.getChildAt(1).performClick()
        idle(0)
        assertTrue(shown("serverOrder"))
        assertFalse(shown("mine"))

        // recreate rebuilds the activity, so the tab layout has to be looked up again: the old
        // `tabs` belongs to the destroyed views.
        main = controller.recreate().get()
        assertTrue(shown("serverOrder"))
        assertEquals(1, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)

        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("showRootPage").putExtra(Intent.EXTRA_TEXT, "showHome"))
        idle(150)
        assertTrue(shown("home"))
        assertFalse(shown("serverOrder"))
    }

    @Test
    fun newerVersionOnServerOffersTheDownloadThroughABrowser() {
        // Same version as the app's versionName: nothing is offered.
        loggedInTechnician()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The version check comes some time after the start; the looper time lets it fire and the
        // real-time settle lets the server's reply arrive.
        idle(3000)
        settle(1500)
        assertFalse(shownDialogTexts().contains("发现新版本"))

        // The backend's version is shared, so the finally below puts it back for the other tests.
        val old = Backend.server.version
        Backend.server.version = "2.0"
        try {
            // No browser on the device: 确定 only shows a toast.
            Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle(3000)
            waitFor { shownDialogTexts().containsAll(listOf("发现新版本", "是否下载？", "取消", "确定")) }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(0)
            assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast())

            // With a browser: 确定 opens the chooser on the download link.
            val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
            shadowOf(app.packageManager).apply {
                addActivityIfNotPresent(browser)
                addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
                })
            }
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Drops whatever the start queued, so the next started activity read below is the
            // chooser.
            shadowOf(main).clearNextStartedActivities()
            idle(3000)
            waitFor { shownDialogTexts().contains("发现新版本") }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(0)
            val chooser = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals("请选择浏览器", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            assertEquals("https://app.example/download", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        } finally {
            Backend.server.version = old
        }
    }

    @Test
    fun locationGoesToTheServerEveryTenSecondsOrTheUserIsAskedToTurnItOn() {
        val mobile = loggedInTechnician()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            longitude = 113.93; latitude = 22.54
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One interval period: the timer fires once and the location read from the GPS provider
        // goes to the server and into UserInfo.
        ticks.advanceTimeBy(10, TimeUnit.SECONDS)
        waitFor { Backend.server.technician(mobile)!!.latitude == "22.54" }
        assertEquals("113.93", Backend.server.technician(mobile)!!.longitude)
        assertEquals("22.54", UserInfo.sharedUserInfo().user_latitude)
        assertEquals("113.93", UserInfo.sharedUserInfo().user_longitude)

        // Location switched off: the next round asks to turn it on, and later rounds add no second prompt; 去设置 opens the location settings.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        ticks.advanceTimeBy(10, TimeUnit.SECONDS)
        idle(0)
        // With both providers off, the round shows the prompt instead of uploading.
        assertTrue(shownDialogTexts().any { it.startsWith("当前应用需要打开定位功能。") })
        ticks.advanceTimeBy(10, TimeUnit.SECONDS)
        idle(0)
        ticks.advanceTimeBy(10, TimeUnit.SECONDS)
        idle(0)
        // Three rounds after the switch-off, still only one dialog is showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(0)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun pushTokenIsStoredAndANotificationTapSpeaksKey1() {
        // Lets the push registration's callback run, which stores the device token in UserInfo and
        // saves it to the shared preferences checked below.
        idle(0)
        val token = PushAgent.getInstance(app).deviceToken!!
        assertEquals(token, UserInfo.sharedUserInfo().user_deviceToken)
        assertTrue(app.getSharedPreferences("com.example.lhf.general", 0).getString("UserInfo", "")!!.contains(token))

        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        val handler = PushAgent.getInstance(app).notificationClickHandler!!
        // A message without key1 speaks nothing; the one with key1 is spoken with QUEUE_FLUSH, and
        // the tap also opens SplashActivity.
        handler.launchApp(app, UMessage(mapOf("key2" to "不读这条")))
        assertNull(tts.lastSpokenText)
        handler.launchApp(app, UMessage(mapOf("key1" to "您有新的订单")))
        assertEquals("您有新的订单", tts.lastSpokenText)
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.queueMode)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsOnceShowsTheHintAndTheHomeRefreshStops() {
        val errors = mutableListOf<Throwable>()
        // Collects errors that RxJava could not deliver, so a timer that still runs after destroy
        // and fails would show up in the final check.
        RxJavaPlugins.setErrorHandler { errors += it }
        loggedInTechnician()
        val key = UserInfo.sharedUserInfo().user_autoLoginKey!!
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // A pause stops the home page's refresh timer and each resume (re)starts it: one index_info every cycle of about 4 s.
        controller.pause()
        settle(500)
        val paused = Backend.server.calls("index_info", key)
        ticks.advanceTimeBy(10, TimeUnit.SECONDS)
        settle(500)
        // While paused, ten seconds of ticks add no index_info call.
        assertEquals(paused, Backend.server.calls("index_info", key))
        controller.resume()
        settle(500)
        val before = Backend.server.calls("index_info", key)
        // Five seconds cover one refresh cycle of about four, so at least one new call must
        // arrive.
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        waitFor { Backend.server.calls("index_info", key) > before }
        fun back() {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // 2100 ms is more than the 2 s window, so the next press counts as a first press again and
        // shows the hint; the one after it falls within the window and finishes.
        Thread.sleep(2100) // the code times the presses with System.currentTimeMillis
        ShadowToast.reset()
        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        back()
        assertTrue(main.isFinishing)

        // The host destroys the finished activity: its timers stop (no index_info, no location check asking for
        // the permission) and a later showRootPage broadcast no longer reaches it.
        controller.pause().stop().destroy()
        val exited = Backend.server.calls("index_info", key)
        // Kept so that assertSame below shows that the destroyed activity's location timer made no
        // new permission request.
        val asked = shadowOf(main).lastRequestedPermission
        ticks.advanceTimeBy(20, TimeUnit.SECONDS)
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("showRootPage").putExtra(Intent.EXTRA_TEXT, "showUser"))
        settle(500)
        assertEquals(listOf<Throwable>(), errors)
        assertEquals(exited, Backend.server.calls("index_info", key))
        assertSame(asked, shadowOf(main).lastRequestedPermission)
        // The showUser broadcast would switch to the mine tab; staying on tab 0 shows the
        // destroyed activity no longer receives it.
        assertEquals(0, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
    }

    @Test
    fun photoViewShowsTheImageFromItsExtra() {
        val url = Backend.server.url + "img/photo-view-test.png"
        val intent = Intent(app, PhotoViewActivity::class.java).putExtra("photo", url)
        val photo = Robolectric.buildActivity(PhotoViewActivity::class.java, intent).setup().get()
        val view = photo.findViewById<PhotoView>(R.id.iv_photo)
        // The image loads off the main thread, so waitFor polls until a drawable is set.
        waitFor { view.drawable != null }
        // The stand-in's picture is square; fitted into the view it stays square.
        assertEquals(view.drawable.intrinsicWidth, view.drawable.intrinsicHeight)
        photo.findViewById<View>(R.id.rl_back).performClick()
        assertTrue(photo.isFinishing)
    }
}
