/*
 * Lets a user request a cash withdrawal to a bank card. On creation the screen builds its view,
 * then calls refresh to fetch the saved bank details and withdrawable balance and prefill the
 * form. Pressing submit checks that all five inputs are filled and sends them in one request. A
 * success reply closes the screen; any other reply shows the server's message. Both requests are
 * bound to the activity's lifecycle, and both callbacks write into the same view fields the form
 * reads from.
 */
package com.example.lhf.master.work.activity.mine

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.Editable
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk27.coroutines.onClick

//提现
class CashWithdrawalActivity : BaseNormalActivity() {
    /**
     * Views shared by the prefill in refresh and the submit handler; each must be assigned before
     * first use, because reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bankName: EditText
    lateinit var subBranch: EditText
    lateinit var userName: EditText
    lateinit var bankNumber: EditText
    lateinit var cashWithdrawalMoneyLab: TextView
    lateinit var cashWithdrawalTotal: EditText
    lateinit var remark: TextView
    lateinit var submit: Button


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is set up before refresh and the click binding, because both of them use the
        // lateinit view fields.
        CashWithdrawalActivityUI().setContentView(this)
        refresh()
        submit.onClick {
            // A null result from checkBlank returns from the click handler at once, so the checks
            // run in field order and no request is built unless all five pass.
            val bankNameText = checkBlank(bankName, "请输入银行名称") ?: return@onClick
            val subBranchText = checkBlank(subBranch, "请输入所属支行") ?: return@onClick
            val userNameText = checkBlank(userName, "请输入开户人名") ?: return@onClick
            val bankNumberText = checkBlank(bankNumber, "请输入银行卡号") ?: return@onClick
            val cashWithdrawalTotalText = checkBlank(cashWithdrawalTotal, "请输入提现金额") ?: return@onClick
            val map = HashMap<String, String>()
            map["action"] = "tixian_save"
            map["bankName"] = bankNameText
            // The branch is sent under the key bankAddress, the same key refresh reads back into
            // subBranch, so prefilled values go back to the server unchanged.
            map["bankAddress"] = subBranchText
            map["bankOwnName"] = userNameText
            map["bankCardNo"] = bankNumberText
            // The amount is sent exactly as typed; nothing here parses it or compares it with the
            // shown balance.
            map["tixianprice"] = cashWithdrawalTotalText
            submit(map)
        }
    }

    private fun submit(map: Map<String, String>){
        RetrofitManager.instance
                .service
                .tixian_save(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this@CashWithdrawalActivity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this@CashWithdrawalActivity) {
                    @SuppressLint("SetTextI18n")
                    override fun success(data: String) {
                        val json = JSON.parseObject(data)
                        Log.i("aaaaaaaaa", json.toString())
                        // The code is compared as text, so only "0" counts as success (a numeric 0
                        // reads as "0.0" after the Gson round trip). Any other code, or a missing
                        // one (which reads as "null"), shows the reply's msg and the screen stays open.
                        if (json.getString("code").toString() == "0"){
                            Toast.makeText(this@CashWithdrawalActivity,"提交成功", Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            Toast.makeText(this@CashWithdrawalActivity, json.getString("msg"), Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On a transport or API error only the error's message is shown; the form
                    // keeps its contents, so the user can press submit again.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@CashWithdrawalActivity,apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }


    /**
     * Fetches the saved bank account and balance with the action my_bank and copies them into the
     * form. It is public, so it can be called again to reload the form.
     */
    fun refresh(){
        val map = HashMap<String, String>()
        map["action"] = "my_bank"
        RetrofitManager.instance
                .service
                .my_bank(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this@CashWithdrawalActivity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this@CashWithdrawalActivity) {
                    @SuppressLint("SetTextI18n")
                    override fun success(data: String) {
                        val json = JSON.parseObject(data)
                        Log.i("aaaaaaaaa", json.toString())
                        // The form is filled only when the code is "0"; any other code leaves it
                        // as it was and shows no message.
                        if (json.getString("code").toString() == "0"){
                            // Each value passes through Kotlin's toString on a possibly null
                            // String, so a key missing from data appears as the text "null" in its
                            // field.
                            bankName.text = Editable.Factory.getInstance().newEditable(json.getJSONObject("data").getString("bankName").toString())
                            userName.text = Editable.Factory.getInstance().newEditable(json.getJSONObject("data").getString("bankOwnName").toString())
                            bankNumber.text = Editable.Factory.getInstance().newEditable(json.getJSONObject("data").getString("bankCardNo").toString())
                            subBranch.text = Editable.Factory.getInstance().newEditable(json.getJSONObject("data").getString("bankAddress").toString())
                            // The balance goes into a label, not an input: a fund of 120.5 is
                            // shown as 可提现金额：￥120.5.
                            cashWithdrawalMoneyLab.text = "可提现金额：￥" + json.getJSONObject("data").getString("fund").toString()
                            remark.text = json.getJSONObject("data").getString("tixianRemark").toString()
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@CashWithdrawalActivity,apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
