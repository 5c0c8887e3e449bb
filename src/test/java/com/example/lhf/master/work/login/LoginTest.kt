/*
 * Exercises login, registration, password reset and MainActivity's handling of a "0002" reply,
 * using technicians and SMS codes kept by Backend.server. Tests build screens with Robolectric,
 * fill fields, click and wait on toasts through clickForToast. requestCode is the shared step that
 * sends a code, checks that the countdown starts and returns the code the server recorded. The
 * countdown runs on a TestScheduler hooked in before each test, so it moves only when ticks is
 * advanced. A screen opened from another is built from the intent the first one recorded.
 */
package com.example.lhf.master.work.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.activity.login.ForgetPasswordActivity
import com.example.lhf.master.work.activity.login.LoginActivity
import com.example.lhf.master.work.activity.login.RegisterActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.waitFor
import com.umeng.message.PushAgent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Issue 7: login, register, forgotten password and the "0002" reply, from the app's start against the stand-in server. */
@RunWith(AppTestRunner::class)
class LoginTest {
    /** The clock of the app's Flowable.interval timers (the code countdown, the home refresh), moved by the tests. */
    private val ticks = TestScheduler()

    @Before
    fun timersOnTestClock() {
        // Installed before any activity is built, so the countdown and home timers created later
        // subscribe on ticks.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
    }

    @After
    fun resetTimers() {
        // reset clears every RxJavaPlugins hook, not only the computation handler set above.
        RxJavaPlugins.reset()
    }

    /**
     * Runs queued main-looper work without advancing the TestScheduler, so timer output appears
     * only after ticks moves.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun newMobile(): String {
        var mobile: String
        // "167" plus eight zero-padded digits gives eleven characters; for example, 42 becomes
        // "16700000042". It retries while the server already has that number, so each call returns
        // an unused mobile.
        do mobile = "167" + "%08d".format(Random.nextInt(100_000_000)) while (Backend.server.technician(mobile) != null)
        return mobile
    }

    /** Clicks [view] and waits until the toast [text] shows (a toast of the same text shown before does not count). */
    private fun clickForToast(view: View, text: String) {
        // Clearing first stops an identical earlier toast from satisfying the wait at once.
        ShadowToast.reset()
        view.performClick()
        // waitFor polls until the toast text matches, so server round trips triggered by the click
        // have time to finish.
        waitFor { ShadowToast.getTextOfLatestToast() == text }
    }

    /** Sends the code with [timer], checks the countdown starts on it, and returns the code the SMS gateway sent. */
    private fun requestCode(timer: TextView, mobile: String, sentToast: String): String {
        clickForToast(timer, sentToast)
        // triggerActions runs only actions due at the current virtual time, which is the
        // countdown's first tick, without moving the clock.
        ticks.triggerActions()
        idle()
        // After that first tick the label shows 99 seconds left and the timer button is disabled
        // until the count ends.
        assertEquals("99s后重发", timer.text.toString())
        assertFalse(timer.isEnabled)
        // The returned code is the one the server recorded for this mobile; the non-null assertion
        // fails the test if no SMS was recorded.
        return Backend.server.lastSmsCode(mobile)!!
    }

    /**
     * nextStartedActivity removes the intent it returns, so consecutive calls read successive
     * launches.
     */
    private fun started(from: android.app.Activity) = shadowOf(from).nextStartedActivity

    @Test
    fun loginSendsCodeCountsDownChecksFieldsAndLogsIn() {
        val mobile = newMobile()
        // Status 3 is given to the technicians that log in successfully in these tests.
        Backend.server.addTechnician(mobile, "abc12345", status = 3)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        // With no phone number the timer refuses before sending anything.
        clickForToast(login.timer, "请输入手机号码")
        login.phoneNumber.setText(mobile)
        val code = requestCode(login.timer, mobile, "操作成功")
        // The label moves from 99 to 2 seconds left: 99 − 97 = 2.
        ticks.advanceTimeBy(97, TimeUnit.SECONDS)
        idle()
        assertEquals("2s后重发", login.timer.text.toString())
        // One more second ends the countdown: the label returns to its idle text and the button is
        // enabled again.
        ticks.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        assertEquals("获取验证码", login.timer.text.toString())
        assertTrue(login.timer.isEnabled)

        // 登录 checks phone, code and password in that order.
        login.phoneNumber.setText("")
        // Each click fixes only the field just complained about, which proves the order of the
        // checks: phone, then code, then password.
        clickForToast(login.loginBtn, "手机号不能为空")
        login.phoneNumber.setText(mobile)
        clickForToast(login.loginBtn, "请输入手机验证码")
        login.code.setText(code)
        clickForToast(login.loginBtn, "密码不能为空")
        login.password.setText("abc12399")
        // A wrong password with a valid code still fails, and the session stays logged out.
        clickForToast(login.loginBtn, "登录失败")
        assertFalse(UserInfo.sharedUserInfo().isLogin)

        // The three links start activities without finishing login; each intent is consumed in
        // turn.
        login.forgetPasswordBtn.performClick()
        assertEquals(ForgetPasswordActivity::class.java.name, started(login).component!!.className)
        login.registerBtn.performClick()
        assertEquals(RegisterActivity::class.java.name, started(login).component!!.className)
        login.learnMoreBtn.performClick()
        started(login).let {
            assertEquals(WebviewActivity::class.java.name, it.component!!.className)
            assertEquals(Constants.learn_more_url, it.getStringExtra("url"))
        }

        login.password.setText("abc12345")
        clickForToast(login.loginBtn, "登录成功")
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing)
        assertTrue(UserInfo.sharedUserInfo().isLogin)
        // The push registration's device token went with the login.
        assertEquals(PushAgent.getInstance(login).deviceToken, Backend.server.technician(mobile)!!.deviceToken)
    }

    @Test
    fun registerNeedsTheAgreementThenRegistersAndClosesTheLoginScreens() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.registerBtn.performClick()
        // Building RegisterActivity from the intent the login screen started keeps any extras the
        // app passes.
        val register = Robolectric.buildActivity(RegisterActivity::class.java, started(login)).setup().get()

        // The first click on agree_iv turns the agreement off, as the refusal toast on submit
        // shows.
        register.agree_iv.performClick()
        ShadowToast.reset()
        register.submitBtn.performClick()
        // Only the start and end of the toast are checked, so the name inside the brackets may
        // vary.
        ShadowToast.getTextOfLatestToast().let { assertTrue(it, it.startsWith("请阅读并同意《") && it.endsWith("入驻协议》")) }
        // Clicking the agreement text turns the agreement back on before the protocol link is
        // checked.
        register.agree_tv.performClick()
        register.protocol.performClick()
        started(register).let {
            assertEquals(WebviewActivity::class.java.name, it.component!!.className)
            assertEquals(Constants.root_url + "app_sys_detail.aspx?id=19", it.getStringExtra("url"))
        }

        // With the agreement given, submit moves on to the phone check.
        clickForToast(register.submitBtn, "请输入手机号码")
        val mobile = newMobile()
        register.phoneNumber.setText(mobile)
        register.code.setText(requestCode(register.timer, mobile, "操作成功"))
        register.password.setText("reg12345")
        clickForToast(register.submitBtn, "登录成功")
        assertTrue(register.isFinishing)
        // Registering also finishes the login screen that opened it.
        assertTrue(login.isFinishing)
        assertTrue(UserInfo.sharedUserInfo().isLogin)
        // The server stores the password it was sent, so it reads back as typed.
        assertEquals("reg12345", Backend.server.technician(mobile)!!.password)
    }

    @Test
    fun forgottenPasswordIsResetThenOnlyTheNewOneLogsIn() {
        val mobile = newMobile()
        Backend.server.addTechnician(mobile, "old12345", status = 3)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.forgetPasswordBtn.performClick()
        val forget = Robolectric.buildActivity(ForgetPasswordActivity::class.java, started(login)).setup().get()

        clickForToast(forget.timer, "请输入手机号码")
        forget.phoneNumber.setText(mobile)
        forget.code.setText(requestCode(forget.timer, mobile, "发送成功"))
        forget.password.setText("new12345")
        // The reset screen's success toast is "操作成功", while its code toast is "发送成功".
        clickForToast(forget.submitBtn, "操作成功")
        assertTrue(forget.isFinishing)
        // Only the reset screen closes; the login screen stays usable for the checks below.
        assertFalse(login.isFinishing)

        login.phoneNumber.setText(mobile)
        login.code.setText(requestCode(login.timer, mobile, "操作成功"))
        // The old password now fails even with a fresh valid code.
        login.password.setText("old12345")
        clickForToast(login.loginBtn, "登录失败")
        login.password.setText("new12345")
        clickForToast(login.loginBtn, "登录成功")
        assertTrue(UserInfo.sharedUserInfo().isLogin)
    }

    @Test
    fun replyWithoutSessionOpensLoginAndAfterLoginTheScreenWorks() {
        val mobile = newMobile()
        Backend.server.addTechnician(mobile, "abc12345", status = 3)
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        // The home page's index_info gets "0002" and opens the login screen.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val tip = main.findViewById<TextView>(R.id.tv_take_order_tip)
        // The tip keeps its stopped text because the refused reply filled nothing.
        assertEquals("已停止接单", tip.text.toString())

        // Main is stopped before the login screen is shown, matching what happens when one
        // activity covers another.
        mainController.pause().stop()
        // The login screen is built from the intent that main started.
        val loginController = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        val login = loginController.get()
        login.phoneNumber.setText(mobile)
        login.code.setText(requestCode(login.timer, mobile, "操作成功"))
        login.password.setText("abc12345")
        clickForToast(login.loginBtn, "登录成功")
        assertTrue(login.isFinishing)

        // Login is paused before main restarts and resumes, so main returns to the front and its
        // resume reloads with the new session.
        loginController.pause()
        mainController.restart().resume()
        loginController.stop().destroy()
        // The tip turns to the taking-orders text once the reload after resume succeeds with the
        // logged-in session.
        waitFor { tip.text.toString() == "已开启接单" }
    }
}
