package com.example.lhf.master.work.mine

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.text
import com.example.lhf.master.work.started
import com.example.lhf.master.work.allStarted
import android.support.v4.view.ViewPager
import android.view.View
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.activity.mine.CashWithdrawalActivity
import com.example.lhf.master.work.activity.mine.MyWalletActivity
import com.example.lhf.master.work.fragment.FragmentWalletGroup
import com.example.lhf.master.work.waitFor
import com.flyco.tablayout.CommonTabLayout
import com.github.mikephil.charting.charts.PieChart
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubserver.Deposit
import stubserver.Frozen
import stubserver.Withdrawal

/** Issue 10, jobs 3 and 5: the wallet (MyWalletActivity with its FragmentWalletGroup pages) and the withdrawal. */
@RunWith(AppTestRunner::class)
class WalletTest {

    @Test
    fun walletShowsTheFundsAndTheFourLists() {
        val mobile = newTechnician(fund = "500")
        Backend.server.technician(mobile)!!.apply {
            frozen.add(Frozen("FW202406010007", "2024-06-01 10:00:00", "2099-06-01 10:00:00", 10000))
            deposits.add(Deposit("7", "南山区", "空调维修", "2024-06-02 09:00:00", 5000))
            withdrawals.add(Withdrawal("招商银行", "2024-06-03 09:00:00", 2000, "已到账"))
        }
        logIn(mobile)
        val wallet = openWallet()

        assertEquals("650.00", text(wallet.window.decorView, R.id.tv_total))
        assertEquals(listOf("可提现余额(500.0元)", "保修期押金(100.0元)", "接单押金(50.0元)"), slices(wallet))

        // Each page lists its action's records.
        assertEquals(listOf("平台充值", "+500.00"), row(wallet, 0, R.id.tv_zijin_title, R.id.tv_zijin_value))
        assertEquals(listOf("保修期押金", "冻结期限：2024-06-01 至 2099-06-01", "100.00", "订单编号：FW202406010007"),
                row(wallet, 1, R.id.tv_baoxiu_title, R.id.tv_baoxiu_detail, R.id.tv_baoxiu_value, R.id.tv_baoxiu_order))
        assertEquals(listOf("【南山区】空调维修", "接单时间：2024-06-02 09:00:00", "50.00"),
                row(wallet, 2, R.id.tv_jiedan_title, R.id.tv_jiedan_detail, R.id.tv_jiedan_value))
        assertEquals(listOf("招商银行", "申请时间：2024-06-03 09:00:00", "20.00", "已到账"),
                row(wallet, 3, R.id.tv_tixian_title, R.id.tv_tixian_detail, R.id.tv_tixian_value, R.id.tv_tixian_remark))

        // Pull to refresh reloads the page.
        Backend.server.addFund(mobile, "30", "平台奖励")
        refresh(wallet, 0)
        assertEquals(listOf("平台奖励", "+30.00"), row(wallet, 0, R.id.tv_zijin_title, R.id.tv_zijin_value))

        // With nothing in the wallet the pie has one slice.
        logIn(newTechnician())
        val empty = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        waitFor { slices(empty).isNotEmpty() }
        assertEquals("0.00", text(empty.window.decorView, R.id.tv_total))
        assertEquals(listOf("暂无任何数据"), slices(empty))
    }

    @Test
    fun withdrawalChecksItsFieldsAndIsSaved() {
        val mobile = newTechnician(fund = "500")
        Backend.server.technician(mobile)!!.apply {
            bankName = "招商银行"; bankAddress = "深圳南山支行"; bankOwnName = "王师傅"; bankCardNo = "6225880000000009"
        }
        logIn(mobile)
        val wallet = openWallet()
        click(wallet.window.decorView, R.id.rtv_cash_withdrawal)
        val intent = started(wallet)
        assertEquals(CashWithdrawalActivity::class.java.name, intent.component!!.className)
        val cash = Robolectric.buildActivity(CashWithdrawalActivity::class.java, intent).setup().get()

        // my_bank fills the form.
        waitFor { cash.cashWithdrawalMoneyLab.text.toString() == "可提现金额：￥500.00" }
        val fields = listOf(cash.bankName, cash.subBranch, cash.userName, cash.bankNumber, cash.cashWithdrawalTotal)
        assertEquals(listOf("招商银行", "深圳南山支行", "王师傅", "6225880000000009", ""), fields.map { it.text.toString() })
        assertEquals("提现申请提交后，1-3个工作日内到账", cash.remark.text.toString())

        // The five fields are checked in order.
        val values = listOf("招商银行", "深圳南山支行", "王师傅", "6225880000000009", "120.50")
        fields.forEach { it.setText(" ") }
        for ((i, toast) in listOf("请输入银行名称", "请输入所属支行", "请输入开户人名", "请输入银行卡号", "请输入提现金额").withIndex()) {
            cash.submit.performClick()
            idle()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            fields[i].setText(values[i])
        }

        // More than the available fund: the server refuses and the form stays.
        cash.cashWithdrawalTotal.setText("600")
        cash.submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提现金额不能大于可提现金额500.00元" }
        assertFalse(cash.isFinishing)

        cash.cashWithdrawalTotal.setText("120.50")
        cash.submit.performClick()
        waitFor { cash.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        Backend.server.technician(mobile)!!.let {
            assertEquals(37950L, it.fund)
            assertEquals(12050L, it.withdrawals.single().cents)
        }

        // Back in the wallet: the withdrawal is on the 提现 page and the fund flow shows the money taken.
        assertEquals(listOf("招商银行", "120.50", "审核中"), row(wallet, 3, R.id.tv_tixian_title, R.id.tv_tixian_value, R.id.tv_tixian_remark))
        refresh(wallet, 0)
        assertEquals(listOf("提现", "-120.50"), row(wallet, 0, R.id.tv_zijin_title, R.id.tv_zijin_value))
    }

    @Test
    fun walletPagesShowTheirRowsWhenBuiltAgain() {
        val mobile = newTechnician(fund = "500")
        Backend.server.technician(mobile)!!.apply {
            frozen.add(Frozen("FW202406010007", "2024-06-01 10:00:00", "2099-06-01 10:00:00", 10000))
            repeat(10) { withdrawals.add(Withdrawal("建设银行", "2024-06-02 09:00:00", 1000, "")) }
            repeat(10) { withdrawals.add(Withdrawal("招商银行", "2024-06-03 09:00:00", 2000, "已到账")) }
        }
        logIn(mobile)
        val controller = Robolectric.buildActivity(MyWalletActivity::class.java).setup()
        var wallet = controller.get()

        // A page whose view is built again (as the pager detaches and attaches it) shows the list it holds.
        assertEquals(listOf("平台充值"), row(wallet, 0, R.id.tv_zijin_title))
        val fm = wallet.supportFragmentManager
        page(wallet, 0).let { fm.beginTransaction().detach(it).commitNow(); fm.beginTransaction().attach(it).commitNow() }
        assertEquals(listOf("平台充值"), row(wallet, 0, R.id.tv_zijin_title))

        // A withdrawal without a remark shows none, whichever row its recycled view showed before.
        assertEquals(listOf("招商银行", "已到账"), row(wallet, 3, R.id.tv_tixian_title, R.id.tv_tixian_remark))
        // Scrolled to the end again until it holds: the tab and the new page each ask for the list, and a later reply resets it.
        val list = page(wallet, 3).rv_order_list
        var rows = listOf<View>()
        waitFor {
            list.scrollBy(0, 10000)
            rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { text(it, R.id.tv_tixian_title) == "建设银行" }
            rows.isNotEmpty()
        }
        assertEquals(setOf(""), rows.map { text(it, R.id.tv_tixian_remark) }.toSet())

        // Re-created (turned) on the first tab: the restored pages keep their titles and lists, and the tabs reach them.
        page(wallet, 0)
        wallet = controller.recreate().get()
        assertEquals(listOf("平台充值"), row(wallet, 0, R.id.tv_zijin_title))
        assertEquals(listOf("订单编号：FW202406010007"), row(wallet, 1, R.id.tv_baoxiu_order))
    }

    /** From the app's start: the mine tab's wallet item opens MyWalletActivity. */
    private fun openWallet(): MyWalletActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mine = showMineTab(main)
        waitFor { text(mine.view!!, R.id.tv_user_work_num) != "请登录账号" }
        allStarted(main)
        click(mine.view!!, R.id.rl_user_wallet)
        val intent = started(main)
        assertEquals(MyWalletActivity::class.java.name, intent.component!!.className)
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java, intent).setup().get()
        waitFor { slices(wallet).isNotEmpty() }
        return wallet
    }

    private fun slices(w: MyWalletActivity): List<String> =
            w.findViewById<PieChart>(R.id.chart1).getData()?.dataSet?.entries?.map { it.label }.orEmpty()

    /** The page at [index] (chosen through the tab bar); its list once it has arrived. */
    private fun page(w: MyWalletActivity, index: Int): FragmentWalletGroup {
        val tabs = w.findViewById<CommonTabLayout>(R.id.tabLayout)
        if (w.findViewById<ViewPager>(R.id.vp_order).currentItem != index) tabs.getChildAt(index).performClick()
        idle(50)
        val title = arrayOf("资金流水", "保修期押金", "接单押金", "提现")[index]
        return w.supportFragmentManager.fragments.filterIsInstance<FragmentWalletGroup>().single { it.order_state == title }
    }

    /** The texts of the first row of page [index]. */
    private fun row(w: MyWalletActivity, index: Int, vararg ids: Int): List<String> {
        val p = page(w, index)
        waitFor { p.dataArr != null && p.rv_order_list.adapter != null }
        idle(50)
        val first: View = p.rv_order_list.findViewHolderForAdapterPosition(0)!!.itemView
        return ids.map { text(first, it) }
    }

    private fun refresh(w: MyWalletActivity, index: Int) {
        val p = page(w, index)
        val old = p.dataArr
        p.view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        waitFor { p.dataArr !== old }
        assertFalse(p.mRefreshLayout.isRefreshing)
    }
}
