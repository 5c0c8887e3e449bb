/*
 * Shows one tab of a wallet history as a pull-to-refresh list, where the tab's title chooses both
 * the server action to call and which of four row layouts is shown. A fragment is made through
 * getInstance, which stores the title in its arguments, and onCreateView reads it back.
 * onCreateView then fetches data if none is held yet, or builds an adapter over data already held.
 * getOrderPrint posts the action and page, and on a success code puts the returned array into
 * dataArr and a fresh SimpleAdapter. The adapter fills only the section of the shared row layout
 * that matches the same title.
 */
package com.example.lhf.master.work.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.example.lhf.master.work.R
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

/**
 * Dialog fragment whose Rx subscriptions can be bound to its lifecycle, so a pending request is
 * dropped when the fragment is destroyed.
 */
class FragmentWalletGroup : RxAppCompatDialogFragment() {

    /**
     * Stays null until the first successful response, and onCreateView uses that null to decide
     * between fetching and reusing what is already loaded.
     */
    var dataArr: JSONArray? = null
    /**
     * Kept only behind the accessor pair below.
     */
    private var current_page_index: Int = 0
    lateinit var rv_order_list: RecyclerView
    lateinit var mRefreshLayout:SmartRefreshLayout
    /**
     * Sent to the server as pageindex; a pull-to-refresh resets it to 1.
     */
    var page: Int = 1
    /**
     * Must match one of the four titles in getOrderPrint and onBindViewHolder; any other value
     * picks no action and no row section.
     */
    var order_state: String = ""
    lateinit var orderAdapter:SimpleAdapter
    fun getCurrent_page_index(): Int {
        return current_page_index
    }

    fun setCurrent_page_index(current_page_index: Int) {
        this.current_page_index = current_page_index
    }


    /**
     * Adapter over one server array, where each element is read as a string-keyed map and bound
     * into whichever section order_state picks.
     */
    class SimpleAdapter(private var context: Context, private var data:JSONArray, private var order_state:String) : RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder>() {



        @RequiresApi(Build.VERSION_CODES.M)
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            // The element is cast to a map of strings. A missing key gives null, and calling
            // toString on that null yields the text "null" instead of failing.
            val map :MutableMap<String,String> = data.get(position) as MutableMap<String, String>
            // Every section is hidden first, because a recycled holder may still show the section
            // from another tab's row.
            holder.rl_zijin.visibility = View.GONE
            holder.rl_baoxiu.visibility = View.GONE
            holder.rl_jiedan.visibility = View.GONE
            holder.rl_tixian.visibility = View.GONE
            // Only the section matching the tab title is shown
            when (order_state) {
                "资金流水" -> {
                    holder.rl_zijin.visibility = View.VISIBLE
                    holder.tv_zijin_title.text = map.get("remark").toString()
                    holder.tv_zijin_detail.text = map.get("fundTime").toString()
                    holder.tv_zijin_value.text = map.get("fund").toString()
                }
                "保修期押金" -> {
                    holder.rl_baoxiu.visibility = View.VISIBLE
                    holder.tv_baoxiu_title.text = "保修期押金"
                    // Only the text before the first space of each time is kept, so "X Y" shows as
                    // "X".
                    holder.tv_baoxiu_detail.text = "冻结期限：" + map.get("successTime").toString().split(" ")[0]+" 至 "+map.get("baoxiuEndTime").toString().split(" ")[0]
                    holder.tv_baoxiu_value.text = map.get("amount").toString()
                    holder.tv_baoxiu_order.text = "订单编号：" + map["orderCode"]
                }
                "接单押金" -> {
                    holder.rl_jiedan.visibility = View.VISIBLE
                    // Missing keys here are joined into the text as "null", since the string
                    // template calls toString on null.
                    holder.tv_jiedan_title.text = "【" + map["sjr_qu"] + "】" + map["fuwuName"].toString()
                    holder.tv_jiedan_detail.text = "接单时间：" + map["jiedanTime"]
                    holder.tv_jiedan_value.text = map.get("yajin_price").toString()
                }
                "提现" -> {
                    holder.rl_tixian.visibility = View.VISIBLE
                    holder.tv_tixian_title.text = map.get("bankName").toString()
                    holder.tv_tixian_detail.text = "申请时间：" + map["drawTime"]
                    holder.tv_tixian_value.text = map.get("amount").toString()
                    // An empty remark clears the text, so a recycled holder keeps no other row's
                    // remark.
                    if (map.get("remark").toString()!=""){
                        holder.tv_tixian_remark.text = map.get("remark").toString()
                    } else {
                        holder.tv_tixian_remark.text = ""
                    }
                }
            }
        }

        /**
         * Looks up each view once per row, so binding only sets text and visibility; the row
         * layout must hold all four sections and their ids.
         */
        inner class SimpleViewHolder(view:View) : RecyclerView.ViewHolder(view){
            var rl_zijin: RelativeLayout = view.findViewById(R.id.rl_zijin)
            var tv_zijin_title: TextView = view.findViewById(R.id.tv_zijin_title)
            var tv_zijin_detail: TextView = view.findViewById(R.id.tv_zijin_detail)
            var tv_zijin_value: TextView = view.findViewById(R.id.tv_zijin_value)

            var rl_baoxiu: RelativeLayout = view.findViewById(R.id.rl_baoxiu)
            var tv_baoxiu_title: TextView = view.findViewById(R.id.tv_baoxiu_title)
            var tv_baoxiu_detail: TextView = view.findViewById(R.id.tv_baoxiu_detail)
            var tv_baoxiu_value: TextView = view.findViewById(R.id.tv_baoxiu_value)
            var tv_baoxiu_order: TextView = view.findViewById(R.id.tv_baoxiu_order)

            var rl_jiedan: RelativeLayout = view.findViewById(R.id.rl_jiedan)
            var tv_jiedan_title: TextView = view.findViewById(R.id.tv_jiedan_title)
            var tv_jiedan_detail: TextView = view.findViewById(R.id.tv_jiedan_detail)
            var tv_jiedan_value: TextView = view.findViewById(R.id.tv_jiedan_value)

            var rl_tixian: RelativeLayout = view.findViewById(R.id.rl_tixian)
            var tv_tixian_title: TextView = view.findViewById(R.id.tv_tixian_title)
            var tv_tixian_detail: TextView = view.findViewById(R.id.tv_tixian_detail)
            var tv_tixian_value: TextView = view.findViewById(R.id.tv_tixian_value)
            var tv_tixian_remark: TextView = view.findViewById(R.id.tv_tixian_remark)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            // Inflated with the parent so its layout params apply, but not attached, because
            // RecyclerView attaches the row itself.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_wallet, parent, false)
            return  SimpleViewHolder(view)
        }

        /**
         * Returns the default, so all rows share one view type and one layout.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }


    /**
     * The title must be one of the four labels matched in getOrderPrint. Any other title leaves
     * action empty and nothing is ever shown. It is kept in the arguments too, so a fragment the
     * system re-creates gets it back in onCreateView.
     */
    fun getInstance(title: String): FragmentWalletGroup {
        // The title is set on the field right away and is also put in the arguments under the key
        // that onCreateView reads.
        val sf = FragmentWalletGroup()
        sf.order_state = title
        sf.arguments = Bundle().apply { putString("order_state", title) }
        return sf
    }


    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the layout's root params are not applied against a
        // container.
        val view = inflater.inflate(R.layout.layout_item_order, null)
        // Restores the title from the arguments, which outlive a fragment being re-created by the
        // system.
        arguments?.getString("order_state")?.let { order_state = it }
        // Fetches only when nothing is loaded, so building the view again over held data sends no
        // new request.
        if (dataArr==null){
            getOrderPrint()
        }
        rv_order_list = view.findViewById(R.id.rv_order_list)
        rv_order_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_order_list.itemAnimator = DefaultItemAnimator()
        // A view built again over data already loaded gets an adapter over that data.
        if (dataArr != null) {
            orderAdapter = SimpleAdapter(context!!, dataArr!!, order_state)
            rv_order_list.adapter = orderAdapter
        }
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        // Lets the list content move down together with the header while the user pulls.
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        // Pull-to-refresh starts again from page 1 and reloads the whole list, replacing the
        // adapter.
        mRefreshLayout.setOnRefreshListener { it: RefreshLayout ->
            page = 1
            getOrderPrint()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Maps the title to a server action, sends it with the page number, and on success swaps in a
     * new adapter over the returned array.
     */
    fun getOrderPrint(){
        // Stays empty when the title matches none of the four, and is still sent as such.
        var action = ""
        if (order_state == "资金流水"){
            action = "fund_log_list"
        }else if (order_state == "保修期押金"){
            action = "yongjin_log_list"
        }else if (order_state == "接单押金"){
            action = "yajin_log_list"
        }else if (order_state == "提现"){
            action = "tixian_log_list"
        }

        val map: HashMap<String, String> = HashMap()
        map["action"] = action
        map["pageindex"] = page.toString()
        // The subscription is bound until the DESTROY event, so a reply that comes after
        // destruction never reaches the callbacks below. The context!! means the fragment must
        // still be attached when this is called.
        RetrofitManager.instance.service.money_list_action(map).compose(NetworkScheduler.compose()).bindUntilEvent(this, FragmentEvent.DESTROY).subscribe(object : RequestCallback<Any>(context!!){
            override fun success(data: String) {
                // The spinner is stopped before parsing, so it ends even when the code is not
                // success or no branch matches.
                mRefreshLayout.finishRefresh()
                val result = JSON.parseObject(data)
                Log.i("aaaaaaaa", result.toString())
                // Only code "0" is handled; any other code stops the spinner and changes nothing
                // on screen.
                if (result.getString("code").toString() == "0"){
                    if (order_state == "资金流水"){
                        dataArr = result.getJSONObject("data").getJSONArray("entFundList")
                        orderAdapter = SimpleAdapter(context!!, dataArr!!, order_state)
                        rv_order_list.adapter = orderAdapter
                        orderAdapter.notifyDataSetChanged()
                    }else if (order_state == "保修期押金"){
                        // Both deposit titles read the same list key and differ only in the action
                        // sent and the section shown.
                        dataArr = result.getJSONObject("data").getJSONArray("entFuWuYaJinList")
                        orderAdapter = SimpleAdapter(context!!, dataArr!!, order_state)
                        rv_order_list.adapter = orderAdapter
                        orderAdapter.notifyDataSetChanged()
                    }else if (order_state == "接单押金"){
                        dataArr = result.getJSONObject("data").getJSONArray("entFuWuYaJinList")
                        orderAdapter = SimpleAdapter(context!!, dataArr!!, order_state)
                        rv_order_list.adapter = orderAdapter
                        orderAdapter.notifyDataSetChanged()
                    }else if (order_state == "提现"){
                        // Each branch builds a new adapter rather than updating the old one, so
                        // the list always shows exactly the latest array.
                        dataArr = result.getJSONObject("data").getJSONArray("entTiXianList")
                        orderAdapter = SimpleAdapter(context!!, dataArr!!, order_state)
                        rv_order_list.adapter = orderAdapter
                        orderAdapter.notifyDataSetChanged()
                    }
                }
            }

            // A failed request stops the refresh spinner and shows the server's error message, and
            // dataArr keeps its earlier value.
            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                mRefreshLayout.finishRefresh()
                Toast.makeText(context,apiErrorModel.message,Toast.LENGTH_SHORT).show()
            }
        })
    }
}
