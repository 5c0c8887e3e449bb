/*
 * Runs the password-reset screen: tapping the timer view asks the server to send a code, and
 * tapping submit sends the phone number, code and new password. The layout is built by
 * ForgetPasswordActivityUI, and the click handlers are attached afterwards. A send reply whose
 * code is "0" starts a 99-second countdown that disables the timer view until it completes. A
 * submit reply whose code is "0" returns to the index activity. Both requests and the countdown
 * are bound to the activity's DESTROY event.
 */
package com.example.lhf.master.work.activity.login

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.appConfig.AppLoginManager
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

import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * 忘记密码
 */
class ForgetPasswordActivity : BaseLoginActivity() {
    lateinit var submitBtn: Button
    lateinit var loginBtn: Button
    lateinit var registerBtn: Button
    lateinit var phoneNumber: EditText
    lateinit var password: EditText
    lateinit var code: EditText
    lateinit var timer: TextView
    /**
     * Keeps the countdown's subscription so onComplete can cancel it; it stays null until the
     * first countdown starts.
     */
    var mSubscription: Subscription? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit widget fields are read right after this call, so this call must assign
        // them; reading one that is still unset throws UninitializedPropertyAccessException.
        ForgetPasswordActivityUI().setContentView(this)
        submitBtn.onClick {
            // The request is built only when checkBlank returns non-null text for the phone
            // number, then the code, then the password, in that order.
            checkBlank(phoneNumber, "请输入手机号码")?.let { mobile ->
                checkBlank(code, "请输入手机验证码")?.let { mobileCode ->
                    checkBlank(password, "请输入密码")?.let {
                        val map = HashMap<String, String>()
                        map["action"] = "forgetpassword"
                        map["mobile"] = mobile
                        map["mobilecode"] = mobileCode
                        map["password"] = it
                        submit(map)
                    }
                }
            }
        }
        loginBtn.onClick {
            // The login button only closes this screen, so the user goes back to the previous
            // activity in the task.
            finish()
        }
        registerBtn.onClick {
            startActivity<RegisterActivity>()
        }
        // The timer view also works as the send-code button, and only the phone number is required
        // here.
        timer.onClick {
            checkBlank(phoneNumber, "请输入手机号码")?.let {
                val map = HashMap<String, String>()
                map["action"] = "forgetpassword_sendmsg"
                map["mobile"] = it
                getCode(map)
            }
        }
    }

    private fun submit(map: Map<String, String>) {
        RetrofitManager.instance.service.forgetpassword(map).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        val result = JSON.parseObject(data)
                        // The reply's "code" field decides the outcome. If the field is missing,
                        // getString returns null and toString gives "null", so the failure toast
                        // is shown.
                        if (result.getString("code").toString() == "0") {
                            toast("操作成功")
                            AppLoginManager().appManager.backToIndexActivity(0)
                        } else {
                            toast("操作失败")
                        }

                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@ForgetPasswordActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }

                })

    }

    private fun getCode(map: Map<String, String>) {
        RetrofitManager.instance.service.forgetpassword_sendmsg(map).compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        val result = JSON.parseObject(data)
                        // Only a "0" reply starts the countdown, so a failed send leaves the timer
                        // view enabled for another try.
                        if (result.getString("code").toString() == "0") {
                            toast("发送成功")
                            timer()
                        } else {
                            toast("操作失败")
                        }

                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@ForgetPasswordActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }

                })

    }

    private fun timer() {
        // interval starts at 0 and take(99) passes ticks 0 to 98. TimerCountdownMapper turns these
        // into 99 down to 1, so the label never shows 0s before onComplete resets it.
        val time: Long = 99
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(time)
                .map(TimerCountdownMapper(time))
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : Subscriber<Long> {
                    // This runs after all 99 ticks and puts back the label, colour and
                    // clickability.
                    override fun onComplete() {
                        timer.text = "获取验证码"
                        timer.isEnabled = true
                        timer.textColor = Color.BLACK
                        mSubscription?.cancel()
                    }

                    // The view is disabled before any tick arrives, so another tap cannot start a
                    // second countdown. Requesting Long.MAX_VALUE lets every tick through without
                    // limits.
                    override fun onSubscribe(s: Subscription?) {
                        timer.isEnabled = false
                        mSubscription = s
                        s?.request(java.lang.Long.MAX_VALUE)
                    }

                    // An error only prints the stack trace, and the view's text and enabled state
                    // are not changed here.
                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }

                    override fun onNext(secondsLeft: Long?) {
                        timer.text = "${secondsLeft}s后重发"
                    }

                })
    }
}
