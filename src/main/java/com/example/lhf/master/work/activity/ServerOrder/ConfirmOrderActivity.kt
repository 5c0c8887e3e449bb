/*
 * Shows a service order that a worker is about to take, gets the worker's consent to the
 * agreements, and submits the payment the server asks for before the order is accepted. onCreate
 * registers a local receiver, reads orderId and serverListItemIndex from the intent, calls refresh
 * to fill the views from the order detail request, and wires click listeners. takeOrder checks
 * that the consent images are selected, then posts fuwu_order_yjpay. It either hands a PayReq to
 * the app's WeChat API or calls paySuccess directly. When WeChat is used, the outcome comes back
 * through the WXpayresult local broadcast that WXLocalReveiver turns into paySuccess or a failure
 * toast.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.AppManager
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.setContentView

class ConfirmOrderActivity: BaseNormalActivity() {
    /**
     * Sent as orderID in both requests and passed on to TakeOrderSuccessActivity; it stays empty
     * if the intent has no orderId extra.
     */
    var orderId = ""
    /**
     * The "-1" default means there is no list item to remove in paySuccess; it is kept as a string
     * because it is read with getStringExtra and forwarded unchanged as the "index" extra.
     */
    var serverListItemIndex = "-1"
    /**
     * Each of the three protocol ImageViews stores its consent state in isSelected, which the
     * click listeners toggle and takeOrder reads; there is no other field for it.
     */
    lateinit var safeProtocolImage:ImageView
    lateinit var safeProtocol: TextView
    lateinit var safeProtocolDetail: TextView
    lateinit var takeOrderProtocolImage:ImageView
    lateinit var takeOrderProtocol:TextView
    lateinit var takeOrderProtocolDetail:TextView
    lateinit var ruZhuProtocolImage:ImageView
    lateinit var ruZhuProtocol:TextView
    lateinit var ruZhuProtocolDetail:TextView
    lateinit var totalTipLab:TextView
    lateinit var totalRuZhuTipLab:TextView
    /**
     * The visibility of this row decides whether takeOrder demands the third consent; refresh sets
     * it from isBaoZhengJin_price.
     */
    lateinit var confirm_order_rl_ru_zhu:RelativeLayout
    lateinit var totalSafeTipLab:TextView
    lateinit var addressLab:TextView
    lateinit var bookingTimeLab:TextView
    lateinit var orderNumLab:TextView
    lateinit var serverProjectLab:TextView
    lateinit var orderStateLab:TextView
    lateinit var confirm_order_rl_user_photo:RelativeLayout
    lateinit var userDescription:TextView
    lateinit var userPicOne:ImageView
    lateinit var userPicTwo:ImageView
    lateinit var userPicThree:ImageView
    lateinit var userPicFour:ImageView
    lateinit var userPicFive:ImageView
    lateinit var userPicSix:ImageView
    lateinit var submit:Button
    /**
     * The receiver members are created in onCreate and released in onDestroy, whose non-null
     * assertions rely on onCreate having run first.
     */
    private var wxIntentFilter: IntentFilter? = null
    private var wxLocalBroadcastManager: LocalBroadcastManager? = null
    private var wxLocalReceiver: WXLocalReveiver? = null
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From here on the lateinit view fields are read by listeners and request callbacks, so
        // they must be assigned while this layout is built.
        ConfirmOrderActivityUI().setContentView(this)
        wxIntentFilter = IntentFilter()
        wxIntentFilter!!.addAction("WXpayresult") //只有持有相同的action的接受者才能接收此广播
        wxLocalBroadcastManager = LocalBroadcastManager.getInstance(this) //获取本地广播实例
        wxLocalReceiver = WXLocalReveiver()
        //注册本地接收器
        wxLocalBroadcastManager!!.registerReceiver(wxLocalReceiver!!, wxIntentFilter!!)
        val intentData = intent
        // A missing extra leaves the default in place, so refresh and takeOrder would then send an
        // empty orderID.
        if (intentData.getStringExtra("orderId") != null){
            orderId =    intentData.getStringExtra("orderId")
        }
        if (intentData.getStringExtra("serverListItemIndex") != null){
            serverListItemIndex =    intentData.getStringExtra("serverListItemIndex")
        }
        // The detail request completes asynchronously, while the listeners below are attached at
        // once; a tap on submit before the reply arrives sees whatever row visibility the layout
        // started with.
        refresh()

        // Opens WebviewActivity with a title and the agreement page id 23 under
        // Constants.root_url; it does not change the consent state.
        safeProtocolDetail.setOnClickListener {

            AnkoInternals.internalStartActivity(this,WebviewActivity::class.java,
                    arrayOf("title" to "施工安全保险内容",
                            "url" to Constants.root_url+"app_sys_detail.aspx?id=23"))
        }
        // The label and the image share one isSelected flag and swap the same two drawables, so
        // tapping either keeps them in step; two taps bring it back to unselected.
        safeProtocol.setOnClickListener {
            safeProtocolImage.isSelected = !safeProtocolImage.isSelected
            if (safeProtocolImage.isSelected){
                safeProtocolImage.setBackgroundResource(R.drawable.agreement_consent_select)
            }else{
                safeProtocolImage.setBackgroundResource(R.drawable.agreement_consent_noselect)
            }
        }
        safeProtocolImage.setOnClickListener {
            safeProtocolImage.isSelected = !safeProtocolImage.isSelected
            if (safeProtocolImage.isSelected){
                safeProtocolImage.setBackgroundResource(R.drawable.agreement_consent_select)
            }else{
                safeProtocolImage.setBackgroundResource(R.drawable.agreement_consent_noselect)
            }
        }
        // Same pattern as the safety agreement, with page id 22 for the take-order agreement.
        takeOrderProtocolDetail.setOnClickListener {

            AnkoInternals.internalStartActivity(this,WebviewActivity::class.java,
                    arrayOf("title" to "随手帮平台接单协议",
                            "url" to Constants.root_url+"app_sys_detail.aspx?id=22"))
        }
        takeOrderProtocol.setOnClickListener {
            takeOrderProtocolImage.isSelected = !takeOrderProtocolImage.isSelected
            if (takeOrderProtocolImage.isSelected){
                takeOrderProtocolImage.setBackgroundResource(R.drawable.agreement_consent_select)
            }else{
                takeOrderProtocolImage.setBackgroundResource(R.drawable.agreement_consent_noselect)
            }
        }
        takeOrderProtocolImage.setOnClickListener {
            takeOrderProtocolImage.isSelected = !takeOrderProtocolImage.isSelected
            if (takeOrderProtocolImage.isSelected){
                takeOrderProtocolImage.setBackgroundResource(R.drawable.agreement_consent_select)
            }else{
                takeOrderProtocolImage.setBackgroundResource(R.drawable.agreement_consent_noselect)
            }
        }
        // Same pattern, with page id 21 for the deposit agreement, whose row may be hidden.
        ruZhuProtocolDetail.setOnClickListener {

            AnkoInternals.internalStartActivity(this,WebviewActivity::class.java,
                    arrayOf("title" to "掌上师傅保证金协议",
                            "url" to Constants.root_url+"app_sys_detail.aspx?id=21"))
        }
        ruZhuProtocol.setOnClickListener {
            ruZhuProtocolImage.isSelected = !ruZhuProtocolImage.isSelected
            if (ruZhuProtocolImage.isSelected){
                ruZhuProtocolImage.setBackgroundResource(R.drawable.agreement_consent_select)
            }else{
                ruZhuProtocolImage.setBackgroundResource(R.drawable.agreement_consent_noselect)
            }
        }
        ruZhuProtocolImage.setOnClickListener {
            ruZhuProtocolImage.isSelected = !ruZhuProtocolImage.isSelected
            if (ruZhuProtocolImage.isSelected){
                ruZhuProtocolImage.setBackgroundResource(R.drawable.agreement_consent_select)
            }else{
                ruZhuProtocolImage.setBackgroundResource(R.drawable.agreement_consent_noselect)
            }
        }
        // Each tap goes through the consent checks in takeOrder before any request is made.
        submit.setOnClickListener {
            takeOrder()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver no longer calls paySuccess on a
        // destroyed activity.
        wxLocalBroadcastManager!!.unregisterReceiver(wxLocalReceiver!!)
    }
    /**
     * Reached from two paths: the server reports that no WeChat payment is needed, or the receiver
     * gets result "0". It first asks AppManager to go back to the index activity with 0. If an
     * index was passed, for example "3", it broadcasts removeServerListItem with item
     * waitTakeOrder and index "3". Last, it starts TakeOrderSuccessActivity with orderId.
     */
    internal fun paySuccess(){
        AppManager().getAppManager().backToIndexActivity(0)
        if (serverListItemIndex != "-1"){
            // Uses the application context, so the broadcast does not depend on this activity
            // still being on screen after backToIndexActivity.
            val localBroadcastManager =  LocalBroadcastManager.getInstance(MyApplication.context)
            val intent =  Intent("removeServerListItem")
            intent.putExtra("item","waitTakeOrder")
            intent.putExtra("index",serverListItemIndex)
            localBroadcastManager.sendBroadcast(intent)
        }
        AnkoInternals.internalStartActivity(this,TakeOrderSuccessActivity::class.java,
                arrayOf("orderId" to orderId))
    }
    /**
     * The checks run in a fixed order (take-order agreement, safety, then deposit). The first
     * unmet one shows its toast and returns, so only one message appears per tap and no request is
     * sent.
     */
    private  fun takeOrder( ){
        if (!takeOrderProtocolImage.isSelected){
            var toast = Toast.makeText(this,"请阅读并同意《随手帮平台接单协议》",Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        if (!safeProtocolImage.isSelected){
            var toast = Toast.makeText(this,"请阅读并同意《施工安全保险内容》",Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        // The deposit consent counts only while its row is visible, which refresh sets only for a
        // nonzero isBaoZhengJin_price.
        if (confirm_order_rl_ru_zhu.visibility == View.VISIBLE){
            if (!ruZhuProtocolImage.isSelected){
                var toast = Toast.makeText(this,"请阅读并同意《掌上师傅保证金协议》",Toast.LENGTH_SHORT)
                toast.show()
                return
            }
        }
        var map:HashMap<String,String> = HashMap()
        map["action"] = "fuwu_order_yjpay"
        map["orderID"] = orderId
        var observable =  RetrofitManager.instance.service.fuwu_order_yjpay(map)   // after listening by DestroyEvent auto remove this observer
                .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object: RequestCallback<Any>(this@ConfirmOrderActivity) {
            @SuppressLint("SetTextI18n")
            override fun success(data: String) {
                val result: JSONObject = JSON.parseObject(data)
                Log.i("aaaaaaaaa", result.toString())
                if (result.getString("code").toString() == "0") {
                    // getBooleanValue yields false when isNeedWXPay is absent, and that case goes
                    // straight to paySuccess.
                    if (result.getJSONObject("data").getBooleanValue("isNeedWXPay")){
                        // Each field is copied from the server's data object by name; packageValue
                        // is the fixed value the WeChat SDK expects for app payments.
                        val req =     PayReq()
                        req.appId = result.getJSONObject("data").getString("appid").toString()
                        req.partnerId = result.getJSONObject("data").getString("partnerid").toString()
                        req.prepayId = result.getJSONObject("data").getString("prepayid").toString()
                        req.nonceStr = result.getJSONObject("data").getString("noncestr").toString()
                        req.timeStamp = result.getJSONObject("data").getString("timestamp").toString()
                        req.packageValue = "Sign=WXPay"
                        req.sign = result.getJSONObject("data").getString("sign").toString()
                        req.extData = "app data"
                        val msgApi =   MyApplication().getInstance().api
                        // sendReq only hands the request to WeChat; this activity learns the
                        // outcome only through the WXpayresult broadcast its receiver listens for.
                        Log.i("1234567", msgApi!!.sendReq(req).toString())
                    }else{
                        paySuccess()
                    }
                }else{
                    // For a nonzero code the server's msg is shown, and no payment or navigation
                    // happens.
                    var toast = Toast.makeText(this@ConfirmOrderActivity,result.getString("msg").toString(),Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
            // A transport or API error only shows its message; state is unchanged, so the user can
            // tap submit again.
            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                Toast.makeText(this@ConfirmOrderActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }
    /**
     * Fetches my_fuwu_order_detail for orderId and fills the labels, the photo block and the
     * deposit row. A reply whose code is not "0" leaves every view untouched.
     */
    fun refresh(){
        var map:HashMap<String,String> = HashMap()
        map["action"] = "my_fuwu_order_detail"
        map["orderID"] = orderId
        var observable =  RetrofitManager.instance.service.my_fuwu_order_detail(map)   // after listening by DestroyEvent auto remove this observer
                .compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object: RequestCallback<Any>(this@ConfirmOrderActivity) {
            @SuppressLint("SetTextI18n")
            override fun success(data: String) {
                val result: JSONObject = JSON.parseObject(data)
                Log.i("aaaaaaaaa", result.toString())
                if (result.getString("code").toString() == "0") {
                    // The entOrder object is also viewed as a map so the remark and picture fields
                    // can be read with ?: defaults.
                    var entOrder =  result.getJSONObject("data").getJSONObject("entOrder") as MutableMap<String, String>
                    totalTipLab.text = "接单需支付" + result.getJSONObject("data").getString("shifu_jiedan_yajin") + "元押金"
                    totalSafeTipLab.text = "购买施工安全保险（" + result.getJSONObject("data").getString("shifu_jiedan_baoxian") + "元）"
                    // The four sjr_ fields are joined with no separator between them.
                    addressLab.text =result.getJSONObject("data").getJSONObject("entOrder").getString("sjr_sheng")+
                    result.getJSONObject("data").getJSONObject("entOrder").getString("sjr_shi")+
                    result.getJSONObject("data").getJSONObject("entOrder").getString("sjr_qu")+
                    result.getJSONObject("data").getJSONObject("entOrder").getString("sjr_address")
                    bookingTimeLab.text = result.getJSONObject("data").getJSONObject("entOrder").getString("yyTime")
                    orderNumLab.text = "订单编号：" + result.getJSONObject("data").getJSONObject("entOrder").getString("orderCode")
                    serverProjectLab.text = "维修项目：" +result.getJSONObject("data").getJSONObject("entOrder").getString("fuwuName")
                    orderStateLab.text = "订单状态："+
                    orderState(result.getJSONObject("data").getJSONObject("entOrder").getIntValue("fuwuOrderStatus"))
                    userDescription.setText(entOrder["sjr_remark"].toString())
                    // Only xd_pic1 decides whether the photo block is shown; if xd_pic1 is empty
                    // and xd_pic2 is set, the block stays hidden.
                    if ((entOrder["xd_pic1"] ?: "") != ""){
                        confirm_order_rl_user_photo.visibility = View.VISIBLE
                        val userPicOne_str =  entOrder["xd_pic1"] ?: ""
                        val userPicTwo_str =  entOrder["xd_pic2"] ?: ""
                        val userPicThree_str =  entOrder["xd_pic3"] ?: ""
                        val userPicFour_str =  entOrder["xd_pic4"] ?: ""
                        val userPicFive_str =  entOrder["xd_pic5"] ?: ""
                        val userPicSix_str =  entOrder["xd_pic6"] ?: ""
                        // Each of the six slots is loaded only when its URL is non-empty; empty
                        // slots keep what the layout gave them.
                        if (userPicOne_str != "" ) {
                            Glide.with(this@ConfirmOrderActivity).load(userPicOne_str )
                                    .into(userPicOne)
                        }
                        if (userPicTwo_str != "" ) {
                            Glide.with(this@ConfirmOrderActivity).load(userPicTwo_str )
                                    .into(userPicTwo)
                        }
                        if (userPicThree_str != "" ) {
                            Glide.with(this@ConfirmOrderActivity).load(userPicThree_str )
                                    .into(userPicThree)
                        }
                        if (userPicFour_str != "" ) {
                            Glide.with(this@ConfirmOrderActivity).load(userPicFour_str )
                                    .into(userPicFour)
                        }
                        if (userPicFive_str != "" ) {
                            Glide.with(this@ConfirmOrderActivity).load(userPicFive_str )
                                    .into(userPicFive)
                        }
                        if (userPicSix_str != "" ) {
                            Glide.with(this@ConfirmOrderActivity).load(userPicSix_str )
                                    .into(userPicSix)
                        }
                    }else{
                        confirm_order_rl_user_photo.visibility = View.GONE
                    }
                    // A value of 0 or a missing value hides the row, so takeOrder skips the
                    // deposit consent. A value such as 500 shows the row, and the label text
                    // includes 500.
                    if ( result.getJSONObject("data").getIntValue("isBaoZhengJin_price") == 0){
                        confirm_order_rl_ru_zhu.visibility = View.GONE
                    }else{
                        confirm_order_rl_ru_zhu.visibility = View.VISIBLE
                        totalRuZhuTipLab.text = "入驻平台需支付"+result.getJSONObject("data").getIntValue("isBaoZhengJin_price").toString()+"元保证金"
                    }

                }
            }
            // On failure the labels keep their layout defaults and only a toast appears.
            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                Toast.makeText(this@ConfirmOrderActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }
    /**
     * Maps fuwuOrderStatus codes to display labels; 0 and any code not listed give an empty
     * string.
     */
    private fun orderState(state:Int):String{
        return when (state){
            -3->{
                "师傅服务失败_待重新派单"
            }
            -2->{
                "服务完毕"
            }
            -1->{
                "用户取消"
            }
            1->{
                "待支付预约金"
            }
            2->{
                "派单中"
            }
            3->{
                "待接单"
            }
            4->{
                "待师傅上门服务"
            }
            5->{
                "待付款"
            }
            6->{
                "服务完毕"
            }
            else ->{
                ""
            }
        }
    }
    /**
     * An inner class so it can call paySuccess and use the activity as the toast context.
     */
    inner class WXLocalReveiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //在onReceive方法中处理支付回调的结果，延时100ms执行
             Handler().postDelayed({

                 // A missing result extra becomes the string "null" through toString, so it falls
                 // into the failure toast like any value other than "0".
                 if (intent.getStringExtra("result").toString() == "0") {
                paySuccess()
        } else {
            var toast = Toast.makeText(this@ConfirmOrderActivity,"支付失败",Toast.LENGTH_SHORT)
            toast.show()

        }}, 100)
    }
}
}
