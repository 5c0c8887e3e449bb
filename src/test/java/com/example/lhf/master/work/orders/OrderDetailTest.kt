/*
 * Opens OrderDetailActivity from the rows of the orders tab, one order per status, and checks
 * which blocks, tags and buttons each detail shows and which screen each button starts. A second
 * test checks the navigation choosers of the list row and of the detail's address. Orders are put
 * on the Backend server with addOrder and edited through its order record before the tab loads, so
 * the detail request returns those fields. Map apps are made present with install between clicks
 * on the same dialog, so one chooser shows both the missing and the installed case.
 */
package com.example.lhf.master.work.orders

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.support.v7.app.AlertDialog
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatDetailActivity
import com.example.lhf.master.work.activity.PhotoViewActivity
import com.example.lhf.master.work.activity.ServerOrder.ConfirmOrderActivity
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerFailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerSuccessActivity
import com.example.lhf.master.work.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 9, jobs 2 and 3: the order detail screen, opened from the orders tab's rows, and the navigation choice. */
@RunWith(AppTestRunner::class)
class OrderDetailTest {

    @Test
    fun orderDetailShowsWhatItsStatusAllows() {
        val mobile = loggedInTechnician()
        val pic = Backend.server.url + "img/order_xd1.png"
        // The second argument is the status; the tags below show 3 as "待接单", 4 as "待师傅上门服务" and 6
        // as "服务完毕".
        val take = addOrder(mobile, 3, "xd_pic1" to pic, "yyTime" to "2030-01-02 09:00-12:00")
        val serve = addOrder(mobile, 4)
        // With isBaoXiuQiYongJin_MoShou "true" the finished detail gets a third tag, "保修期押金已没收".
        val done = addOrder(mobile, 6, "successTime" to "2024-05-01", "baoxiuEndTime" to "2024-07-30", "isBaoXiuQiYongJin_MoShou" to "true")
        val oldPic = Backend.server.url + "img/order_old1.png"
        Backend.server.order(done)!!.apply {
            // The deal fields and the part are filled in after addOrder but before
            // startOnOrdersTab, so the detail reply includes them.
            deal["old_pic1"] = oldPic; deal["sumPrice"] = "120.00"; deal["remark"] = "换电容"
            parts.add(mapOf("bxd_shebeiName" to "电容", "bxd_remark" to "35uF", "bxd_shebeiNum" to "1", "bxd_price" to "40"))
        }
        // The isShenSu and isBaoXiu flags bring up the appeal and warranty blocks; baoXiu gets a
        // reason but no result, so baoXiuResLab stays hidden.
        val appeal = addOrder(mobile, 6, "isShenSu" to "true", "isBaoXiu" to "true")
        Backend.server.order(appeal)!!.apply {
            shenSu["isShenSu_pic1"] = pic; shenSu["isShenSu_yuanyin"] = "师傅迟到"; shenSu["isShenSu_jieguo"] = "已退款"
            baoXiu["isBaoXiu_yuanyin"] = "又坏了"
        }
        val (main, orders) = startOnOrdersTab()

        // To take: the order, its tags and the take-order bar; a customer photo enlarges.
        click(row(orders, 0, 1, 0).findViewById(R.id.wait_take_order))
        var d = open<OrderDetailActivity>(assertStarted(OrderDetailActivity::class.java))
        // The detail's texts arrive after the activity starts, so the order number is polled
        // first.
        waitFor { d.orderNumLab.text.toString() == "订单编号：" + code(take) }
        assertEquals("维修项目：空调维修", d.serverProjectLab.text.toString())
        assertEquals("广东省深圳市南山区科技园1号", d.addressLab.text.toString())
        assertEquals("2030-01-02 09:00-12:00", d.bookingTimeLab.text.toString())
        assertEquals("空调不制冷", d.userDescription.text.toString())
        assertEquals(listOf("空调维修", "待接单"), texts(d.tagBgView))
        // isShown is false also for a view inside a hidden parent, so one line checks that no
        // serve, chat or repair part appears.
        assertFalse(d.serverSuccessBtn.isShown || d.chatImageView.isShown || d.repairBgView.isShown)
        click(d.userPicOne)
        assertStarted(PhotoViewActivity::class.java, "photo" to pic)
        click(d.takeOrderBtn)
        // The row's position travels as the string "0", next to the order id.
        assertStarted(ConfirmOrderActivity::class.java, "orderId" to take, "serverListItemIndex" to "0")

        // To serve: chat, success and failure.
        click(tabs(main).getChildAt(1))
        click(row(orders, 1, 1, 0).findViewById(R.id.wait_server))
        d = open(assertStarted(OrderDetailActivity::class.java))
        waitFor { d.chatImageView.isShown }
        assertEquals(listOf("空调维修", "待师傅上门服务"), texts(d.tagBgView))
        assertFalse(d.takeOrderBtn.isShown || d.repairBgView.isShown)
        click(d.chatImageView)
        assertStarted(ChatDetailActivity::class.java, "memberID" to "101")
        click(d.serverSuccessBtn)
        assertStarted(ServerSuccessActivity::class.java, "orderId" to serve)
        click(d.serverFailBtn)
        assertStarted(ServerFailActivity::class.java, "orderId" to serve)

        // Finished: the deal log, the parts and the warranty; no buttons.
        click(tabs(main).getChildAt(2))
        click(row(orders, 2, 1, 0).findViewById(R.id.server_finish))
        d = open(assertStarted(OrderDetailActivity::class.java, "orderId" to done))
        // The repair total is the last value to arrive, so the other deal fields can be read right
        // after it.
        waitFor { d.repairTotal.text.toString() == "120.00" }
        assertEquals("工号：" + Backend.server.technician(mobile)!!.id, d.gongHaoLab.text.toString())
        assertEquals("单号：" + code(done), d.danHaoLab.text.toString())
        assertEquals("换电容", d.remark.text.toString())
        assertEquals("2024-05-01", d.chooseServerOverTimeBtn.text.toString())
        assertEquals("2024-07-30", d.chooseRepairTimeBtn.text.toString())
        assertTrue(texts(d.deviceBgView).containsAll(listOf("电容", "35uF", "1", "40")))
        assertEquals(listOf("空调维修", "服务完毕", "保修期押金已没收"), texts(d.tagBgView))
        // A finished order shows no bottom buttons and, without the appeal flags, neither block.
        assertFalse(d.bottomBgView.isShown || d.shenSuBgView.isShown || d.baoXiuBgView.isShown)
        click(d.picOldOne)
        assertStarted(PhotoViewActivity::class.java, "photo" to oldPic)

        // Appeal and warranty claim: their blocks.
        click(tabs(main).getChildAt(3))
        click(row(orders, 3, 1, 0).findViewById(R.id.server_fail))
        d = open(assertStarted(OrderDetailActivity::class.java, "orderId" to appeal))
        waitFor { d.shenSuBgView.isShown }
        assertEquals("师傅迟到", d.shenSuReasonLab.text.toString())
        assertEquals("申诉结果：已退款", d.shenSuResLab.text.toString())
        assertTrue(d.baoXiuBgView.isShown)
        assertEquals("又坏了", d.baoXiuReasonLab.text.toString())
        assertFalse(d.baoXiuResLab.isShown || d.bottomBgView.isShown)
        assertEquals(listOf("空调维修", "服务完毕", "保修中", "客户申诉中"), texts(d.tagBgView))
        click(d.shenSuOne)
        assertStarted(PhotoViewActivity::class.java, "photo" to pic)
    }

    @Test
    fun navigationOffersTheInstalledMapAppsAndTheWeb() {
        val mobile = loggedInTechnician()
        // The address holds # and &, which must come back intact as URI query values; the
        // coordinates are given as strings.
        addOrder(mobile, 4, "sjr_address" to "科技园1号#2栋&3单元", "sjr_latitude" to "22.54", "sjr_longitude" to "113.95")
        val (main, orders) = startOnOrdersTab()
        click(tabs(main).getChildAt(1))
        allStarted()

        // The list row's chooser (NavAlertSetup): Gaode opens only when installed, else a toast says so.
        click(row(orders, 1, 1, 0).findViewById(R.id.rl_location_wait_server))
        clickText(dialog(), "高德")
        // With no map app installed the tap shows a toast and starts nothing.
        assertEquals("还没安装高德地图", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), allStarted())
        install("com.autonavi.minimap")
        clickText(dialog(), "高德")
        started().let {
            assertEquals("androidamap", it.data!!.scheme)
            // The list row's chooser sends dlat, dlon and dname, while the detail's chooser below
            // sends lat, lon and poiname.
            assertEquals("22.54", it.data!!.getQueryParameter("dlat"))
            assertEquals("113.95", it.data!!.getQueryParameter("dlon"))
            assertEquals("科技园1号#2栋&3单元", it.data!!.getQueryParameter("dname"))
        }
        // Dismissed so that the next dialog() call returns the detail's chooser.
        dialog().dismiss()

        // The detail's address row: installed apps open, the others ask to be installed, web navigation always.
        click(row(orders, 1, 1, 0).findViewById(R.id.wait_server))
        val d = open<OrderDetailActivity>(started())
        waitFor { d.addressRightArrow.isShown }
        click(d.addressBtn)
        val choice = dialog()
        assertTrue(texts(choice.window!!.decorView).containsAll(listOf("高德地图", "百度地图", "腾讯地图", "网页版导航", "取消")))
        clickText(choice, "百度地图")
        assertEquals("请先下载百度地图", ShadowToast.getTextOfLatestToast())
        clickText(choice, "腾讯地图")
        assertEquals("请先下载腾讯地图", ShadowToast.getTextOfLatestToast())
        // The two missing apps give their toasts and start nothing.
        assertEquals(listOf<String>(), allStarted())
        clickText(choice, "高德地图")
        started().let {
            assertEquals("androidamap", it.data!!.scheme)
            assertEquals("科技园1号#2栋&3单元", it.data!!.getQueryParameter("poiname"))
            assertEquals("22.54", it.data!!.getQueryParameter("lat"))
            assertEquals("113.95", it.data!!.getQueryParameter("lon"))
        }
        install("com.baidu.BaiduMap")
        clickText(choice, "百度地图")
        started().let {
            assertEquals("baidumap", it.data!!.scheme)
            // The destination holds latitude before longitude.
            assertTrue(it.data!!.getQueryParameter("destination")!!.contains("latlng:22.54,113.95"))
        }
        clickText(choice, "网页版导航")
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https", it.data!!.scheme)
            // The web link's "to" begins with longitude, then latitude, the reverse of the app
            // intents.
            assertTrue(it.data!!.getQueryParameter("to")!!.startsWith("113.95,22.54,"))
        }
        // Cancel is the negative button and closes the chooser.
        click((choice as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE))
        assertFalse(choice.isShowing)
    }

    private fun install(pkg: String) {
        val app = RuntimeEnvironment.getApplication()
        // The ApplicationInfo carries the same package name so package lookups find the entry.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }
}
