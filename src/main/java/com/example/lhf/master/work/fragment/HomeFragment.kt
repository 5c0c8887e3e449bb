/*
 * Shows a home dashboard whose counters, badges, order list and notice rows all come from one
 * index_info request in refresh(). That request runs on every resume, on pull-to-refresh and each
 * time the timer() chain completes. The take-order switch posts its state through
 * takeOrderSwitchChange(), and both that path and refresh() end in changeTakeOrderState(), which
 * recolours the panel from the switch. Other tiles open activities or send local broadcasts. The
 * nested SimpleAdapter renders the entOrderList array, draws its tags by hand and calls back into
 * the fragment for the phone permission check.
 */
package com.example.lhf.master.work.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatListActivity
import com.example.lhf.master.work.activity.ServerOrder.ConfirmOrderActivity
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.mine.MyWalletActivity
import com.example.lhf.master.work.activity.mine.SkillSettingActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.base.BaseFragment
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.kyleduo.switchbutton.SwitchButton
import com.ruffian.library.widget.RRelativeLayout
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class HomeFragment : BaseFragment() {
    private var mTitle: String? = null
    /**
     * Handle of the current timer() chain, set in onSubscribe; onPause, onDestroy and timer()
     * itself cancel through it, so at most one chain is live at a time.
     */
    var mSubscription: Subscription? = null
    lateinit var mRefreshLayout: SmartRefreshLayout
    var page: Int = 1
    /**
     * Assigned only inside a successful refresh(), which builds a new adapter for each response
     * instead of updating the old one.
     */
    lateinit var orderAdapter: HomeFragment.SimpleAdapter
    /**
     * Holds the entOrderList array from the latest successful refresh(); the adapter reads this
     * same array object.
     */
    var dataArr: JSONArray? = null
    lateinit var rv_order_list: RecyclerView
    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun lazyLoad() {
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
        // Starts the polling chain; onResume calls timer() again, and that call cancels this chain
        // first through mSubscription.
        timer()
        rv_order_list = view!!.findViewById<RecyclerView>(R.id.rv_order_list)
        rv_order_list.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        rv_order_list.itemAnimator = DefaultItemAnimator()
        mRefreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        // A pull runs the same request as polling; refresh() calls finishRefresh on both success
        // and failure, so the header spinner always stops.
        mRefreshLayout.setOnRefreshListener {
            refresh()
        }
        val sb_take_order = view!!.findViewById<SwitchButton>(R.id.sb_take_order)
        // The handler reads isChecked at click time and sends that state to the server; the panel
        // colour changes only after the server answers with code "0".
        sb_take_order.setOnClickListener{
            takeOrderSwitchChange()
        }
        val rl_pattern = view!!.findViewById<RelativeLayout>(R.id.rl_pattern)
        rl_pattern.setOnClickListener {
            startActivity<SkillSettingActivity>()
        }
        val rl_server_order = view!!.findViewById<RelativeLayout>(R.id.rl_server_order)
        rl_server_order.setOnClickListener {
            // The page name travels in EXTRA_TEXT of a local broadcast, which is delivered only to
            // receivers inside this app's process.
            val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
            val intent = Intent("showRootPage")
            intent.putExtra(Intent.EXTRA_TEXT,"showServerOrder")
            localBroadcastManager.sendBroadcast(intent)
        }
        val rl_user = view!!.findViewById<RelativeLayout>(R.id.rl_user)
        rl_user.setOnClickListener {
            val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
            val intent = Intent("showRootPage")
            intent.putExtra(Intent.EXTRA_TEXT,"showUser")
            localBroadcastManager.sendBroadcast(intent)
        }
        val rl_bill = view!!.findViewById<RelativeLayout>(R.id.rl_bill)
        rl_bill.setOnClickListener {
            startActivity<MyWalletActivity>()
        }
        val rl_take_order_number = view!!.findViewById<RelativeLayout>(R.id.rl_take_order_number)
        // Two broadcasts in order: first switch the root page to server orders, then select index
        // "1" on it. The second is sent 200 ms later, after MainActivity's 100 ms tab switch has
        // created ServerOrderFragment and its showIndex receiver.
        rl_take_order_number.setOnClickListener {
            val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
            val intent = Intent("showRootPage")
            intent.putExtra(Intent.EXTRA_TEXT,"showServerOrder")
            localBroadcastManager.sendBroadcast(intent)
            val indexIntent = Intent("showIndex")
            indexIntent.putExtra(Intent.EXTRA_TEXT,"1")
            Handler().postDelayed({ localBroadcastManager.sendBroadcast(indexIntent) }, 200)
        }
        val tv_price = view!!.findViewById<TextView>(R.id.tv_price)
        tv_price.setOnClickListener {
            // Opens the in-app web view on a page under Constants.root_url, with its title passed
            // as the "title" extra.
            startActivity<WebviewActivity>("title" to "价格表","url" to Constants.root_url + "app_fuwu_detail_list.aspx")
        }
        val rl_chat = view!!.findViewById<RelativeLayout>(R.id.rl_chat)
        rl_chat.setOnClickListener {
            // Chat opens only for a logged-in user; otherwise a toast asks the user to log in and
            // nothing else happens.
            if (UserInfo.sharedUserInfo().isLogin){
                startActivity<ChatListActivity>()
            }else{
                toast("请先登录")
            }
        }
    }
    /**
     * Sends the switch's checked state as the string "true" or "false" under isJieDan. If the
     * server answers with a code other than "0", no message appears and the panel keeps its old
     * colour; the next refresh() then sets the switch back to the server's value.
     */
    private fun takeOrderSwitchChange(){
        val mParams = HashMap<String, String>()
        mParams["action"] = "shifu_change_isjiedan"
        val sb_take_order = view!!.findViewById<SwitchButton>(R.id.sb_take_order)
        mParams["isJieDan"] = sb_take_order.isChecked().toString()
        // bindUntilEvent(DESTROY) disposes the request when the fragment is destroyed, so neither
        // callback runs against a view that is gone.
        RetrofitManager.instance.service.shifu_change_isjiedan(mParams).compose<Any>(NetworkScheduler.compose<Any>()).bindUntilEvent(this, FragmentEvent.DESTROY).subscribe(object:RequestCallback<Any>(context!!){
            @RequiresApi(Build.VERSION_CODES.M)
            override fun success(data: String) {
                val result = JSON.parseObject(data)
                if (result.getString("code").toString() == "0"){
                    changeTakeOrderState()
                    toast("操作成功")
                }
            }

            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }
    @RequiresApi(Build.VERSION_CODES.M)
    private fun refresh(){
        val mParams = HashMap<String, String>()
        mParams["action"] = "index_info"
        RetrofitManager.instance.service.index_info(mParams).compose<Any>(NetworkScheduler.compose<Any>()).bindUntilEvent(this, FragmentEvent.DESTROY).subscribe(object:RequestCallback<Any>(context!!){
            @RequiresApi(Build.VERSION_CODES.M)
            override fun success(data: String) {
                mRefreshLayout.finishRefresh()
                val result = JSON.parseObject(data)
                if (result.getString("code").toString() == "0"){
                    // Badges show the count only when it is non-zero: msgNum 3 shows "3", and
                    // msgNum 0 hides the badge with GONE.
                    if (result.getJSONObject("data").getIntValue("msgNum") != 0){
                        view!!.findViewById<RTextView>(R.id.rtv_chat_number).visibility = View.VISIBLE
                        view!!.findViewById<RTextView>(R.id.rtv_chat_number).text = result.getJSONObject("data").getIntValue("msgNum").toString()
                    }else{
                        view!!.findViewById<RTextView>(R.id.rtv_chat_number).visibility = View.GONE
                    }
                    // Prefixing "" turns each integer into its text form, for example pingfen 5
                    // becomes "5".
                    view!!.findViewById<TextView>(R.id.tv_server_umber).text = ("" + result.getJSONObject("data").getIntValue("pingfen"))
                    view!!.findViewById<TextView>(R.id.tv_bill_number).text = ("" + result.getJSONObject("data").getIntValue("todayFund"))
                    view!!.findViewById<TextView>(R.id.tv_take_order_number).text = ("" + result.getJSONObject("data").getIntValue("todayOrderNum"))
                    if (result.getJSONObject("data").getIntValue("WaitDealOrderNum") != 0){
                        view!!.findViewById<RTextView>(R.id.rtv_server_order_number).visibility = View.VISIBLE
                        view!!.findViewById<RTextView>(R.id.rtv_server_order_number).text = result.getJSONObject("data").getIntValue("WaitDealOrderNum").toString()
                    }else{
                        view!!.findViewById<RTextView>(R.id.rtv_server_order_number).visibility = View.GONE
                    }
                    dataArr = result.getJSONObject("data").getJSONArray("entOrderList")
                    Log.i("aaaaaaaa",dataArr.toString())
                    // A new adapter is attached on each success, so the list always shows the
                    // latest entOrderList in full, with no merge with the earlier rows.
                    orderAdapter = SimpleAdapter(context!!, dataArr!!, this@HomeFragment)
                    rv_order_list.adapter = orderAdapter
                    orderAdapter.notifyDataSetChanged()

                    val dataArr = result.getJSONObject("data").getJSONArray("entWenXinTiShiList")
                    // Notice rows are rebuilt only when the list has entries; an empty list leaves
                    // the rows from the previous refresh on screen.
                    if (dataArr.size != 0){
                        // Clearing first stops rows from piling up, because refresh() runs again
                        // on every timer cycle.
                        view!!.findViewById<RelativeLayout>(R.id.rl_news_info).removeAllViews()
                        for (i in 0 until dataArr.size){
                            // Each entry is read as a map with a "title" used as row text and a
                            // "gonggaoID" appended to the detail page URL.
                            val dic = dataArr[i] as Map<String,Any>
                            val item = newsInfoItem(dic["title"] as String,i)
                            item.setOnClickListener {
                                // Each row opens its notice page; the id is taken from the entry
                                // captured for that row, not from the loop index.
                                startActivity<WebviewActivity>("title" to dic.get("title") as String, "url" to (Constants.root_url + "app_shifugonggao_detail.aspx?id=" + dic.get("gonggaoID").toString()))
                            }
                            view!!.findViewById<RelativeLayout>(R.id.rl_news_info).addView(item)
                        }
                    }
                    val sb_take_order = view!!.findViewById<SwitchButton>(R.id.sb_take_order)
                    // Setting isChecked from the server's isJieDan brings the switch back in line
                    // with the server, and changeTakeOrderState() then recolours the panel to
                    // match.
                    sb_take_order.isChecked = (result.getJSONObject("data").getBooleanValue("isJieDan"))
                    changeTakeOrderState()
                }
            }

            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                mRefreshLayout.finishRefresh()
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun changeTakeOrderState(){
        val sb_take_order = view!!.findViewById<SwitchButton>(R.id.sb_take_order)
        if (sb_take_order.isChecked()){
            val rl_take_order = view!!.findViewById<RelativeLayout>(R.id.rl_take_order)
            rl_take_order.setBackgroundColor(context!!.resources.getColor(R.color.color_main))
            view!!.findViewById<TextView>(R.id.tv_take_order_tip).text = ("已开启接单")
        }else{
            val rl_take_order = view!!.findViewById<RelativeLayout>(R.id.rl_take_order)
            rl_take_order.setBackgroundColor(context!!.resources.getColor(R.color.color_gray))
            view!!.findViewById<TextView>(R.id.tv_take_order_tip).text = ("已停止接单")
        }
    }
    private fun timer(){
        // One chain at a time: a new one (from onResume or a completed cycle) replaces the last.
        mSubscription?.cancel()
        // Number of ticks per cycle; with the one-second interval starting at zero delay, the
        // fifth tick arrives at about four seconds and the chain completes.
        val count = 5L
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(count)  //设置循环的次数
                .map(object : Function<Long, Long> {
                    // Turns the tick into a countdown: tick 0 gives 5, tick 4 gives 1.
                    override fun apply(tick: Long): Long {
                        return count - tick
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())  //让处理在主线程执行
                .subscribe(object: Subscriber<Long> {
                    override fun onSubscribe(s: Subscription?) {
                        mSubscription =s
                        // Requesting Long.MAX_VALUE asks for all items at once, so
                        // onBackpressureBuffer never has to hold any back.
                        mSubscription?.request(java.lang.Long.MAX_VALUE)
                    }

                    // Ticks are ignored; only completion matters, because that is what triggers
                    // the refresh.
                    override fun onNext(secondsLeft: Long?) {

                    }


                    // Each completed cycle starts a new chain, so refresh() repeats roughly every
                    // four seconds until onPause or onDestroy cancels the chain.
                    override fun onComplete() {
                        mSubscription?.cancel()
                        //这里直接重新开始的，会从新发送count个数的值
                        refresh()
                        timer()
                    }

                    // After an error the chain ends with no onComplete, so polling stops until the
                    // next onResume calls timer() again.
                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }

                })

    }

    @SuppressLint("SetTextI18n", "ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    fun newsInfoItem(title : String, index : Int) : RelativeLayout{
        val item = RelativeLayout(MyApplication.getContext())
        item.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.color_yellow_light))
        val mParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, requireActivity().dip(40))
        // Rows are stacked by margin inside the RelativeLayout: index 0 sits at 0 dp, index 2 at
        // 80 dp, so each row lies just below the one before it.
        mParams.topMargin = requireActivity().dip(40 * index)
        item.layoutParams = mParams

        val notice = ImageView(MyApplication.getContext())
        // The icon gets an id so the text can be laid out RIGHT_OF it below.
        notice.id = 40001
        notice.setBackgroundResource(R.drawable.notice)
        val iconParams = RelativeLayout.LayoutParams(requireActivity().dip(20), requireActivity().dip(20))
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL)
        iconParams.leftMargin = requireActivity().dip(20)
        notice.layoutParams = iconParams
        item.addView(notice)

        val tv = TextView(MyApplication.getContext())
        tv.text = title
        tv.setTextColor(MyApplication.getContext().resources.getColor(R.color.color_black))
        // The size is first converted to pixels and then set as sp, so it scales with density: on
        // a 3.0-density screen dip(4) is 12, giving 12 sp.
        tv.textSize = requireActivity().dip(4).toFloat()
        tv.gravity = Gravity.CENTER_VERTICAL
        tv.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.color_translucent))
        tv.id = 40002
        val textParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textParams.leftMargin = requireActivity().dip(10)
        textParams.addRule(RelativeLayout.RIGHT_OF,notice.id)

        tv.layoutParams = textParams
        item.addView(tv)
        return item
    }
    override fun onDestroy() {
        // A cancelled chain gets no onComplete, so no refresh() runs after the fragment is gone.
        mSubscription?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        // Stops the chain; the next onResume starts one again.
        mSubscription?.cancel()
        super.onPause()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // Loads data immediately on every resume, and timer() below restarts the cycle chain.
        refresh()
        timer()
    }
    /**
     * Adapter for the order list; it keeps the fragment as owner only to ask it for the phone
     * permission check before dialing.
     */
    class SimpleAdapter(private var context : Context, private var data : JSONArray,private var owner : HomeFragment) :

            RecyclerView.Adapter<HomeFragment.SimpleAdapter.SimpleViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeFragment.SimpleAdapter.SimpleViewHolder {
            // Each holder inflates the order item layout; SimpleViewHolder then looks up its child
            // views once.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_home_item_order_items, parent, false)
            return SimpleViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }
        /**
         * Row count follows the size of the array passed in; a new array means a new adapter,
         * built in refresh().
         */
        override fun getItemCount() = data.size

        @SuppressLint("SetTextI18n")
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onBindViewHolder(holder: HomeFragment.SimpleAdapter.SimpleViewHolder, position: Int) {
            // Each element is read as a string map; the code calls toString on every value it
            // reads, so missing fields show up as text "null".
            val dic = data[position] as MutableMap<String,String>
            holder.wait_take_order.visibility = View.VISIBLE
            // Tapping the take-order button opens ConfirmOrderActivity, tapping elsewhere on the
            // card opens OrderDetailActivity, and both pass orderID as the "orderId" extra.
            holder.tv_order_num_wait_take_order.text = ("订单编号：" + dic.get("orderCode"))
            holder.tv_booking_time_wait_take_order.text = ("预约上门时间：" + dic.get("yyTime"))
            holder.tv_question_wait_take_order.text = (dic.get("sjr_remark").toString())
            holder.tv_location_wait_take_order.text = (dic.get("sjr_sheng").toString() + dic.get("sjr_shi").toString() + dic.get("sjr_qu").toString() + dic.get("sjr_address").toString())
            holder.rtv_take_order_wait_take_order.setOnClickListener {
                context.startActivity<ConfirmOrderActivity>("orderId" to dic.get("orderID").toString())
            }
            holder.wait_take_order.setOnClickListener {
                context.startActivity<OrderDetailActivity>("orderId" to dic.get("orderID").toString())
            }
            val chooseItemArr = ArrayList<String>()
            chooseItemArr.add(dic.get("fuwuName").toString())
            // The status may arrive as a decimal string, so only the part before "." is parsed:
            // "3.0" gives 3, and text that is not a number makes toInt throw.
            chooseItemArr.add(orderState(dic.get("fuwuOrderStatus").toString().split(".")[0].toInt()))
            // Holders are reused, so old tags must be removed first or a recycled row would show
            // the tags of an earlier order.
            holder.rl_tag_view_take_order.removeAllViews()
            var lastItemX = 0
            var lastItemWidth = 0
            // Tags are placed left to right in pixels, with a 20 px gap after the previous tag.
            for (i in 0 until chooseItemArr.size){
                // Width grows with character count: a 3-character label is 3 × 34 + 40 = 142 px
                // wide. If the first tag is 176 px wide at x = 20, the second starts at 176 + 20 +
                // 20 = 216.
                val itemWidth = chooseItemArr[i].length * 34 + 40
                lastItemX = lastItemWidth + lastItemX + 20
                val item = tagItem(chooseItemArr[i],itemWidth,lastItemX, i)
                holder.rl_tag_view_take_order.addView(item)
                lastItemWidth = itemWidth
            }
            holder.tv_phone_take_order.text = dic.get("sjr_mobile").toString()
            holder.rl_phone_take_order.setOnClickListener {
                // The call starts only when owner.checkCallPhonePermission() returns true;
                // otherwise the tap does nothing here. ACTION_CALL dials at once without a dialer
                // screen and needs the CALL_PHONE permission.
                if (owner.checkCallPhonePermission()){
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse(("tel:" + dic.get("sjr_mobile").toString())))
                    context.startActivity(intent)
                }
            }
        }

        /**
         * Caches every child view of an order card once, so binding does no further lookups.
         */
        inner class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var wait_take_order: RelativeLayout
            var tv_order_num_wait_take_order : TextView
            var tv_booking_time_wait_take_order : TextView
            var tv_question_wait_take_order : TextView
            var tv_location_wait_take_order : TextView
            var rtv_take_order_wait_take_order : RTextView
            var rl_tag_view_take_order : RelativeLayout
            var tv_phone_take_order : TextView
            var rl_phone_take_order : RelativeLayout

            init {
                wait_take_order = view.findViewById<RelativeLayout>(R.id.wait_take_order)
                tv_order_num_wait_take_order = view.findViewById<TextView>(R.id.tv_order_num_wait_take_order)
                tv_booking_time_wait_take_order = view.findViewById<TextView>(R.id.tv_booking_time_wait_take_order)
                tv_question_wait_take_order = view.findViewById<TextView>(R.id.tv_question_wait_take_order)
                tv_location_wait_take_order = view.findViewById<TextView>(R.id.tv_location_wait_take_order)
                rtv_take_order_wait_take_order = view.findViewById<RTextView>(R.id.rtv_take_order_wait_take_order)
                rl_tag_view_take_order = view.findViewById<RelativeLayout>(R.id.rl_tag_view_take_order)
                tv_phone_take_order = view.findViewById<TextView>(R.id.tv_phone_take_order)
                rl_phone_take_order = view.findViewById<RelativeLayout>(R.id.rl_phone_take_order)
            }
        }
        @SuppressLint("SetTextI18n", "ResourceType")
        @RequiresApi(Build.VERSION_CODES.M)
        fun tagItem(text : String,width : Int,lastItemX : Int , index : Int) : RRelativeLayout{
            val chooseItem = RRelativeLayout(MyApplication.getContext())
            chooseItem.helper.cornerRadius = 5f
            chooseItem.helper.setBorderColorNormal(Constants.colors[index].toInt())

            chooseItem.helper.setBorderWidthNormal(1)

            // Size and margins are in raw pixels: a fixed 70 px high box placed 10 px from the
            // top, with its left margin being the running x offset computed by the caller.
            val chooseItemLayoutParams = RelativeLayout.LayoutParams(width, 70);
            chooseItemLayoutParams.leftMargin = lastItemX
            chooseItemLayoutParams.topMargin = 10
            chooseItem.layoutParams = chooseItemLayoutParams

            val tv = TextView(MyApplication.getContext())
            tv.text = text
            tv.setTextColor(Constants.colors[index].toInt())
            tv.textSize = 12f
            tv.gravity = Gravity.CENTER
            // The text view is as wide as the box and also has 10 px margins on each side, so its
            // text is centred within that width.
            val mParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
            mParams.leftMargin = 10
            mParams.rightMargin = 10
            tv.layoutParams = mParams
            chooseItem.addView(tv)
            return chooseItem
        }
        /**
         * Maps the integer status to its display label; any code not listed gives an empty string,
         * which still becomes an empty tag.
         */
        private fun orderState(state: Int) :String{
            return when (state) {
                1 -> "待支付预约金"
                2 -> "派单中"
                3 -> "待接单"
                4 -> "待师傅上门服务"
                5 -> "待付款"
                6 -> "服务完毕"
                -1 -> "用户取消"
                -2 -> "服务完毕"
                -3 -> "师傅服务失败_待重新派单"
                else -> ""
            }
        }
    }
    companion object {

         /**
          * The title is kept only in the field and the arguments Bundle stays empty, so the title
          * is not in the fragment's saved arguments.
          */
         fun getInstance(title: String): HomeFragment {
            val fragment = HomeFragment()
            val out = Bundle()
            fragment.arguments = out
            fragment.mTitle = title
            return fragment
        }
    }
}
