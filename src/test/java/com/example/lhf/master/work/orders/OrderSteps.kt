package com.example.lhf.master.work.orders

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.findText
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.fragment.FragmentOrderGroup
import com.example.lhf.master.work.fragment.ServerOrderFragment
import com.example.lhf.master.work.waitFor
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

// Steps shared by the tests of the orders tab, the order screens, taking and serving an order (issue 9).

/** An approved technician of the test's own (so that what it changes touches no other test), logged in as the
 *  login screen leaves it; returns the mobile. */
internal fun loggedInTechnician(fund: String = "1000"): String = newTechnician(fund = fund).also { logIn(it) }

/** A customer's order dispatched to [mobile] with [status]; returns the orderID. */
internal fun addOrder(mobile: String, status: Int, vararg fields: Pair<String, String>): String =
        Backend.server.addOrder(mapOf("shifuMobile" to mobile, "fuwuOrderStatus" to status.toString(), "fuwuID" to "1",
                "xd_memberID" to "101", "sjr_sheng" to "广东省", "sjr_shi" to "深圳市", "sjr_qu" to "南山区",
                "sjr_address" to "科技园1号", "sjr_latitude" to "22.54", "sjr_longitude" to "113.95",
                "sjr_remark" to "空调不制冷") + fields)

internal fun code(orderId: String): String = Backend.server.order(orderId)!!.f["orderCode"]!!

internal fun click(v: View) {
    assertTrue("$v is not shown", v.isShown)
    v.performClick()
    idle()
}

/** MainActivity, started as after the splash, showing its orders tab as the app's showRootPage broadcast asks. */
internal fun startOnOrdersTab(): Pair<MainActivity, ServerOrderFragment> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("showRootPage").putExtra(Intent.EXTRA_TEXT, "showServerOrder"))
    idle(150)
    val orders = main.supportFragmentManager.findFragmentByTag("serverOrder") as ServerOrderFragment
    assertTrue(orders.isVisible)
    return main to orders
}

internal fun tabs(main: Activity): CommonTabLayout = main.findViewById(R.id.tabLayout)
internal fun pager(main: Activity): ViewPager = main.findViewById(R.id.vp_order)
internal fun tabTitles(main: Activity): List<String> =
        tabs(main).let { t -> (0 until t.childCount).map { (t.getChildAt(it) as TextView).text.toString() } }

/** The list of the page [index] of the orders tab, once it shows [rows] rows. */
internal fun list(orders: ServerOrderFragment, index: Int, rows: Int): RecyclerView {
    lateinit var rv: RecyclerView
    waitFor {
        val view = orders.mFragments[index].view
        if (view != null) {
            rv = view.findViewById(R.id.rv_order_list)
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 20000)
        }
        view != null && rv.adapter?.itemCount == rows && rv.childCount == rows
    }
    return rv
}

internal fun page(orders: ServerOrderFragment, index: Int): FragmentOrderGroup = orders.mFragments[index]

/** The row [position] of the page [index] of the orders tab, once the page lists [rows] rows (laid out afresh: a
 *  row looked up before may have been recycled since). */
internal fun row(orders: ServerOrderFragment, index: Int, rows: Int, position: Int): View =
        list(orders, index, rows).findViewHolderForAdapterPosition(position)!!.itemView

/** Activities started from any context, leaving out the system's permission requests (the app asks on its own:
 *  for the location on MainActivity's timer, for the phone or the storage when a tap finds them refused). */
private fun startedIntents(): Sequence<Intent> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .filter { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

/** The next activity started (fails when there is none). */
internal fun started(): Intent = startedIntents().firstOrNull() ?: throw AssertionError("nothing started")

/** Every activity started since the last call, by class name or action. */
internal fun allStarted(): List<String> = startedIntents().map { it.component?.className ?: it.action.orEmpty() }.toList()

internal fun assertStarted(cls: Class<*>, vararg extras: Pair<String, String>): Intent {
    val intent = started()
    assertEquals(cls.name, intent.component?.className)
    for ((k, v) in extras) assertEquals(k, v, intent.getStringExtra(k))
    return intent
}

/** Starts the activity [intent] names, as Android would for the app's startActivity. */
internal fun <T : Activity> open(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** All texts shown under [v]. */
internal fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The dialog on top, once shown. */
internal fun dialog(): Dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: throw AssertionError("no dialog shown")

internal fun clickText(d: Dialog, text: String) = click(findText(d.window!!.decorView, text) ?: throw AssertionError("no \"$text\" in the dialog"))

/** A real PNG in the app's cache folder, as a picture chosen from the album. */
internal fun picture(name: String): File {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, 0xFF8800) }, "png", file)
    return file
}
