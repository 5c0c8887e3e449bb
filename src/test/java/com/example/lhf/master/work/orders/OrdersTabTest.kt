/*
 * Drives MainActivity's orders tab end to end against the test backend. It seeds one technician's
 * orders in statuses 3, 4, 6 and -3, opens the tab, and checks that each status fills its own
 * page, with the counts shown in the tab titles. Rows are always fetched afresh through row(),
 * because earlier row views may be recycled after a refresh, a removal or a page change. Started
 * activities pile up in the application's queue, so allStarted() drains it before any check that
 * expects nothing new to start.
 */
package com.example.lhf.master.work.orders

import com.example.lhf.master.work.idle
import com.example.lhf.master.work.onScreen
import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.ConfirmOrderActivity
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerFailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerSuccessActivity
import com.example.lhf.master.work.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 9, job 1: the orders tab of MainActivity, its four status pages and their rows. */
@RunWith(AppTestRunner::class)
class OrdersTabTest {

    @Test
    fun ordersTabListsEachStatusAndItsRowsOpenTheirScreens() {
        // Every order below is dispatched to this fresh mobile, so the page counts hold only these
        // six orders.
        val mobile = loggedInTechnician()
        // Statuses 3, 3, 4, 4, 6 and -3 give the counts 2, 2, 1 and 1 that the tab titles are
        // expected to show.
        val take1 = addOrder(mobile, 3)
        // take2 is added after take1, so as the newest it is expected in row 0. Its own customer
        // phone is what the dialler check expects.
        val take2 = addOrder(mobile, 3, "sjr_remark" to "洗衣机不脱水", "sjr_mobile" to "13900000555")
        // The '#' and '&' in this address must come through Uri.encode into the map link further
        // down.
        val serve1 = addOrder(mobile, 4, "sjr_address" to "科技园1号#2栋&3单元")
        // Only this order is expected to show the delay text; serve1, without the field, must not.
        val serve2 = addOrder(mobile, 4, "isCanChangeYYTime" to "false")
        val done = addOrder(mobile, 6, "successTime" to "2024-05-01", "baoxiuEndTime" to "2024-07-30")
        val failed = addOrder(mobile, -3)
        val (main, orders) = startOnOrdersTab()
        waitFor { tabTitles(main) == listOf("待接单(2)", "待服务(2)", "服务完毕(1)", "申诉/售后/失败(1)") }
        assertTrue(onScreen(main, row(orders, 0, 2, 0)))

        // To take, newest first: the row opens the detail, its button the take-order screen, the phone the dialler.
        assertTrue(texts(row(orders, 0, 2, 0)).containsAll(listOf("订单编号：" + code(take2), "洗衣机不脱水", "广东省深圳市南山区科技园1号", "空调维修", "待接单")))
        // Drains what login and setup started, so the next assertStarted reads the detail screen's
        // intent.
        allStarted()
        click(row(orders, 0, 2, 0).findViewById(R.id.wait_take_order))
        // serverListItemIndex carries the row position as a string: "0" here and "1" for the
        // second row.
        assertStarted(OrderDetailActivity::class.java, "orderId" to take2, "serverListItemIndex" to "0")
        click(row(orders, 0, 2, 1).findViewById(R.id.rtv_take_order_wait_take_order))
        assertStarted(ConfirmOrderActivity::class.java, "orderId" to take1, "serverListItemIndex" to "1")
        // CALL_PHONE is not granted yet, so the tap can only ask for it. startedIntents drops that
        // request, which leaves the list empty.
        click(row(orders, 0, 2, 0).findViewById(R.id.rl_phone_wait_take_order))
        assertEquals(listOf<String>(), allStarted())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        click(row(orders, 0, 2, 0).findViewById(R.id.rl_phone_wait_take_order))
        // Once the permission is granted the tap calls at once with ACTION_CALL to take2's
        // customer phone.
        started().let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:13900000555", it.dataString) }

        // Pull to refresh brings a new order; a removal broadcast (as after taking one) drops its row.
        val take3 = addOrder(mobile, 3)
        // autoRefresh runs the pull-to-refresh, and row then waits until the page lists 3 rows.
        page(orders, 0).view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        assertTrue(texts(row(orders, 0, 3, 0)).contains("订单编号：" + code(take3)))
        // The index travels as a string. Removing position 1 of [take3, take2, take1] leaves take1
        // at position 1, and its button still sends "1".
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("removeServerListItem").putExtra("item", "waitTakeOrder").putExtra("index", "1"))
        idle(150)
        assertTrue(texts(row(orders, 0, 2, 1)).contains("订单编号：" + code(take1)))
        click(row(orders, 0, 2, 1).findViewById(R.id.rtv_take_order_wait_take_order))
        assertStarted(ConfirmOrderActivity::class.java, "orderId" to take1, "serverListItemIndex" to "1")

        // The tab bar turns the pages. To serve: success, failure, chat, dialler, the map choice (NavAlertSetup); also after a removal.
        click(tabs(main).getChildAt(1))
        assertEquals(1, pager(main).currentItem)
        assertTrue(texts(row(orders, 1, 2, 0)).containsAll(listOf("订单编号：" + code(serve2), "客户已延迟")))
        assertFalse(texts(row(orders, 1, 2, 1)).contains("客户已延迟"))
        // Removing position 0 of the to-serve page drops serve2 and leaves serve1 alone at
        // position 0.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("removeServerListItem").putExtra("item", "waitServer").putExtra("index", "0"))
        idle(150)
        assertTrue(texts(row(orders, 1, 1, 0)).contains("订单编号：" + code(serve1)))
        // Only the success and failure buttons are checked for serverListItemIndex; the detail
        // button is checked for orderId alone.
        for ((button, screen) in listOf(R.id.wait_server to OrderDetailActivity::class.java,
                R.id.rtv_take_order_success_wait_server to ServerSuccessActivity::class.java,
                R.id.rtv_take_order_fail_wait_server to ServerFailActivity::class.java)) {
            click(row(orders, 1, 1, 0).findViewById(button))
            val intent = assertStarted(screen, "orderId" to serve1)
            if (button != R.id.wait_server) assertEquals("0", intent.getStringExtra("serverListItemIndex"))
        }
        click(row(orders, 1, 1, 0).findViewById(R.id.iv_chat_wait_server))
        // 101 is the xd_memberID that addOrder gives every order.
        assertStarted(ChatDetailActivity::class.java, "memberID" to "101")
        click(row(orders, 1, 1, 0).findViewById(R.id.rl_phone_wait_server))
        assertEquals(Intent.ACTION_CALL, started().action)
        click(row(orders, 1, 1, 0).findViewById(R.id.rl_location_wait_server))
        val choice = dialog() as AlertDialog
        assertEquals("取消", choice.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        clickText(choice, "百度")
        // Without the map app's package installed, the choice only toasts and starts nothing.
        assertEquals("还没安装百度地图", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), allStarted())
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        clickText(choice, "百度")
        // The destination name is the encoded address, and the coordinates are the seeded
        // sjr_latitude and sjr_longitude.
        assertEquals("baidumap://map/direction?origin=我的位置&destination=name:" + Uri.encode("科技园1号#2栋&3单元") + "|latlng:22.54,113.95" +
                "&coord_type=bd09ll&mode=driving&src=andr.baidu.openAPIdemo", started().dataString)
        choice.dismiss()

        // Swiping moves the tabs: finished orders.
        pager(main).currentItem = 2
        // Setting the pager directly stands for a swipe, and the tab bar must follow it.
        idle()
        assertEquals(2, tabs(main).currentTab)
        assertTrue(texts(row(orders, 2, 1, 0)).containsAll(listOf("订单编号：" + code(done), "维修时间：2024-05-01", "保修期：至2024-07-30")))
        click(row(orders, 2, 1, 0).findViewById(R.id.server_finish))
        assertStarted(OrderDetailActivity::class.java, "orderId" to done)

        // The showIndex broadcast turns to a page: appeal / after-sale / failed.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("showIndex").putExtra(Intent.EXTRA_TEXT, "3"))
        // showIndex carries the page number as a string in EXTRA_TEXT.
        idle(150)
        assertEquals(3, pager(main).currentItem)
        assertEquals(3, tabs(main).currentTab)
        assertTrue(texts(row(orders, 3, 1, 0)).containsAll(listOf("订单编号：" + code(failed), "师傅服务失败_待重新派单")))
        click(row(orders, 3, 1, 0).findViewById(R.id.server_fail))
        assertStarted(OrderDetailActivity::class.java, "orderId" to failed)

        // Back on the to-serve page, the page beside it (drawn anew, its list kept) shows its rows again.
        click(tabs(main).getChildAt(1))
        assertTrue(texts(row(orders, 0, 2, 0)).contains("订单编号：" + code(take3)))

        // Once destroyed, the tab no longer answers the broadcasts.
        main.supportFragmentManager.beginTransaction().remove(orders).commitNow()
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("showIndex").putExtra(Intent.EXTRA_TEXT, "0"))
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("removeServerListItem").putExtra("item", "waitTakeOrder").putExtra("index", "0"))
        idle(150)
        // The list still holds take3 and take1: the removal broadcast sent after the fragment was
        // removed changed nothing.
        assertEquals(2, page(orders, 0).dataArr!!.size)
    }
}
