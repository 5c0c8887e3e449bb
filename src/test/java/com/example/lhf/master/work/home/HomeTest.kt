/*
 * Drives MainActivity's home fragment under Robolectric against data seeded into Backend.server,
 * and checks four things: the dashboard loads and reloads, the take-order switch writes its state
 * back, and each shortcut, notice and order row opens the expected screen or tab. Clock, click and
 * texts are shared steps. Clock makes RxJava interval timers move only when a test advances them,
 * click runs a click to completion, and texts gathers the text under a view. Each test seeds the
 * server, logs in a new technician, builds the activity and then polls view state with waitFor,
 * because replies arrive asynchronously. The clock must be installed before any activity is built.
 */
package com.example.lhf.master.work.home

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.text
import com.example.lhf.master.work.started
import com.example.lhf.master.work.allStarted
import com.example.lhf.master.work.findText
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatListActivity
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.activity.ServerOrder.ConfirmOrderActivity
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.mine.MyWalletActivity
import com.example.lhf.master.work.activity.mine.SkillSettingActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.fragment.HomeFragment
import com.example.lhf.master.work.waitFor
import com.flyco.tablayout.CommonTabLayout
import com.kyleduo.switchbutton.SwitchButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.FundLog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit

// Steps shared by the tests of the home tab and the chat (issue 8).

private var serial = 0

/** The app's timers (Flowable.interval) run on RxJava's computation scheduler: the tests move its clock. */
internal class Clock {
    /**
     * One scheduler per Clock instance, so every interval created while the handler is installed
     * shares this virtual time.
     */
    private val scheduler = TestScheduler()
    /**
     * The handler returns the same TestScheduler each time, so timers started by the app after
     * install() tick only through advance().
     */
    fun install() { RxJavaPlugins.setComputationSchedulerHandler { scheduler } }
    /**
     * Passing null clears only the computation handler; other RxJavaPlugins hooks stay as they
     * were.
     */
    fun remove() { RxJavaPlugins.setComputationSchedulerHandler(null) }
    /**
     * Advancing runs every timer action due within the window, and idle() then drains whatever
     * those actions posted to the main looper, such as view updates. For example, advance(4) fires
     * a poll due at any point up to 4 virtual seconds.
     */
    fun advance(seconds: Long) { scheduler.advanceTimeBy(seconds, TimeUnit.SECONDS); idle() }
}

/**
 * Idling after the click lets the handlers and started work that the click posted to the main
 * looper run before the caller asserts.
 */
internal fun click(v: View) {
    v.performClick()
    idle()
}

/**
 * Collects text depth-first in child order. A TextView subclass such as a Button counts as a leaf,
 * and any other non-group view adds nothing. For a RelativeLayout holding two TextViews it returns
 * their two strings in index order.
 */
internal fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Issue 8, jobs 1 to 4: the home tab of MainActivity. */
@RunWith(AppTestRunner::class)
class HomeTest {

    /**
     * Declared as a getter, so each use reads the current test's application rather than one
     * captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val clock = Clock()

    /**
     * JUnit calls this before each test, so the scheduler hook is in place before any activity
     * subscribes to a timer.
     */
    @Before fun setUp() = clock.install()
    @After fun tearDown() = clock.remove()

    /**
     * Looks the home fragment up by the tag "home" and casts it; the cast throws if that tag holds
     * another type or nothing.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("home") as HomeFragment

    /**
     * Logs in before the activity is built, so the first index_info request already carries the
     * session. The fragment's view is forced non-null because setup() has resumed the activity.
     */
    private fun openHome(mobile: String): Pair<MainActivity, View> {
        logIn(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to home(main).view!!
    }

    /**
     * The pattern yields seconds precision, for example "2024-01-01 09:05:00"-style text, in the
     * JVM's default zone.
     */
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /**
     * Seeds one order for this technician with a full address and the contact number that the row
     * and the dial test later read back. Only the returned id is kept.
     */
    private fun orderToTake(mobile: String) = Backend.server.addOrder(mapOf("fuwuID" to "1", "shifuMobile" to mobile,
            "sjr_sheng" to "广东省", "sjr_shi" to "深圳市", "sjr_qu" to "南山区", "sjr_address" to "科技园路8号",
            "sjr_remark" to "空调不制冷", "sjr_mobile" to "13900000999"))

    @Test
    fun dashboardLoadsOnOpenResumePullAndPoll() {
        val mobile = newTechnician()
        val tech = Backend.server.technician(mobile)!!
        // A rating of "4" is set so the dashboard's rating counter can be checked against it.
        tech.pingfen = "4"
        // One income entry of 12800; the dashboard shows it as "128", a hundredth of the stored
        // amount.
        tech.fundLog.add(FundLog("服务收入", now(), 12800, true))
        val order = orderToTake(mobile)
        // A second order, given status "4" and a take time, counts toward the server-order badge
        // but is not expected in the to-take list, which stays at one row.
        Backend.server.addOrder(mapOf("fuwuID" to "4", "shifuMobile" to mobile, "fuwuOrderStatus" to "4", "jiedanTime" to now()))
        // serial keeps notices from different tests distinct, so the counts below find only this
        // test's notice.
        val notice = "首页公告" + serial++
        Backend.server.addNotice(notice)
        val customer = Backend.server.addCustomer("顾客甲")

        // On open: index_info fills the counters, the badges, the notices and the orders to take.
        logIn(mobile)
        // The controller is kept so the test can pause and resume this same activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val view = home(controller.get()).view!!
        // Waiting on the bill counter means index_info has answered; the assertions that follow
        // read fields filled from that same reply.
        waitFor { text(view, R.id.tv_bill_number) == "128" }
        assertEquals("1", text(view, R.id.tv_take_order_number))
        assertEquals("4", text(view, R.id.tv_server_umber))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rtv_server_order_number).visibility)
        assertEquals("1", text(view, R.id.rtv_server_order_number))
        assertEquals(View.GONE, view.findViewById<View>(R.id.rtv_chat_number).visibility)
        val news = view.findViewById<RelativeLayout>(R.id.rl_news_info)
        assertTrue(notice in texts(news))
        val list = view.findViewById<RecyclerView>(R.id.rv_order_list)
        // The list needs looper time after its adapter changes before getChildAt returns a
        // laid-out row.
        idle(20)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        // The order code is read back from the server record, so the expected value does not
        // depend on how the server generates codes.
        assertEquals("订单编号：" + Backend.server.order(order)!!.f["orderCode"], text(row, R.id.tv_order_num_wait_take_order))
        assertEquals("空调不制冷", text(row, R.id.tv_question_wait_take_order))
        assertEquals("广东省深圳市南山区科技园路8号", text(row, R.id.tv_location_wait_take_order))
        assertEquals("13900000999", text(row, R.id.tv_phone_take_order))
        // The tag view holds exactly these two texts in this order; an extra tag TextView would
        // fail the equality.
        assertEquals(listOf("空调维修", "待接单"), texts(row.findViewById(R.id.rl_tag_view_take_order)))

        // Pull down: index_info again; the header stops.
        Backend.server.customerSends(customer, mobile, "师傅在吗")
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // A message is queued before the refresh, so a chat badge of "1" proves that the pull
        // itself reloaded index_info.
        refresh.autoRefresh()
        waitFor { view.findViewById<View>(R.id.rtv_chat_number).visibility == View.VISIBLE }
        assertEquals("1", text(view, R.id.rtv_chat_number))
        // Checked after the badge updated, so the header must have finished when the reply arrived
        // rather than waiting for a timeout.
        assertFalse(refresh.isRefreshing)

        // Back on the screen: index_info again.
        Backend.server.customerSends(customer, mobile, "还在吗")
        // Only pause and resume are driven, so the reload tested here comes from resuming, not
        // from creation.
        controller.pause().resume()
        waitFor { text(view, R.id.rtv_chat_number) == "2" }

        // The poll: nothing until its time has passed, then index_info again.
        Backend.server.customerSends(customer, mobile, "师傅？")
        // Real time passes while the virtual clock stands still, so an unchanged badge of "2"
        // shows the poll runs on the computation scheduler.
        Thread.sleep(300)
        idle()
        assertEquals("2", text(view, R.id.rtv_chat_number))
        // Four virtual seconds are enough for the poll to fire once and pick up the third message.
        clock.advance(4)
        waitFor { text(view, R.id.rtv_chat_number) == "3" }

        // Each reload replaces the rows: still one order and one row per notice.
        idle(20)
        // After four loads, a list that appended instead of replacing would show more than one
        // order or repeat the notice.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(1, texts(news).count { it == notice })
    }

    @Test
    fun takeOrderSwitchSendsTheNewStateAndRecolours() {
        val mobile = newTechnician()
        val (_, view) = openHome(mobile)
        val switch = view.findViewById<SwitchButton>(R.id.sb_take_order)
        val bar = view.findViewById<View>(R.id.rl_take_order)
        // The switch state comes from index_info, so the test waits for the tip before reading
        // isChecked.
        waitFor { text(view, R.id.tv_take_order_tip) == "已开启接单" }
        assertTrue(switch.isChecked)

        // Resetting first makes the wait below match only a toast raised by this click, not one
        // left over from an earlier step.
        ShadowToast.reset()
        click(switch)
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        assertEquals("已停止接单", text(view, R.id.tv_take_order_tip))
        // The bar's background must be a ColorDrawable; the cast throws if the layout sets another
        // drawable type.
        assertEquals(ContextCompat.getColor(app, R.color.color_gray), (bar.background as ColorDrawable).color)
        assertFalse(Backend.server.technician(mobile)!!.isJieDan)

        ShadowToast.reset()
        click(switch)
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        assertEquals("已开启接单", text(view, R.id.tv_take_order_tip))
        assertEquals(ContextCompat.getColor(app, R.color.color_main), (bar.background as ColorDrawable).color)
        assertTrue(Backend.server.technician(mobile)!!.isJieDan)
    }

    @Test
    fun shortcutsOpenTheirScreensAndTabs() {
        // Logged out, the chat refuses.
        val out = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Calling allStarted here drains any activities started during setup, so the check below
        // sees only what the click started.
        allStarted(out.get())
        ShadowToast.reset()
        click(home(out.get()).view!!.findViewById(R.id.rl_chat))
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // This only proves ChatListActivity was not among the started intents; the toast check
        // covers the refusal message.
        assertFalse(ChatListActivity::class.java.name in allStarted(out.get()))
        // The logged-out activity is torn down before logging in, so its index_info results cannot
        // touch the second activity.
        out.pause().stop().destroy()

        val mobile = newTechnician()
        val (main, view) = openHome(mobile)
        waitFor { text(view, R.id.tv_take_order_tip) == "已开启接单" }
        allStarted(main)

        // 今日接单 opens the orders tab on its 待服务 page, though the orders tab does not exist yet.
        assertNull(main.supportFragmentManager.findFragmentByTag("serverOrder"))
        // The orders tab is created on demand by this click, and its pager must still land on the
        // page asked for.
        click(view.findViewById(R.id.rl_take_order_number))
        // More looper time than a plain click gives, for creating the fragment and scrolling the
        // pager.
        idle(500)
        assertTrue(main.supportFragmentManager.findFragmentByTag("serverOrder")!!.isVisible)
        assertTrue(home(main).isHidden)
        // Page index 1 is the one the shortcut selects, and it is checked right after the tab is
        // created.
        assertEquals(1, main.findViewById<ViewPager>(R.id.vp_order).currentItem)

        val tabs = main.findViewById<CommonTabLayout>(R.id.tab_layout)
        // Each pass first returns to the home tab through the first tab button, so each shortcut
        // starts from home being visible.
        for ((id, tag) in listOf(R.id.rl_user to "mine", R.id.rl_server_order to "serverOrder")) {
            click(tabs.getChildAt(0))
            assertTrue(home(main).isVisible)
            click(view.findViewById(id))
            idle(150)
            assertTrue(main.supportFragmentManager.findFragmentByTag(tag)!!.isVisible)
            assertTrue(home(main).isHidden)
        }
        click(tabs.getChildAt(0))

        // These three shortcuts start activities rather than switching tabs; each click's intent
        // is consumed by started before the next.
        for ((id, page) in listOf(R.id.rl_pattern to SkillSettingActivity::class.java, R.id.rl_bill to MyWalletActivity::class.java,
                R.id.rl_chat to ChatListActivity::class.java)) {
            click(view.findViewById(id))
            assertEquals(page.name, started(main).component!!.className)
        }
        // The price link passes its title and page URL as extras, both checked against the intent.
        click(view.findViewById(R.id.tv_price))
        started(main).let {
            assertEquals(WebviewActivity::class.java.name, it.component!!.className)
            assertEquals("价格表", it.getStringExtra("title"))
            assertEquals(Constants.root_url + "app_fuwu_detail_list.aspx", it.getStringExtra("url"))
        }
    }

    @Test
    fun noticeAndOrderRowsOpenTheirScreens() {
        val mobile = newTechnician()
        val order = orderToTake(mobile)
        val notice = "首页公告" + serial++
        val noticeId = Backend.server.addNotice(notice)
        val (main, view) = openHome(mobile)
        val list = view.findViewById<RecyclerView>(R.id.rv_order_list)
        // The adapter is set when index_info answers; idle(20) afterwards lets the rows lay out
        // before getChildAt.
        waitFor { list.adapter != null }
        idle(20)
        // Drains intents left over from opening, so started(main) below returns this test's clicks
        // in order.
        allStarted(main)

        // The click goes to the notice text's parent view, which carries the listener; findText
        // fails the test with a null-pointer error if the notice is not shown.
        click(findText(view.findViewById(R.id.rl_news_info), notice)!!.parent as View)
        started(main).let {
            assertEquals(WebviewActivity::class.java.name, it.component!!.className)
            assertEquals(notice, it.getStringExtra("title"))
            assertEquals(Constants.root_url + "app_shifugonggao_detail.aspx?id=" + noticeId, it.getStringExtra("url"))
        }

        // The seeded order is the only row, so index 0 is it.
        val row = list.getChildAt(0)
        click(row)
        started(main).let {
            assertEquals(OrderDetailActivity::class.java.name, it.component!!.className)
            assertEquals(order, it.getStringExtra("orderId"))
        }
        click(row.findViewById(R.id.rtv_take_order_wait_take_order))
        started(main).let {
            assertEquals(ConfirmOrderActivity::class.java.name, it.component!!.className)
            assertEquals(order, it.getStringExtra("orderId"))
        }

        // The phone dials only with the call permission; an answer to its request, no or yes, asks for nothing more.
        val call = Manifest.permission.CALL_PHONE
        // Runs a denied answer and then a granted one; the granted permission from the second pass
        // persists for the dial after the loop.
        for (answer in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            // With rationale off, the click asks for CALL_PHONE again rather than explaining, and
            // the assertions below show that no call starts.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(call, false)
            click(row.findViewById(R.id.rl_phone_take_order))
            assertFalse(Intent.ACTION_CALL in allStarted(main))
            val asked = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(call), asked.requestedPermissions.toList())
            // Rationale is switched on before the result, so a rationale-driven path would show if
            // the result handler asked again.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(call, true)
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(call)
            // The result is delivered directly with the request code the activity used, as the
            // framework would after the dialog.
            main.onRequestPermissionsResult(asked.requestCode, arrayOf(call), intArrayOf(answer))
            // The same request object shows that handling the answer, denied or granted, made no
            // new permission request.
            assertSame(asked, shadowOf(main).lastRequestedPermission)
        }
        // The permission is now granted, so this click dials the row's number straight away.
        click(row.findViewById(R.id.rl_phone_take_order))
        started(main).let {
            assertEquals(Intent.ACTION_CALL, it.action)
            assertEquals("tel:13900000999", it.dataString)
        }
    }
}
