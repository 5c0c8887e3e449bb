/*
 * Shows the list of chat conversations from the server and opens a chat detail screen for the one
 * tapped. onCreate sets up the RecyclerView and pull-to-refresh, then calls refresh. refresh
 * fetches the list, and on success it wraps the returned array in a new SimpleAdapter. The adapter
 * binds each array element as one row. Its click handler picks which member ID to pass to
 * ChatDetailActivity. The request lives only until the activity's DESTROY event, and both
 * callbacks end the refresh animation.
 */
package com.example.lhf.master.work.activity.Home

import android.annotation.SuppressLint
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.bumptech.glide.Glide
import com.example.lhf.master.work.R
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.util.HashMap

import org.jetbrains.anko.startActivity

class ChatListActivity : BaseNormalActivity(){

    /**
     * Assigned only in a successful refresh, so reading it before the first good response throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chatAdapter: SimpleAdapter
    /**
     * Null until the first successful response; each later success replaces it with a new array
     * rather than merging rows into it.
     */
    var dataArr: JSONArray? = null

    /**
     * One row per element of the given array; the adapter keeps that array and never changes it,
     * so new data means a new adapter.
     */
    class SimpleAdapter(private var context: Context, private var data: JSONArray) : RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder>() {

        inner class SimpleViewHolder(view: View)
            : RecyclerView.ViewHolder(view) {
            var rl_chat_list : RelativeLayout
            var iv_chat_list : ImageView
            var tv_chat_list_time : TextView
            var tv_chat_list_title : TextView
            var tv_chat_list_detail : TextView
            init {
                rl_chat_list = view.findViewById(R.id.rl_chat_list)
                iv_chat_list = view.findViewById(R.id.iv_chat_list)
                tv_chat_list_time = view.findViewById(R.id.tv_chat_list_time)
                tv_chat_list_title = view.findViewById(R.id.tv_chat_list_title)
                tv_chat_list_detail = view.findViewById(R.id.tv_chat_list_detail)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            return SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chat_list_items, parent, false))
        }

        @SuppressLint("SetTextI18n")
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            // Unchecked cast that assumes each element is a string-keyed map. Every value is read
            // through toString, so a missing key yields the text "null", not an empty string; a
            // missing head picture therefore goes to Glide, not to the fallback.
            val map = data[position] as MutableMap<String, String>
            val imageStr = map["fasong_memberHeadPic"].toString()
            // Only an empty string falls back to the bundled user drawable, after clearing what a
            // recycled row loaded. Any other value is handed to Glide.
            if (imageStr == ""){
                Glide.with(context).clear(holder.iv_chat_list)
                holder.iv_chat_list.setBackgroundResource(R.drawable.user)
            } else {
                Glide.with(context)
                        .load(imageStr)
                        .into(holder.iv_chat_list)
            }
            holder.tv_chat_list_time.text = map["addTime"].toString()
            holder.tv_chat_list_title.text = map["fasong_memberName"].toString()
            holder.tv_chat_list_detail.text = map["content"].toString()
            // Set on every bind, so a recycled row's listener is replaced and always captures the
            // map for the current position.
            holder.rl_chat_list.setOnClickListener {
                // "true" means the other party is the sender, so fasong_memberID is used. Any
                // other value, including a missing key read as "null", selects jieshou_memberID.
                val memberID = if (map["isMemberFaSong"].toString() == "true"){
                    map["fasong_memberID"].toString()
                } else {
                    map["jieshou_memberID"].toString()
                }
                // Anko's helper builds the Intent and adds memberID as a string extra for
                // ChatDetailActivity.
                context.startActivity<ChatDetailActivity>("memberID" to memberID)
            }
        }

        /**
         * Defers to the base adapter's default of 0, so all rows share the single view type
         * created in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            return data.size
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)

        // The RecyclerView lays out nothing until a layout manager is set.
        findViewById<RecyclerView>(R.id.rv_chat_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_chat_list).itemAnimator = DefaultItemAnimator()

        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableHeaderTranslationContent(true)
        // A pull-down gesture reruns the same request as the initial load.
        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener { refresh() }

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }

        // First load; until it succeeds the list has no adapter and stays empty.
        refresh()

    }

    private fun refresh() {

        val map = HashMap<String, String>()
        // The request body carries only this action key.
        map.put("action", "talk_list")

        // Binding to DESTROY disposes the subscription when the activity is destroyed, so a late
        // response does not touch its views.
        RetrofitManager.instance.service.talk_list(map).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object: RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        // The refresh indicator is stopped before the code is checked, so it ends
                        // whatever the server returns.
                        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                        val result = JSON.parseObject(data)

                        // Only code "0" updates the list. A missing code reads as "null", and any
                        // other code leaves the previous rows on screen without a message.
                        if (result.getString("code").toString() == "0"){

                            dataArr = result.getJSONObject("data").getJSONArray("talklist")
                            Log.i("aaaaaaaa", dataArr.toString())
                            // Assumes both data and talklist are present; if talklist is absent
                            // the non-null assertion throws.
                            chatAdapter = SimpleAdapter(context, dataArr!!)
                            findViewById<RecyclerView>(R.id.rv_chat_list).adapter = chatAdapter
                            chatAdapter.notifyDataSetChanged()

                        }

                    }
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                        // Failures show the error model's message as a short toast; the existing
                        // list is left unchanged.
                        Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })

    }
}
