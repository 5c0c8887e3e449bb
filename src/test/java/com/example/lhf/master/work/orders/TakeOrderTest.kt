package com.example.lhf.master.work.orders

import com.example.lhf.master.work.idle
import com.example.lhf.master.work.findText
import android.os.Bundle
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.ServerOrder.ConfirmOrderActivity
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.TakeOrderSuccessActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.waitFor
import com.example.lhf.master.work.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Issue 9, job 4: taking an order (ConfirmOrderActivity), the WeChat Pay result and TakeOrderSuccessActivity. */
@RunWith(AppTestRunner::class)
class TakeOrderTest {

    @Test
    fun takingAnOrderNeedsTheAgreementsAndMakesItToServe() {
        val mobile = loggedInTechnician("1000")
        val tooDear = addOrder(mobile, 3, "shifu_jiedan_yajin" to "2000")
        val order = addOrder(mobile, 3, "shifu_jiedan_yajin" to "50", "shifu_jiedan_baoxian" to "5")
        val (main, orders) = startOnOrdersTab()

        // The server refuses what the fund cannot pay: its message, and the order stays to take.
        click(row(orders, 0, 2, 1).findViewById(R.id.rtv_take_order_wait_take_order))
        val dearScreen = Robolectric.buildActivity(ConfirmOrderActivity::class.java,
                assertStarted(ConfirmOrderActivity::class.java, "orderId" to tooDear, "serverListItemIndex" to "1")).setup()
        val dear = dearScreen.get()
        waitFor { dear.orderNumLab.text.toString() == "订单编号：" + code(tooDear) }
        click(dear.submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "可提现余额不足，接单需支付2205.00元" }
        assertEquals(3, Backend.server.order(tooDear)!!.status)
        assertFalse(dear.isFinishing)

        // WeChat's answer to a payment comes through WXPayEntryActivity: a cancelled payment leaves the order to take.
        ShadowToast.reset()
        val wx = open<WXPayEntryActivity>(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL))
        assertTrue(wx.isFinishing)
        idle(150)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertFalse(dear.isFinishing)
        assertEquals(listOf<String>(), allStarted())

        // Closed, the screen no longer answers: a later payment opens no success screen for its order.
        dear.finish()
        dearScreen.pause().stop().destroy()
        open<WXPayEntryActivity>(weChatAnswers(BaseResp.ErrCode.ERR_OK))
        idle(150)
        assertEquals(listOf<String>(), allStarted())

        // The order, what taking it costs, the three agreements with their pages.
        click(row(orders, 0, 2, 0).findViewById(R.id.rtv_take_order_wait_take_order))
        val c = open<ConfirmOrderActivity>(assertStarted(ConfirmOrderActivity::class.java, "orderId" to order, "serverListItemIndex" to "0"))
        waitFor { c.orderNumLab.text.toString() == "订单编号：" + code(order) }
        assertEquals("维修项目：空调维修", c.serverProjectLab.text.toString())
        assertEquals("订单状态：待接单", c.orderStateLab.text.toString())
        assertEquals("广东省深圳市南山区科技园1号", c.addressLab.text.toString())
        assertEquals("接单需支付50元押金", c.totalTipLab.text.toString())
        assertEquals("购买施工安全保险（5元）", c.totalSafeTipLab.text.toString())
        assertEquals("入驻平台需支付200元保证金", c.totalRuZhuTipLab.text.toString())
        for ((link, page) in listOf(c.takeOrderProtocolDetail to ("随手帮平台接单协议" to 22),
                c.safeProtocolDetail to ("施工安全保险内容" to 23), c.ruZhuProtocolDetail to ("掌上师傅保证金协议" to 21))) {
            click(link)
            assertStarted(WebviewActivity::class.java, "title" to page.first, "url" to Constants.root_url + "app_sys_detail.aspx?id=" + page.second)
        }

        // A missing tick gets its toast (the tick toggles by its image and by its label).
        for ((tick, label, toast) in listOf(Triple(c.takeOrderProtocolImage, c.takeOrderProtocol, "请阅读并同意《随手帮平台接单协议》"),
                Triple(c.safeProtocolImage, c.safeProtocol, "请阅读并同意《施工安全保险内容》"),
                Triple(c.ruZhuProtocolImage, c.ruZhuProtocol, "请阅读并同意《掌上师傅保证金协议》"))) {
            assertTrue(tick.isSelected)
            click(tick)
            assertFalse(tick.isSelected)
            click(c.submit)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            click(label)
            assertTrue(tick.isSelected)
        }
        assertEquals(3, Backend.server.order(order)!!.status)

        // Taken: the order is to serve and paid for, its row leaves the list, TakeOrderSuccessActivity opens.
        click(c.submit)
        waitFor { c.isFinishing }
        assertEquals(4, Backend.server.order(order)!!.status)
        assertEquals(100_000L - 5_000 - 500 - 20_000, Backend.server.technician(mobile)!!.fund)
        val success = assertStarted(TakeOrderSuccessActivity::class.java, "orderId" to order)
        idle(150)
        assertTrue(texts(row(orders, 0, 1, 0)).contains("订单编号：" + code(tooDear)))
        waitFor { tabTitles(main).take(2) == listOf("待接单(1)", "待服务(1)") }

        // Its two buttons: the order's detail, or back to the home screen.
        var s = open<TakeOrderSuccessActivity>(success)
        click(findText(s.window.decorView, "查看订单详情")!!)
        assertStarted(OrderDetailActivity::class.java, "orderId" to order)
        assertTrue(s.isFinishing)
        s = open(success)
        click(findText(s.window.decorView, "返回首页")!!)
        assertTrue(s.isFinishing)
        assertFalse(main.isFinishing)
    }

    /** The intent WeChat starts when it answers a payment: made with the SDK's own sender, and marked with the
     *  token WeChat adds to its answers. */
    private fun weChatAnswers(errCode: Int): android.content.Intent {
        val app = RuntimeEnvironment.getApplication()
        allStarted()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            bundle = Bundle().also { PayResp().apply { this.errCode = errCode; prepayId = "wx-test" }.toBundle(it) }
        })
        return assertStarted(WXPayEntryActivity::class.java).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
    }
}
