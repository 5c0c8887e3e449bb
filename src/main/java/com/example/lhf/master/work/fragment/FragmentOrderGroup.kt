/*
 * Shows one status tab of a service-order list: each instance is tied to an order-status label,
 * fetches that status's orders over Retrofit, and shows them in a RecyclerView with
 * pull-to-refresh. initView either starts the fetch or reattaches the adapter kept from an earlier
 * fetch. getOrderPrint's success callback stores the returned JSON array and builds a fresh
 * SimpleAdapter over it. SimpleAdapter fills one of four card sections in the item layout, chosen
 * by the same label, and draws colored tags at computed offsets. It also wires taps to detail,
 * confirm, success/fail, chat, navigation and call actions, asking the owning fragment for the
 * call permission before dialing.
 */
package com.example.lhf.master.work.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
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
import com.example.lhf.master.work.activity.Home.ChatDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.ConfirmOrderActivity
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerFailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerSuccessActivity
import com.example.lhf.master.work.base.BaseFragment
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.ruffian.library.widget.RRelativeLayout
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.layout_item_order.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * One instance per status tab. It keeps its fetched list in dataArr and its adapter in
 * orderAdapter, so a recreated view can be given the same adapter in initView.
 */
class FragmentOrderGroup : BaseFragment() {

    /**
     * Assigned only in the success callback, right after dataArr. initView reads it only when
     * dataArr is non-null, so the lateinit is set by then.
     */
    lateinit var orderAdapter: SimpleAdapter

    var current_page_index = 0

    /**
     * Status label of this tab, set by getInstance. It is sent as the fuwuOrderStatus filter and
     * also selects which card section SimpleAdapter fills. A label matching none of the four
     * branches binds nothing, so the rows stay blank.
     */
    var order_state = ""
    /**
     * Sent as pageindex. The shown code only ever sets it back to 1 on refresh.
     */
    var page = 1

    /**
     * Order list from the last successful response. It stays null until then, and it is null when
     * the response has no entOrderList.
     */
    var dataArr: JSONArray? = null


    /**
     * Builds a new fragment rather than configuring this one, so it is called on an existing
     * instance, and the returned fragment carries the given title as order_state.
     */
    fun getInstance(title: String): FragmentOrderGroup {
        val sf = FragmentOrderGroup()
        sf.order_state = title
        return sf
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_item_order
    }

    @SuppressLint("InflateParams")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.M)
    override fun initView() {
        // Skips the request when this instance already holds a list; a new view then gets the
        // adapter over that list.
        if (dataArr == null) {
            getOrderPrint()
        } else {
            rv_order_list.adapter = orderAdapter
        }


        rv_order_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)


        rv_order_list.itemAnimator = DefaultItemAnimator()


        mRefreshLayout.setEnableHeaderTranslationContent(true)//下拉时内容跟随头部移动
        // Pull-to-refresh resets paging to the first page and reruns the same request.
        // finishRefresh in both callbacks ends the header animation.
        mRefreshLayout.setOnRefreshListener {
            //下拉刷新

            page = 1
            getOrderPrint()
        }

    }

    override fun lazyLoad() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Fetches one page for order_state and replaces the whole list; nothing is appended, and each
     * success builds a new adapter over the new array. Example: tab "待服务" with page 1 sends
     * action=my_fuwu_order, pageindex=1, fuwuOrderStatus=待服务.
     */
    fun getOrderPrint() {

        val map = HashMap<String, String>()
        map.put("action", "my_fuwu_order")
        map.put("pageindex", page.toString())
        map.put("fuwuOrderStatus", order_state)
        // For this tab the server filter differs from the tab label, so the value put above is
        // overwritten with "拒绝/失败". The adapter still matches on the original label held in
        // order_state.
        if ("申诉/售后/失败" == order_state) {
            map.put("fuwuOrderStatus", "拒绝/失败")
        }

        RetrofitManager.instance.service.my_fuwu_order(map)
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, FragmentEvent.DESTROY)
            .subscribe(object : RequestCallback<Any>(context!!) {
                override fun success(data: String) {

                    // Stops the refresh animation before parsing, so it ends even when the
                    // response code is not success.
                    mRefreshLayout.finishRefresh()

                    val result = JSON.parseObject(data)

                    Log.i("aaaaaaaa", result.toString())

                    // Only code "0" updates the list. A missing code becomes the string "null",
                    // and any other code is dropped without a message or a change to the list.
                    if (result.getString("code").toString() == "0") {
                        dataArr = result.getJSONObject("data").getJSONArray("entOrderList")
                        Log.i("aaaaaaaa", dataArr.toString())
                        // A fresh adapter each time, passing this fragment as owner so rows can
                        // run its call-permission check.
                        orderAdapter = SimpleAdapter(context!!, dataArr!!, order_state, this@FragmentOrderGroup)
                        rv_order_list.adapter = orderAdapter
                        orderAdapter.notifyDataSetChanged()
                    }

                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    mRefreshLayout.finishRefresh()
                    // A failure leaves dataArr and the attached adapter as they were and only
                    // shows the server's message.
                    Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                }


            })
    }

    /**
     * Renders each order as a card of layout_item_order_items, choosing the card section by
     * order_state. That label is fixed per adapter, so every row uses the same section.
     */
    class SimpleAdapter(
        private var context: Context,
        private var data: JSONArray,
        private var order_state: String,
        private var owner: FragmentOrderGroup
    ) : RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder>() {


        /**
         * Keeps the default view type, so all rows share one holder layout that contains all four
         * sections.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }


        /**
         * Looks up the views of the wait_take_order, wait_server, server_finish and server_fail
         * groups once per holder. onBindViewHolder touches only the group for the current tab.
         */
        inner class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {


            var wait_take_order: RelativeLayout = view.findViewById(R.id.wait_take_order)
            var tv_order_num_wait_take_order: TextView = view.findViewById(R.id.tv_order_num_wait_take_order)
            var tv_booking_time_wait_take_order: TextView =
                view.findViewById(R.id.tv_booking_time_wait_take_order)
            var tv_question_wait_take_order: TextView = view.findViewById(R.id.tv_question_wait_take_order)
            var tv_location_wait_take_order: TextView = view.findViewById(R.id.tv_location_wait_take_order)
            var rtv_take_order_wait_take_order: RTextView =
                view.findViewById(R.id.rtv_take_order_wait_take_order)
            var rl_tag_view_wait_take_order: RelativeLayout =
                view.findViewById(R.id.rl_tag_view_wait_take_order)
            var tv_phone_wait_take_order: TextView = view.findViewById(R.id.tv_phone_wait_take_order)
            var rl_phone_wait_take_order: RelativeLayout =
                view.findViewById(R.id.rl_phone_wait_take_order)


            /**
             * Only this group has the success, fail, chat and location controls.
             */
            var wait_server: RelativeLayout = view.findViewById(R.id.wait_server)
            var tv_order_num_wait_server: TextView = view.findViewById(R.id.tv_order_num_wait_server)
            var tv_booking_time_wait_server: TextView = view.findViewById(R.id.tv_booking_time_wait_server)
            var tv_question_wait_server: TextView = view.findViewById(R.id.tv_question_wait_server)
            var tv_location_wait_server: TextView = view.findViewById(R.id.tv_location_wait_server)
            var rtv_take_order_success_wait_server: RTextView = view.findViewById(R.id.rtv_take_order_success_wait_server)
            var rtv_take_order_fail_wait_server: RTextView = view.findViewById(R.id.rtv_take_order_fail_wait_server)
            var iv_chat_wait_server: ImageView = view.findViewById(R.id.iv_chat_wait_server)
            var rl_location_wait_server: RelativeLayout = view.findViewById(R.id.rl_location_wait_server)
            var rl_tag_view_wait_server: RelativeLayout = view.findViewById(R.id.rl_tag_view_wait_server)
            var tv_phone_wait_server: TextView = view.findViewById(R.id.tv_phone_wait_server)
            var rl_phone_wait_server: RelativeLayout = view.findViewById(R.id.rl_phone_wait_server)


            var server_finish: RelativeLayout = view.findViewById(R.id.server_finish)
            var tv_order_num_server_finish: TextView = view.findViewById(R.id.tv_order_num_server_finish)
            var tv_repair_time_server_finish: TextView = view.findViewById(R.id.tv_repair_time_server_finish)
            var tv_repair_program_server_finish: TextView =
                view.findViewById(R.id.tv_repair_program_server_finish)
            var tv_baoxiu_time_server_finish: TextView = view.findViewById(R.id.tv_baoxiu_time_server_finish)
            var rl_tag_view_server_finish: RelativeLayout = view.findViewById(R.id.rl_tag_view_server_finish)

            var server_fail: RelativeLayout = view.findViewById(R.id.server_fail)
            var tv_order_num_server_fail: TextView = view.findViewById(R.id.tv_order_num_server_fail)
            var tv_booking_time_server_fail: TextView = view.findViewById(R.id.tv_booking_time_server_fail)
            var tv_question_server_fail: TextView = view.findViewById(R.id.tv_question_server_fail)
            var tv_location_server_fail: TextView = view.findViewById(R.id.tv_location_server_fail)
            var rl_tag_view_server_fail: RelativeLayout = view.findViewById(R.id.rl_tag_view_server_fail)


        }

        /**
         * Inflates with attachToRoot false, so RecyclerView adds the view itself while the layout
         * params are resolved against the parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val view: View = LayoutInflater.from(context).inflate(R.layout.layout_item_order_items, parent, false)
            return SimpleViewHolder(view)
        }


        override fun getItemCount(): Int {
            // The row count follows the array given at construction. A new list arrives only
            // through a new adapter from getOrderPrint.
            return data.size
        }

        @RequiresApi(Build.VERSION_CODES.M)
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            // Each element is a fastjson object read through an unchecked map cast. A missing key
            // gives null, which string concatenation and toString render as the text "null".
            val map = data[position] as MutableMap<String, String>

            // Only the matching section is made visible. The other sections are never hidden here,
            // so they keep the visibility set in the layout XML.
            when (order_state) {
                "待接单" -> {

                    holder.wait_take_order.visibility = View.VISIBLE


                    // This listener is replaced by the one set further below for the same view,
                    // because a view holds a single click listener.
                    holder.wait_take_order.setOnClickListener { context.startActivity<OrderDetailActivity>("orderId" to map["orderID"].toString()) }

                    holder.tv_order_num_wait_take_order.text = "订单编号：" + map["orderCode"]
                    holder.tv_booking_time_wait_take_order.text = "预约上门时间：" + map["yyTime"]
                    holder.tv_question_wait_take_order.text = map["sjr_remark"].toString()
                    holder.tv_location_wait_take_order.text =
                        "" + map["sjr_sheng"] + map["sjr_shi"] + map["sjr_qu"] + map["sjr_address"]

                    // Opens the confirm screen with the order id and the row position as a string.
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // activity.
                    holder.rtv_take_order_wait_take_order.setOnClickListener {
                        Log.i("ddddddddd", "$position")
                        val intent = Intent()
                        intent.setClass(context, ConfirmOrderActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("orderId", map["orderID"].toString())
                        intent.putExtra(
                            "serverListItemIndex",
                            position.toString()
                        )
                        context.startActivity(intent)
                    }

                    // This is the card's final click listener. It opens order details with the
                    // same two extras as the confirm button.
                    holder.wait_take_order.setOnClickListener {
                        val intent = Intent()
                        intent.setClass(context, OrderDetailActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("orderId", map["orderID"].toString())
                        intent.putExtra("serverListItemIndex", position.toString())
                        context.startActivity(intent)
                    }


                    //数据标签
                    val chooseItemArr = ArrayList<String?>()
                    chooseItemArr.add(map["fuwuName"].toString())
                    // The status may arrive as "3.0" or "3". The part before the first dot is
                    // parsed, so "3.0" gives 3 and the tag 待接单. A non-numeric status throws
                    // NumberFormatException during binding.
                    chooseItemArr.add(orderState(map["fuwuOrderStatus"].toString().split(".")[0].toInt()))


                    // Holders are recycled, so the old tags are removed first; without this, tags
                    // from earlier rows would pile up.
                    holder.rl_tag_view_wait_take_order.removeAllViews()
                    var lastItemWidth = 0
                    var lastItemLeft = 0
                    for (i in 0 until chooseItemArr.size) {
                        // Width is 34 per character plus 40. Each left offset is the previous left
                        // plus the previous width plus a 20 gap. Example: a 4-character first tag
                        // is 176 wide at 20, and a 3-character second tag is 142 wide at 20+176+20
                        // = 216.
                        val itemWidth = chooseItemArr[i].toString().length * 34 + 40
                        lastItemLeft += lastItemWidth + 20
                        val chooseItem = tagItem(chooseItemArr[i].toString(), itemWidth, lastItemLeft, i)
                        holder.rl_tag_view_wait_take_order.addView(chooseItem)
                        lastItemWidth = itemWidth
                    }
                    holder.tv_phone_wait_take_order.text = map["sjr_mobile"].toString()
                    holder.rl_phone_wait_take_order.setOnClickListener {
                        // ACTION_CALL dials at once, so the intent is sent only when the owner
                        // fragment's permission check returns true; otherwise the tap does nothing
                        // here.
                        if (owner.checkCallPhonePermission()) {
                            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + map["sjr_mobile"].toString()))
                            context.startActivity(intent)
                        }
                    }
                }
                "待服务" -> {

                    holder.wait_server.visibility = View.VISIBLE


                    // A card tap here passes only the order id, unlike the first tab, whose final
                    // listener also passes the row position.
                    holder.wait_server.setOnClickListener { context.startActivity<OrderDetailActivity>("orderId" to map["orderID"].toString()) }
                    holder.tv_order_num_wait_server.text = "订单编号：" + map["orderCode"]

                    //数据标签
                    val chooseItemArr = ArrayList<String?>()
                    chooseItemArr.add(map["fuwuName"].toString())
                    chooseItemArr.add(orderState(map["fuwuOrderStatus"].toString().split(".")[0].toInt()))
                    // toBoolean is true only for "true", ignoring case, so a false, missing or
                    // null flag adds the tag.
                    if (!map["isCanChangeYYTime"].toString().toBoolean()) {
                        chooseItemArr.add("客户已延迟")
                    }

                    holder.rl_tag_view_wait_server.removeAllViews()
                    var lastItemWidth = 0
                    var lastItemLeft = 0
                    for (i in 0 until chooseItemArr.size) {
                        val itemWidth = chooseItemArr[i].toString().length * 34 + 40
                        lastItemLeft += lastItemWidth + 20
                        val chooseItem = tagItem(chooseItemArr[i].toString(), itemWidth, lastItemLeft, i)
                        holder.rl_tag_view_wait_server.addView(chooseItem)
                        lastItemWidth = itemWidth
                    }

                    holder.tv_booking_time_wait_server.text = "预约上门时间：" + map["yyTime"]
                    holder.tv_question_wait_server.text = map["sjr_remark"].toString()
                    holder.tv_location_wait_server.text =
                        "" + map["sjr_sheng"] + map["sjr_shi"] + map["sjr_qu"] + map["sjr_address"]

                    // Both outcome buttons pass the order id and the row position, as strings, to
                    // their screens.
                    holder.rtv_take_order_success_wait_server.setOnClickListener {
                        context.startActivity<ServerSuccessActivity>(
                            "orderId" to map["orderID"].toString(),
                            "serverListItemIndex" to position.toString()
                        )
                    }
                    holder.rtv_take_order_fail_wait_server.setOnClickListener {
                        context.startActivity<ServerFailActivity>(
                            "orderId" to map["orderID"].toString(),
                            "serverListItemIndex" to position.toString()
                        )
                    }

                    //xd_memberID
                    holder.iv_chat_wait_server.setOnClickListener { context.startActivity<ChatDetailActivity>("memberID" to map["xd_memberID"].toString()) }

                    // Passes the address and coordinates unchanged, as strings, to the chooser
                    // dialog; missing values arrive as "null".
                    holder.rl_location_wait_server.setOnClickListener {
                        showNavView(
                            map["sjr_address"].toString(),
                            map["sjr_latitude"].toString(),
                            map["sjr_longitude"].toString()
                        )
                    }

                    holder.tv_phone_wait_server.text = map["sjr_mobile"].toString()
                    holder.rl_phone_wait_server.setOnClickListener {
                        if (owner.checkCallPhonePermission()) {
                            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + map["sjr_mobile"].toString()))
                            context.startActivity(intent)
                        }
                    }
                }
                "服务完毕" -> {

                    holder.server_finish.visibility = View.VISIBLE


                    holder.server_finish.setOnClickListener { context.startActivity<OrderDetailActivity>("orderId" to map["orderID"].toString()) }

                    holder.tv_order_num_server_finish.text = "订单编号：" + map["orderCode"]

                    //数据标签
                    val chooseItemArr = ArrayList<String?>()
                    chooseItemArr.add(map["fuwuName"].toString())
                    chooseItemArr.add(orderState(map["fuwuOrderStatus"].toString().split(".")[0].toInt()))
                    // The tag is added only when the flag reads as "true", ignoring case.
                    if (map["isBaoXiuQiYongJin_MoShou"].toString().toBoolean()) {
                        chooseItemArr.add("保修期押金已没收")
                    }

                    holder.rl_tag_view_server_finish.removeAllViews()
                    var lastItemWidth = 0
                    var lastItemLeft = 0
                    for (i in 0 until chooseItemArr.size) {
                        val itemWidth = chooseItemArr[i].toString().length * 34 + 40
                        lastItemLeft += lastItemWidth + 20
                        val chooseItem = tagItem(chooseItemArr[i].toString(), itemWidth, lastItemLeft, i)
                        holder.rl_tag_view_server_finish.addView(chooseItem)
                        lastItemWidth = itemWidth
                    }

                    // Finished orders show success time, service name and warranty end instead of
                    // the booking fields used by the other sections.
                    holder.tv_repair_time_server_finish.text = "维修时间：" + map["successTime"]
                    holder.tv_repair_program_server_finish.text = "维修项目：" + map["fuwuName"]
                    holder.tv_baoxiu_time_server_finish.text = "保修期：至" + map["baoxiuEndTime"]
                }
                "申诉/售后/失败" -> {

                    holder.server_fail.visibility = View.VISIBLE


                    holder.server_fail.setOnClickListener { context.startActivity<OrderDetailActivity>("orderId" to map["orderID"].toString()) }

                    holder.tv_order_num_server_fail.text = "订单编号：" + map["orderCode"]

                    //数据标签
                    val chooseItemArr = ArrayList<String?>()
                    chooseItemArr.add(map["fuwuName"].toString())
                    chooseItemArr.add(orderState(map["fuwuOrderStatus"].toString().split(".")[0].toInt()))
                    // This branch can add up to two extra tags, so it can draw four.
                    // Constants.colors needs at least that many entries, since the tag index picks
                    // the color.
                    if (map["isBaoXiu"].toString().toBoolean()) {
                        chooseItemArr.add("保修中")
                    }
                    if (map["isShenSu"].toString().toBoolean()) {
                        chooseItemArr.add("客户申诉中")
                    }

                    holder.rl_tag_view_server_fail.removeAllViews()
                    var lastItemWidth = 0
                    var lastItemLeft = 0
                    for (i in 0 until chooseItemArr.size) {
                        val itemWidth = chooseItemArr[i].toString().length * 34 + 40
                        lastItemLeft += lastItemWidth + 20
                        val chooseItem = tagItem(chooseItemArr[i].toString(), itemWidth, lastItemLeft, i)
                        holder.rl_tag_view_server_fail.addView(chooseItem)
                        lastItemWidth = itemWidth
                    }

                    holder.tv_booking_time_server_fail.text = "预约上门时间：" + map["yyTime"]
                    holder.tv_question_server_fail.text = map["sjr_remark"].toString()
                    holder.tv_location_server_fail.text =
                        "" + map["sjr_sheng"] + map["sjr_shi"] + map["sjr_qu"] + map["sjr_address"]
                }
            }

        }


        /**
         * Builds one bordered tag 70 high with a 10 top margin, placed by its left margin inside a
         * RelativeLayout. Constants.colors at index colors both border and text, so tags at the
         * same position share a color across rows.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        @SuppressLint("SetTextI18n", "ResourceType")
        fun tagItem(text: String, width: Int, lastItemX: Int, index: Int): RRelativeLayout {
            // Created with the application context rather than the adapter's context, as is the
            // TextView below.
            val chooseItem = RRelativeLayout(MyApplication.context)
            chooseItem.helper.cornerRadius = 5f
            chooseItem.helper.borderColorNormal = Constants.colors[index]
            chooseItem.helper.borderWidthNormal = 1

            val chooseItemLayoutParams = RelativeLayout.LayoutParams(width, 70)
            chooseItemLayoutParams.leftMargin = lastItemX
            chooseItemLayoutParams.topMargin = 10
            chooseItem.layoutParams = chooseItemLayoutParams


            val txt = TextView(MyApplication.context)
            txt.text = text
            txt.textColor = Constants.colors[index]
            txt.textSize = 12f
            txt.gravity = Gravity.CENTER
            // The text view spans the full tag width and height and centers its text, with a
            // margin of 10 on each side.
            val txtLayoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
            txtLayoutParams.leftMargin = 10
            txtLayoutParams.rightMargin = 10
            txt.layoutParams = txtLayoutParams
            chooseItem.addView(txt)

            return chooseItem
        }

        //地图定位选择dialog
        @RequiresApi(Build.VERSION_CODES.M)
        @SuppressLint("ResourceType")
        private fun showNavView(destination: String, latitude: String, longitude: String) {

            // Anko alert using the Appcompat factory, title "请选择" and an empty message.
            // NavAlertSetup receives this adapter and the destination values to build the dialog
            // content.
            context.alert(Appcompat, "请选择", "", NavAlertSetup(this, destination, latitude, longitude)).show()
        }


        /**
         * Maps a numeric status to its label. Codes 6 and -2 share the same text, and any other
         * code gives an empty string, which tagItem draws as an empty tag 40 wide (0 × 34 + 40).
         */
        private fun orderState(state: Int): String {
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


        /**
         * Asks the package manager whether the map app is installed.
         */
        internal fun isInstalled(packageName: String): Boolean {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false. Other exceptions are not caught here.
            return try { context.packageManager.getPackageInfo(packageName, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
        }


    }

}
