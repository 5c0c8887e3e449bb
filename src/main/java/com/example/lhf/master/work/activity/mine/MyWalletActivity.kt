/*
 * Shows the user's wallet: a pie chart of fund totals and a swipeable, tabbed set of wallet pages,
 * one per title in mTitles. onCreate builds the page list and tab data in one loop, then wires the
 * tab bar and ViewPager so each follows the other. When a page is selected, it either loads that
 * page's data or reuses the data already cached in its fragment. refresh() requests the fund
 * summary and fills the total and the chart.
 */
package com.example.lhf.master.work.activity.mine

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.bean.TabEntity
import com.example.lhf.master.work.fragment.FragmentWalletGroup
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.util.ArrayList
import java.util.HashMap

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class MyWalletActivity : BaseNormalActivity() {

    /**
     * Assigned in onCreate after refresh() has started the request; the success callback draws
     * into it.
     */
    lateinit var chart:PieChart
    /**
     * Sets the tab order. Each title is also passed to its fragment's getInstance and copied into
     * order_state when that page is first selected.
     */
    private val mTitles = arrayOf("资金流水", "保修期押金", "接单押金", "提现")
    private var mViewPager: ViewPager? = null
    private var mTabLayout: CommonTabLayout? = null   //导航栏
    /**
     * Kept index-aligned with mTitles and mTabEntities; MyPagerAdapter serves pages from this
     * list.
     */
    private val mFragments = ArrayList<FragmentWalletGroup>()
    private val mTabEntities = ArrayList<CustomTabEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)

        mViewPager = findViewById<ViewPager>(R.id.vp_order)
        mTabLayout = findViewById<CommonTabLayout>(R.id.tabLayout)
        for (title in mTitles) {
            mTabEntities.add(TabEntity(title, 0, 0))
            // Fragments, tab entities and titles are built in one loop, so index N refers to the
            // same page in all three lists. The pager and tab listeners rely on this. After a
            // re-creation the page the pager restored (under its tag) is kept instead of a new one.
            mFragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_order}:${mFragments.size}") as FragmentWalletGroup? ?: FragmentWalletGroup().getInstance(title))
        }

        // The adapter is set only after mFragments is filled, because getCount reads the list
        // size.
        mViewPager!!.adapter = MyPagerAdapter(supportFragmentManager)

        //绑定导航栏
        mTabLayout!!.setTabData(mTabEntities)
        // A tapped tab moves the pager. The page listener below moves the tab back, which keeps
        // the two in step whichever one the user touches.
        mTabLayout!!.setOnTabSelectListener(object :OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                mViewPager!!.currentItem = position
            }

            override fun onTabReselect(position: Int) {}

        })

        mViewPager!!.addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                mTabLayout!!.currentTab = position
                // Load the page's data on first visit, otherwise rebuild the adapter from the cached data
                if (mFragments[position].dataArr == null) {
                    // order_state is set from the title before the load call, and the else branch
                    // later passes it to the rebuilt adapter.
                    mFragments[position].order_state = mTitles[position]
                    mFragments[position].getOrderPrint()
                } else {
                    // dataArr!! holds here because the branch is taken only when dataArr is
                    // non-null. A new adapter is built over the cached rows and attached to the
                    // fragment's list.
                    mFragments[position].orderAdapter = FragmentWalletGroup.SimpleAdapter(MyApplication.context, mFragments[position].dataArr!!,mFragments[position].order_state)
                    mFragments[position].rv_order_list.adapter = mFragments[position].orderAdapter
                    mFragments[position].orderAdapter.notifyDataSetChanged()
                }
            }


        })

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener { finish() }

        findViewById<RTextView>(R.id.rtv_cash_withdrawal).setOnClickListener() {
            startActivity<CashWithdrawalActivity>()
        }

        // The request is bound until DESTROY, so its callback is not delivered after the activity
        // is destroyed.
        refresh()

        chart= findViewById(R.id.chart1)
        chart.description.isEnabled = false

        // Zero hole and transparent-circle radii draw a full pie, not a ring.
        chart.setHoleRadius(0f)
        chart.setTransparentCircleRadius(0f)

        // With slice text off, labels appear only in the legend, marked by circles 4dp wide
        // converted to pixels.
        chart.setDrawSliceText(false)

        chart.legend.form = Legend.LegendForm.CIRCLE
        chart.legend.formSize = dip(4).toFloat()
    }

    /**
     * Sends action=fund_info. The response is handled only when its code is the string "0"; any
     * other code leaves the screen unchanged and shows no message.
     */
    private fun refresh(){
        val para = HashMap<String, String>()
        para["action"] = "fund_info"
        RetrofitManager.instance.service.fund_info(para).compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : RequestCallback<Any>(this){
            override fun success(data: String) {
                val jsonData = JSON.parseObject(data)
                if (jsonData.getString("code").toString() == "0"){
                    findViewById<TextView>(R.id.tv_total).text = jsonData.getJSONObject("data").getString("sum_fund").toString()
                    // When sum_fund is exactly 0.0, one placeholder slice of weight 1 is drawn in
                    // a single orange, so the chart still shows a full circle.
                    if (jsonData.getJSONObject("data").getDouble("sum_fund") == 0.0){
                        val entries = ArrayList<PieEntry>()
                        entries.add(PieEntry(1f, "暂无任何数据"))
                        val dataSet = PieDataSet(entries, "")
                        dataSet.sliceSpace = 3f
                        dataSet.selectionShift = 5f
                        val colors = ArrayList<Int>()
                        colors.add(Color.rgb(253, 168, 40))
                        dataSet.setColors(colors)
                        val data = PieData(dataSet)
                        data.setDrawValues(false)
                        chart.setData(data)
                        // Clearing highlights before invalidate() keeps an old selection from
                        // showing on the new data.
                        chart.highlightValues(null)
                        chart.invalidate()
                    } else {
                        val entries = ArrayList<PieEntry>()
                        // Each slice's size comes from the float value, and its legend label
                        // embeds the double amount. For example, a fund of 12.5 gives the label
                        // "可提现余额(12.5元)".
                        entries.add(PieEntry(jsonData.getJSONObject("data").getFloat("fund"), "可提现余额(${jsonData.getJSONObject("data").getDouble("fund")}元)"))
                        entries.add(PieEntry(jsonData.getJSONObject("data").getFloat("fund_dongjie"), "保修期押金(${jsonData.getJSONObject("data").getDouble("fund_dongjie")}元)"))
                        entries.add(PieEntry(jsonData.getJSONObject("data").getFloat("fund_fuwuyajin"), "接单押金(${jsonData.getJSONObject("data").getDouble("fund_fuwuyajin")}元)"))
                        val dataSet = PieDataSet(entries, "")
                        dataSet.sliceSpace = 3f
                        dataSet.selectionShift = 5f
                        val colors = ArrayList<Int>()
                        // Colours map to entries in order: orange for the withdrawable balance,
                        // green for the warranty deposit, red for the order deposit.
                        colors.add(Color.rgb(253, 168, 40))
                        colors.add(Color.rgb(47, 197, 113))
                        colors.add(Color.rgb(240, 74, 82))

                        dataSet.setColors(colors)
                        val data = PieData(dataSet)
                        data.setDrawValues(false)
                        chart.setData(data)
                        chart.highlightValues(null)
                        chart.invalidate()
                    }
                }
            }

            // Shows the error model's message as a short toast; the chart and total keep their
            // previous contents.
            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Returns prebuilt fragments instead of creating them in getItem. FragmentPagerAdapter tags
     * each page as "android:switcher:<pager id>:<position>", which matches the lookup in onCreate
     * that reuses restored pages.
     */
    inner private class MyPagerAdapter(fm: android.support.v4.app.FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): android.support.v4.app.Fragment {
            return mFragments[position]
        }
    }

}
