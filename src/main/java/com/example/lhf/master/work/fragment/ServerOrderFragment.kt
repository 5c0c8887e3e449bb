/*
 * Hosts four order-list pages under a tab strip and keeps each tab label showing a per-state
 * reminder count from the server. initView builds one FragmentOrderGroup per fixed title, links
 * the ViewPager and the CommonTabLayout in both directions, and registers two local broadcast
 * receivers. refresh fetches the counts and replaces the tab labels, adding "(n)" wherever a count
 * is nonzero. Selecting a page either starts the child's first load or reattaches an adapter built
 * from the child's cached rows. Broadcasts can switch the visible page or remove one row from the
 * first or second list, and onDestroyView unregisters both receivers.
 */
package com.example.lhf.master.work.fragment

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.R
import com.example.lhf.master.work.base.BaseFragment
import com.example.lhf.master.work.bean.TabEntity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class ServerOrderFragment : BaseFragment() {
    private var mTitle: String? = null
    /**
     * Holds one child per entry of mTitles, in the same order and filled in initView.
     * RemoverItemsLocalReceiver uses indices 0 and 1 directly, so that order must be kept.
     */
    internal val mFragments: java.util.ArrayList<FragmentOrderGroup> = ArrayList()

    private var mTabLayout: CommonTabLayout? = null
    /**
     * These are the base titles without counts. They serve as pager titles and as each child's
     * order_state, so the "(n)" suffixes that refresh adds never reach them.
     */
    private val mTitles = arrayOf("待接单", "待服务", "服务完毕", "申诉/售后/失败")
    /**
     * Initial tab data. refresh builds its own local list and never changes this one.
     */
    private var mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
    internal var mViewPager: ViewPager? = null


    /**
     * Kept in fields so onDestroyView can unregister the same receiver instance from the same
     * manager.
     */
    private var showIndexLocalReceiver: ShowIndexLocalReceiver? = null
    private var showIndexLocalBroadcastManager: LocalBroadcastManager? = null
    private var showIndexIntentFilter: IntentFilter? = null

    private var removerItemsLocalReceiver: RemoverItemsLocalReceiver? = null
    private var removerItemsLocalBroadcastManager: LocalBroadcastManager? = null
    private var removerItemsIntentFilter: IntentFilter? = null


    override//配置id
    fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    /**
     * 懒加载时刷新订单提醒数量
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun lazyLoad() {
        // Loads the reminder counts the first time the fragment is lazily shown.
        refresh()
    }
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the counts are re-fetched whenever the user returns to this
        // screen.
        refresh()
    }
    @RequiresApi(Build.VERSION_CODES.M)
    internal fun refresh() {
        val map = HashMap<String, String>()
        map["action"] = "my_fuwu_order_tixing"

        // bindUntilEvent disposes the request when the fragment reaches DESTROY, so neither
        // callback runs after that point.
        RetrofitManager.instance.service.my_fuwu_order_tixing(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, FragmentEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this.context!!) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        // Stops the pull-to-refresh spinner on failure, just as success does, so
                        // the spinner ends whatever the outcome.
                        this@ServerOrderFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                        Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }

                    @RequiresApi(Build.VERSION_CODES.M)
                    override fun success(data: String) {
                        this@ServerOrderFragment.view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                        val result = JSON.parseObject(data)
                        // Only code "0" updates the labels. Any other code leaves the tabs as they
                        // were, but the spinner has already been stopped.
                        if (result.getString("code").toString() == "0") {
                            var waitTakeOrderStr = "待接单"
                            // fastjson's getIntValue gives 0 for a missing key, so a missing count
                            // shows as a plain title. For example, tixing_num_1 = 3 turns the
                            // first label into the first title plus "(3)", while 0 leaves it
                            // unchanged.
                            if (result.getJSONObject("data").getIntValue("tixing_num_1") != 0) {
                                waitTakeOrderStr += "(" + result.getJSONObject("data").getIntValue("tixing_num_1").toString() + ")"
                            }
                            var waitServerStr = "待服务"
                            if (result.getJSONObject("data").getIntValue("tixing_num_2") != 0) {
                                waitServerStr += "(" + result.getJSONObject("data").getIntValue("tixing_num_2").toString() + ")"
                            }
                            var serverOverStr = "服务完毕"
                            if (result.getJSONObject("data").getIntValue("tixing_num_3") != 0) {
                                serverOverStr += "(" + result.getJSONObject("data").getIntValue("tixing_num_3").toString() + ")"
                            }
                            var failStr = "申诉/售后/失败"
                            if (result.getJSONObject("data").getIntValue("tixing_num_4") != 0) {
                                failStr += "(" + result.getJSONObject("data").getIntValue("tixing_num_4").toString() + ")"
                            }
                            // These locals shadow the fields of the same names, so pager titles
                            // and children's order_state keep the base text.
                            val mTabEntities = ArrayList<CustomTabEntity>()
                            val mTitles = arrayOf(waitTakeOrderStr, waitServerStr, serverOverStr, failStr)
                            for (i in mTitles.indices) {
                                mTabEntities.add(TabEntity(mTitles[i], 0, 0))
                            }
                            // setTabData swaps all four labels at once. The tab positions stay the
                            // same, so the ViewPager mapping still holds.
                            mTabLayout!!.setTabData(mTabEntities)
                        }
                    }
                })
    }
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.M)
    override//初始化view
    fun initView() {
        showIndexIntentFilter = IntentFilter()
        showIndexIntentFilter!!.addAction("showIndex")
        showIndexLocalBroadcastManager = LocalBroadcastManager.getInstance(this.context!!)
        showIndexLocalReceiver = ShowIndexLocalReceiver()
        showIndexLocalBroadcastManager!!.registerReceiver(showIndexLocalReceiver!!, showIndexIntentFilter!!)
        // mFragments must be filled before the adapter is set below, because getCount and getItem
        // read it.
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], 0, 0))
            mFragments.add(FragmentOrderGroup().getInstance(mTitles[i]))
        }
        // The pager and the tab layout are looked up in the hosting activity's views, not in this
        // fragment's own view.
        mViewPager = activity!!.findViewById<ViewPager>(R.id.vp_order)
        mViewPager!!.adapter = MyPagerAdapter(fragmentManager!!)
        mTabLayout = activity!!.findViewById<View>(R.id.tabLayout) as CommonTabLayout
        mTabLayout!!.setTabData(mTabEntities)
        //切换按钮
        mTabLayout!!.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab-to-page sync. The page listener below handles page-to-tab, so either control
                // keeps the other in step.
                mViewPager!!.setCurrentItem(position)
            }

            override fun onTabReselect(position: Int) {}
        })
        //切换页面
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                mTabLayout!!.currentTab = position
                // A null dataArr means this child has not loaded yet: give it its state title,
                // then fetch. Otherwise, rebuild the adapter from the cached rows and attach it to
                // the child's RecyclerView.
                if (mFragments[position].dataArr == null) {
                    mFragments[position].order_state = mTitles[position];
                    mFragments[position].getOrderPrint()
                } else {
                    mFragments[position].orderAdapter = FragmentOrderGroup.SimpleAdapter(context!!, mFragments[position].dataArr!!,mFragments[position].order_state, mFragments[position]);
                    mFragments[position].view!!.findViewById<RecyclerView>(R.id.rv_order_list).adapter = mFragments[position].orderAdapter
                    mFragments[position].orderAdapter.notifyDataSetChanged()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        removerItemsIntentFilter = IntentFilter()
        removerItemsIntentFilter!!.addAction("removeServerListItem")
        removerItemsLocalBroadcastManager = LocalBroadcastManager.getInstance(this.context!!)
        removerItemsLocalReceiver = RemoverItemsLocalReceiver()
        removerItemsLocalBroadcastManager!!.registerReceiver(removerItemsLocalReceiver!!, removerItemsIntentFilter!!)
        // Fetches counts as soon as a new view is built, in addition to the calls from lazyLoad
        // and onResume.
        refresh()
    }

    // initView registers both receivers for each new view, so each view unregisters them again.
    override fun onDestroyView() {
        super.onDestroyView()
        showIndexLocalBroadcastManager!!.unregisterReceiver(showIndexLocalReceiver!!)
        removerItemsLocalBroadcastManager!!.unregisterReceiver(removerItemsLocalReceiver!!)
    }

    // 延迟刷新后切换到广播指定的页面
    inner class ShowIndexLocalReceiver : BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceive(context: Context, intent: Intent) {
            // Handler() uses the calling thread's looper, and LocalBroadcastManager delivers on
            // the main thread, so the delayed work runs there 100 ms later.
            Handler().postDelayed(Runnable {
                refresh()
                // EXTRA_TEXT carries the page index as text, so "2" selects the third page.
                // setCurrentItem then fires onPageSelected, which syncs the tab and loads or
                // reattaches that page's list.
                val index = intent.getStringExtra(Intent.EXTRA_TEXT).toString()
                mViewPager!!.setCurrentItem(index.toInt())
            }, 100)
        }
    }

    // 延迟刷新后从对应列表中移除广播指定位置的订单
    inner class RemoverItemsLocalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Handler().postDelayed(Runnable {
                refresh()
                // "index" is a row position in the target list. "item" picks the list:
                // "waitTakeOrder" is page 0 and "waitServer" is page 1. Any other value only
                // refreshes the counts. For example, index "0" with item "waitServer" removes the
                // first row of the second list.
                val index = intent.getStringExtra("index").toString().toInt();
                if (intent.getStringExtra("item").toString() == "waitTakeOrder") {
                    val dataArrArr = mFragments[0].dataArr!!
                    // dataArrArr is the child's own dataArr list, so the removal changes the
                    // child's cached rows. A new adapter is then attached to show them.
                    dataArrArr.removeAt(index)
                    mFragments[0].orderAdapter = FragmentOrderGroup.SimpleAdapter(mFragments[0].activity!!, dataArrArr,mFragments[0].order_state, mFragments[0]);
                    mFragments[0].view!!.findViewById<RecyclerView>(R.id.rv_order_list).adapter = mFragments[0].orderAdapter
                    mFragments[0].orderAdapter.notifyDataSetChanged()
                } else if (intent.getStringExtra("item").toString() == "waitServer") {
                    val dataArrArr = mFragments[1].dataArr!!
                    dataArrArr.removeAt(index)
                    mFragments[1].orderAdapter = FragmentOrderGroup.SimpleAdapter(mFragments[1].activity!!, dataArrArr,mFragments[1].order_state, mFragments[1]);
                    mFragments[1].view!!.findViewById<RecyclerView>(R.id.rv_order_list).adapter = mFragments[1].orderAdapter
                    mFragments[1].orderAdapter.notifyDataSetChanged()
                }
            }, 100)

        }
    }

    /**
     * Page count and pages come from mFragments, and titles come from the base mTitles, so both
     * arrays must stay the same length.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle and keeps the title only in the
         * mTitle field.
         */
        fun getInstance(title: String): ServerOrderFragment {
            val sf = ServerOrderFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }
}
