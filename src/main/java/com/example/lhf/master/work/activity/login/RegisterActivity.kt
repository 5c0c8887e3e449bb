/*
 * Runs a registration screen. It checks the agreement toggle and three text fields, then posts a
 * form map to the register endpoint, and it separately requests an SMS code for the entered phone.
 * Both requests go through RetrofitManager with NetworkScheduler's transformer and end on the
 * activity's DESTROY event, and each treats a JSON "code" of "0" as success. A successful code
 * request starts a 99-step countdown that keeps the resend view disabled until it ends. A
 * successful registration stores the returned autoLoginKey in UserInfo and finishes all activities
 * through AppLoginManager.
 */
package com.example.lhf.master.work.activity.login

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.AppLoginManager
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.base.BaseLoginActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class RegisterActivity : BaseLoginActivity() {
    lateinit var phoneNumber: EditText //手机号
    lateinit var code: EditText      //验证码
    lateinit var password: EditText  //密码
    lateinit var agree_iv: ImageView
    lateinit var agree_tv: TextView
    lateinit var timer: TextView     //重新获取验证码
    lateinit var submitBtn: Button   //注册
    lateinit var loginBtn: Button   //登录
    lateinit var protocol: TextView     //协议
    /**
     * Starts true, so submission is allowed until agree() toggles it off; the submit handler
     * checks it before any field validation.
     */
    var isChooseAgree = true  //是否同意协议
    lateinit var learnMoreBtn: Button
    /**
     * Set in onSubscribe in timer() and cancelled in onComplete; null until the first countdown
     * starts.
     */
    var mSubscription: Subscription? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The click wiring below reads the lateinit views, so they must be assigned by the time
        // this call returns, or access throws.
        RegisterActivityUI().setContentView(this)
        this.learnMoreBtn.onClick {
            startActivity<WebviewActivity>(Pair("title", ""), Pair("url", Constants.learn_more_url))
        }

        this.submitBtn.onClick {
            if (!this@RegisterActivity.isChooseAgree) { //未同意协议
                Toast.makeText(this@RegisterActivity, "请阅读并同意《掌上师傅入驻协议》", Toast.LENGTH_SHORT).show()
                return@onClick
            }

            // Fields are checked in order and a null from checkBlank ends the handler, so only the
            // first blank field's prompt shows and no request is sent.
            val phone = checkBlank(phoneNumber, "请输入手机号码") ?: return@onClick
            val code = checkBlank(this@RegisterActivity.code, "请输入手机验证码") ?: return@onClick
            val password = checkBlank(this@RegisterActivity.password, "请输入密码") ?: return@onClick

            // The keys are the request's form parameters; "action" differs between this map and
            // the one built for getCode.
            val map = HashMap<String, String>()
            map.put("action", "register")
            map.put("mobile", phone)
            map.put("mobilecode", code)
            map.put("password", password)
            this@RegisterActivity.submit(map)
        }

        this.loginBtn.onClick {
            AppLoginManager().appManager.backToIndexActivity(0)
        }

        this.protocol.onClick {
            startActivity<WebviewActivity>("title" to "掌上师傅入驻协议", "url" to Constants.root_url + "app_sys_detail.aspx?id=19")
        }

        this.agree_iv.setOnClickListener { agree() }
        this.agree_tv.setOnClickListener { agree() }

        // The countdown TextView also works as the send-code button; only the phone number is
        // required here.
        this.timer.onClick {
            val phone = checkBlank(phoneNumber, "请输入手机号码") ?: return@onClick
            val map = HashMap<String, String>()
            map.put("action", "register_sendmsg")
            map.put("mobile", phone)
            this@RegisterActivity.getCode(map)
        }
    }

    private fun submit(map: Map<String, String>) {
        RetrofitManager.instance.service
                .register(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    // The body arrives as a raw string and is parsed with fastjson; any "code"
                    // other than "0" shows a generic failure toast.
                    override fun success(data: String) {
                        val json = JSON.parseObject(data)
                        if (json.getString("code").toString() == "0") {
                            //登录成功
                            Toast.makeText(this@RegisterActivity, "登录成功", Toast.LENGTH_SHORT).show()
                            // The key is read from the nested "data" object and persisted before
                            // all activities are finished.
                            UserInfo.sharedUserInfo().user_autoLoginKey = json.getJSONObject("data").getString("autoLoginKey")
                            UserInfo.sharedUserInfo().saveUserInfo()

                            AppLoginManager().appManager.finishAllActivity()
                        } else {
                            //弹窗提示
                            Toast.makeText(this@RegisterActivity, "操作失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Errors show the message carried by ApiErrorModel; statusCode is not used.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@RegisterActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun getCode(map: Map<String, String>) {
        RetrofitManager.instance.service
                .register_sendmsg(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        val json = JSON.parseObject(data)
                        if (json.getString("code").toString() == "0") {
                            //提示验证码获取成功
                            Toast.makeText(this@RegisterActivity, "操作成功", Toast.LENGTH_SHORT).show()
                            // The countdown starts only after the server accepts the send, so a
                            // failed send leaves the button enabled for another try.
                            timer()

                        } else {
                            //提示操作失败
                            Toast.makeText(this@RegisterActivity, "操作失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@RegisterActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun timer() {
        val count = 99L
        // interval emits 0, 1, 2, … each second from the start; take(99) keeps 99 ticks and map
        // turns them into 99 down to 1, so the label reads 99s first and 1s last, on the main
        // thread, before onComplete restores it.
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(count)
                .map { count - it }
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : Subscriber<Long> {
                    // Disabling here, before the first tick, blocks a second send while counting;
                    // the unbounded request lets every tick through.
                    override fun onSubscribe(s: Subscription?) {
                        timer.isEnabled = false
                        mSubscription = s
                        s?.request(Long.MAX_VALUE)
                    }

                    override fun onNext(secondsLeft: Long?) {
                        timer.text = "${secondsLeft}s后重发"
                    }

                    // Restores the label text, re-enables the view and sets black text.
                    override fun onComplete() {
                        timer.text = "获取验证码"
                        timer.isEnabled = true
                        timer.setTextColor(Color.BLACK)
                        mSubscription?.cancel()
                    }

                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }
                })
    }

    /**
     * Called from both the checkbox image and its label; flips the flag and swaps the image's
     * background to match the new state.
     */
    fun agree() {
        this.isChooseAgree = !this.isChooseAgree
        if (this.isChooseAgree) {
            this.agree_iv.setBackgroundResource(R.drawable.agreement_consent_select)
        } else {
            this.agree_iv.setBackgroundResource(R.drawable.agreement_consent_noselect)
        }
    }
}
