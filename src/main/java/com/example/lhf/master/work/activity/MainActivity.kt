/*
 * Hosts the app's main screen: a bottom tab bar over three fragments (home, service orders, mine),
 * plus periodic background chores. onCreate restores the saved tab index, builds the tabs and
 * shows that tab's fragment. It then registers a local receiver that switches tabs on
 * "showRootPage" broadcasts, starts a ten-second countdown that repeatedly checks and uploads the
 * device location, and schedules a one-off version check three seconds later. The fragments live
 * in fields and are hidden or shown rather than replaced, so switchFragment and hideFragments
 * share them. onDestroy undoes the receiver registration and the countdown that onCreate set up.
 */
package com.example.lhf.master.work.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.showToast
import com.example.lhf.master.work.appConfig.AppLoginManager
import com.example.lhf.master.work.appConfig.AppManager
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.base.BaseActivity
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.bean.TabEntity
import com.example.lhf.master.work.fragment.HomeFragment
import com.example.lhf.master.work.fragment.MineFragment
import com.example.lhf.master.work.fragment.ServerOrderFragment
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.utils.LocationUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class MainActivity: BaseNormalActivity() {
    /**
     * Current tab position, 0 to 2; switchFragment updates it, and it is the only value written to
     * the saved state.
     */
    private var mIndex: Int = 0
    /**
     * Each fragment field stays null until its tab is first selected, then is reused by show and
     * hide.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mServerOrderFragment: ServerOrderFragment? = null
    private var mMineFragment: MineFragment? = null
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows the toast.
     */
    private var mExitTime: Long = 0

    /**
     * These three are set in onCreate and force-unwrapped in onDestroy, so onDestroy depends on
     * onCreate having run to that point.
     */
    private var rootPageIntentFilter: IntentFilter? = null

    private var rootPageLocalReceiver: RootPageLocalReceiver? = null

    private var rootPageLocalBroadcastManager: LocalBroadcastManager? = null

    /**
     * mTitles, mIconUnSelectIds and mIconSelectIds are parallel by index and walked by
     * mTitles.indices, so they must keep the same length and order; index i is also the position
     * switchFragment receives.
     */
    private val mTitles = arrayOf("首页", "服务订单", "我的")
    private val mIconUnSelectIds = intArrayOf(R.mipmap.ic_home_normal, R.mipmap.ic_discovery_normal, R.mipmap.ic_mine_normal)
    private val mIconSelectIds = intArrayOf(R.mipmap.ic_home_selected, R.mipmap.ic_discovery_selected, R.mipmap.ic_mine_selected)
    private val mTabEntities = ArrayList<CustomTabEntity>()

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        // On a fresh start there is no bundle and mIndex stays 0, so the home tab opens.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initTab()


        // 根据saveInstanceState中保存的页面下标进行当前Fragment的初始化
        tab_layout.currentTab = mIndex
        switchFragment(mIndex)

        rootPageIntentFilter = IntentFilter()
        rootPageIntentFilter!!.addAction("showRootPage")
        rootPageLocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        rootPageLocalReceiver = RootPageLocalReceiver()
        // Only broadcasts with the action "showRootPage" sent through this LocalBroadcastManager
        // reach the receiver; it picks the tab from the EXTRA_TEXT extra.
        rootPageLocalBroadcastManager!!.registerReceiver(rootPageLocalReceiver!!, rootPageIntentFilter!!)

        timer()

        // Runs checkVersion once, 3000 ms after creation, on the handler of the thread that runs
        // onCreate.
        Handler().postDelayed({checkVersion()},3000)


    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkVersion() {
        // Sends action=version_info and isandroid=true; the subscription is disposed at DESTROY,
        // and failures are ignored.
        val map = HashMap<String,String>()
        map["action"] = "version_info"
        map["isandroid"] = "true"
        RetrofitManager.instance.service.version_info(map)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                override fun success(data: String) {
                    val jsonObject = JSON.parseObject(data)
                    Log.i("aaaaaaaaa",jsonObject.toString())
                    if (jsonObject.getString("code").toString() == "0"){
                        val str = jsonObject.getJSONObject("data").getString("version")
                        // The versions are compared as doubles, e.g. server "1.3" against
                        // installed "1.2" gives 1.3 > 1.2, so the dialog appears; equal or lower
                        // values do nothing.
                        if (str.toDouble() > version.toDouble()){
                            showNewVersion()
                        }
                    }
                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {

                }
            })
    }


   @RequiresApi(Build.VERSION_CODES.M)
    fun showNewVersion(){
        // Picks the activity that hosts the dialog: the top of AppManager's stack when the login
        // stack is empty, otherwise the top of the login stack.
        var loginActivityStack = AppLoginManager().appManager.activityStack
        var mActivity:BaseActivity
        if (loginActivityStack!!.isEmpty()){
            mActivity = AppManager().appManager.currentActivity()
        }else{
            mActivity = AppLoginManager().appManager.currentActivity()
        }


        mActivity.alert(Appcompat,"是否下载？","发现新版本"){
            negativeButton("取消") {  }
            // Confirming sends the download address to openBrowser; cancelling just closes the
            // dialog.
            positiveButton("确定") { openBrowser(MyApplication.context, "https://app.example/download")}
        }.show()

    }

    /**
     * Builds a VIEW intent for the url; if some activity can handle it, a chooser is started from
     * this activity, otherwise a toast asks the user to install a browser.
     */
    fun openBrowser(context: Context, url: String) {
        val viewIntent = Intent()
        viewIntent.action = "android.intent.action.VIEW"
        viewIntent.data = Uri.parse(url)
        if (viewIntent.resolveActivity(context.packageManager) != null) {
            val componentName = viewIntent.resolveActivity(context.packageManager)
            Log.i("aaaaaaaa", "componentName = " + componentName.className)
            startActivity(Intent.createChooser(viewIntent, "请选择浏览器"))
        } else {
            Toast.makeText(context.applicationContext, "请下载浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the versionName of the app's own package; if the package lookup throws
     * NameNotFoundException, it returns "0", which checkVersion reads as 0.0.
     */
    val version: String
        get() {
            // 包管理操作管理类
            val pm = MyApplication.context.packageManager
            // 获取包名
            val packageName = MyApplication.context.packageName
            var name = "0"
            try {
                // 获取包信息，flags 为 0 表示获取基本信息
                val packageInfo = pm.getPackageInfo(packageName, 0)
                // 获取版本号
                val versionCode = packageInfo.versionCode
                // 获取版本名字
                val versionName = packageInfo.versionName
                Log.i("abcde", "版本号为:" + versionCode)
                Log.i("abcde", "版本名为:" + versionName)
                name = versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return name
        }

    var mSubscription: Subscription? = null
    private var locationAlert: AlertDialog? = null
    private fun timer() {
        // interval emits 0..9 one second apart and take stops after ten items; the two maps turn t
        // into 10 - t, so values run 10 down to 1. onNext ignores them, so the flow acts as a
        // ten-second delay before onComplete.
        val TIME = 10L//共10秒
        Flowable.interval(0, 1, TimeUnit.SECONDS)
            .onBackpressureBuffer()
            .take(TIME)
            .map{time -> -time}
            .map{ time -> TIME + time }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Long?> {
                override fun onSubscribe(s: Subscription?) {
                    mSubscription = s
                    // Requests unbounded demand so the interval is never held back by
                    // backpressure.
                    mSubscription?.request(Long.MAX_VALUE)
                }

                override fun onNext(secondsLeft: Long?) {}
                override fun onComplete() {
                    if (mSubscription != null) {
                        mSubscription?.cancel()
                    }
                    // The location check runs only when checkLocationPermission returns true;
                    // otherwise this round is skipped, but the timer still restarts below.
                    if (checkLocationPermission()) {
                        checkLocation()
                    }
                    // The timer restarts itself on every completion, so the location check repeats
                    // roughly every ten seconds until onDestroy cancels the chain.
                    timer()
                }

                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }
            })
    }

    /**
     * With location services off, this shows a prompt that can open system settings. With them on,
     * it reads a "lng,lat" string; e.g. "116.4,39.9" gives longitude 116.4 and latitude 39.9. It
     * stores and uploads that only when the string is non-empty and the user is logged in.
     */
    private fun checkLocation() {
        if (!LocationUtils.isOpen(this)) {
            // One prompt at a time: the next round does not stack another while it is showing.
            if (locationAlert?.isShowing == true) return
            locationAlert = alert("当前应用需要打开定位功能。\n\n请点击\"设置\"-\"定位服务\"-打开定位功能。", "提示") {
                positiveButton("取消") {}
                negativeButton("去设置") {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // Request code 100 is what onActivityResult matches to re-run this check on
                    // return.
                    startActivityForResult(intent, 100)
                }
            }.show()
        } else {
            val locationStr: String = LocationUtils.getLngAndLat(this)
            Log.i("ccccccc", locationStr)
            if (locationStr != "" && UserInfo.sharedUserInfo().isLogin) {
                val longitude = locationStr.split(",")[0]
                val latitude = locationStr.split(",")[1]
                Log.i("ccccccc111", locationStr.split(",")[0])
                Log.i("ccccccc222", locationStr.split(",")[1])
                // The coordinates are saved into the user info and persisted before the upload
                // starts.
                UserInfo.sharedUserInfo().user_latitude = latitude
                UserInfo.sharedUserInfo().user_longitude = longitude
                UserInfo.sharedUserInfo().saveUserInfo()
                uploadAddress(longitude, latitude)
            }
        }
    }

    /**
     * Sends action=update_location with both coordinates; the response is parsed and logged, a
     * failure is ignored, and the call is disposed at DESTROY.
     */
    private fun uploadAddress(longitude: String, latitude: String) {
        val map = HashMap<String,String>()
        map["action"] = "update_location"
        map["latitude"] = latitude
        map["longitude"] = longitude
        RetrofitManager.instance.service.update_location(map)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(this) {
                @SuppressLint("SetTextI18n")
                override fun success(data: String) {
                    val jsonObject = JSON.parseObject(data)
                    Log.i("aaaaaaaaa",jsonObject.toString())
                    if (jsonObject.getString("code").toString() == "0"){

                    }
                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {

                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from location settings re-runs checkLocation, so a newly enabled service is
        // used at once, or the prompt shows again if it is still off.
        if (requestCode == 100) {
            checkLocation()
        } else {
            val locationStr: String = LocationUtils.getLngAndLat(this)
            Log.i("ccccccc111", locationStr)
        }
    }

    /**
     * Builds one TabEntity per title with its selected and unselected icons, then routes tab
     * selection to switchFragment; reselecting a tab does nothing.
     */
    private fun initTab() {
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }
        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                switchFragment(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    /**
     * Hides every fragment created so far, then shows the target or creates it. E.g. the first tap
     * on tab 1 creates ServerOrderFragment with title "服务订单" and adds it under tag "serverOrder";
     * later taps only show it.
     */
    fun switchFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (position) {
            0 -> {
                if (mHomeFragment == null || transaction.show(mHomeFragment!!) == null) {
                    mHomeFragment = HomeFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mHomeFragment!!, "home")
                }
            }
            1 -> {
                if (mServerOrderFragment == null || transaction.show(mServerOrderFragment!!) == null) {
                    mServerOrderFragment = ServerOrderFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mServerOrderFragment!!, "serverOrder")
                }
            }
            2 -> {
                if (mMineFragment == null || transaction.show(mMineFragment!!) == null) {
                    mMineFragment = MineFragment.getInstance(mTitles[position])
                    transaction.add(R.id.fl_container, mMineFragment!!, "mine")
                }
            }
        }
        mIndex = position
        tab_layout.currentTab = mIndex
        // commitAllowingStateLoss lets the switch go through even after state has been saved, e.g.
        // when the receiver's delayed post runs late.
        transaction.commitAllowingStateLoss()
        // The bottom layout rl_main_bottom is hidden on the home tab and shown on the other two.
        if (mIndex == 0) {
            rl_main_bottom.visibility = View.GONE
        } else {
            rl_main_bottom.visibility = View.VISIBLE
        }

    }

    /**
     * Adds a hide for each fragment already created; null fields are skipped, so this is safe
     * before any tab has been opened.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment!!)
        }

        if (mServerOrderFragment != null) {
            transaction.hide(mServerOrderFragment!!)
        }

        if (mMineFragment != null) {
            transaction.hide(mMineFragment!!)
        }
    }

    override fun onDestroy() {
        // A cancelled chain gets no onComplete, so no location check runs after the screen is gone.
        mSubscription?.cancel()
        // Pairs with the registration in onCreate, using the same manager and receiver instances.
        rootPageLocalBroadcastManager!!.unregisterReceiver(rootPageLocalReceiver!!)
        super.onDestroy()
    }

    /**
     * 重写此方法，去掉保存Fragment状态，只保存当前页面下标
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Since super is not called, no fragment state comes back on recreation; the fields start
        // null and switchFragment builds fresh fragments for the restored index.
        if (tab_layout != null) {
            outState.putInt("currTabIndex", mIndex)
        }
    }

    /**
     * A second back press within 2000 ms finishes the activity. E.g. a press at 5000 ms stores
     * that time; a press at 6500 ms gives 1500 ≤ 2000 and exits, while one at 7500 ms gives 2500,
     * shows the toast again and resets the time. Back is always consumed, and other keys go to
     * super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast("再按一次退出程序")

            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * After a 100 ms delay, maps EXTRA_TEXT "showHome", "showServerOrder" and "showUser" to tabs
     * 0, 1 and 2. A missing extra becomes the text "null" and matches none, so nothing changes.
     * Being an inner class, it calls this activity's switchFragment.
     */
    inner class RootPageLocalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Handler().postDelayed({
                if (intent.getStringExtra(Intent.EXTRA_TEXT).toString() == "showHome") {
                    switchFragment(0)
                }
                else if (intent.getStringExtra(Intent.EXTRA_TEXT).toString() == "showServerOrder") {
                    switchFragment(1)
                }
                else if (intent.getStringExtra(Intent.EXTRA_TEXT).toString() == "showUser") {
                    switchFragment(2)
                }
            }, 100)

        }
    }

}
