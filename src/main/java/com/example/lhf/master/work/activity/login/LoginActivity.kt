/*
 * Login screen that wires clicks to open other screens, request an SMS code and log in. Login
 * checks phone, SMS code and password in turn, then sends them with the device token and location.
 * When the reply's code is "0" it stores the returned autoLoginKey and closes. A successful SMS
 * request starts a 99-second countdown on the timer view. Both network calls and the countdown are
 * bound to DESTROY, so they are dropped once the activity is destroyed.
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
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.activity.mine.WebviewActivity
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

import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class LoginActivity : BaseLoginActivity() {


    /**
     * These views are read only after setContentView in onCreate; reading any of them before it is
     * set throws UninitializedPropertyAccessException.
     */
    lateinit var learnMoreBtn: Button
    lateinit var forgetPasswordBtn: Button
    lateinit var registerBtn: Button
    lateinit var loginBtn: Button
    lateinit var phoneNumber: EditText
    lateinit var code: EditText
    lateinit var password: EditText
    lateinit var timer: TextView
    /**
     * Holds the countdown's subscription so onComplete can cancel it; it is null until the first
     * countdown starts.
     */
    var mSubscription: Subscription? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the click wiring below, which reads the lateinit views.
        LoginActivityUI().setContentView(this)

        //learn more
        learnMoreBtn.onClick {
            startActivity<WebviewActivity>("title" to "", "url" to Constants.learn_more_url)
        }

        //login
        loginBtn.onClick {
            // Each check runs only when the previous one returned non-null, so the map is built
            // only when all three fields pass.
            val mobile = checkBlank(phoneNumber, "手机号不能为空")
            if (mobile != null) {
                // The right-hand side still refers to the EditText field, because the new local is
                // not in scope in its own initializer. From here on, code means the String.
                val code = checkBlank(code, "请输入手机验证码")
                if (code != null) {
                    val password = checkBlank(password, "密码不能为空")
                    if (password != null) {
                        val map = HashMap<String, String>()
                        map.put("action", "login")
                        map.put("mobile", mobile)
                        map.put("password", password)
                        // The map holds only strings, so user values are turned into text with
                        // toString.
                        map.put("device_token", UserInfo.sharedUserInfo().user_deviceToken.toString())
                        map.put("device_token_type", "android")
                        map.put("latitude", UserInfo.sharedUserInfo().user_latitude.toString())
                        map.put("longitude", UserInfo.sharedUserInfo().user_longitude.toString())
                        map.put("mobilecode", code)
                        goToLogin(map)
                    }
                }
            }

        }
        //forgetPassword
        forgetPasswordBtn.onClick {
            startActivity<ForgetPasswordActivity>()
        }
        //register
        registerBtn.onClick {
            startActivity<RegisterActivity>()
        }

        //timer
        timer.onClick {
            //校验手机
            val mobile = checkBlank(phoneNumber, "请输入手机号码")
            // Only the phone number is needed to request the code; the action name tells the
            // server which flow the message belongs to.
            if (mobile != null) {
                val map = HashMap<String, String>()
                map.put("action", "login_sendmsg")
                map.put("mobile", mobile)
                getCode(map)
            }
        }
    }

    /**
     * 获取短信验证码
     */
    private fun getCode(map: Map<String, String>) {
        (RetrofitManager.instance.service.login_sendmsg(map))
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this@LoginActivity) {
                    override
                    fun success(data: String) {
                        // A "code" of "0" in the reply counts as success, and only then does the
                        // countdown start.
                        if (JSON.parseObject(data).getString("code").toString() == "0") {
                            Toast.makeText(this@LoginActivity, "操作成功", Toast.LENGTH_SHORT).show()
                            timer()
                        } else {
                            Toast.makeText(this@LoginActivity, "操作失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override
                    fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@LoginActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }

                })
    }

    /**
     * 倒计时
     * */
    private fun timer() {
        //倒计时的时间格式 99s
        val count: Long = 99
        //方法 Flowable.interval 无线创建数字序列  01234......
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(count)
                .map { t -> count - t }
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : Subscriber<Long> {
                    override fun onSubscribe(s: Subscription?) {
                        // Disabling the view during the countdown blocks a second SMS request
                        // until onComplete enables it again.
                        timer.setEnabled(false)
                        mSubscription = s
                        // Unbounded demand lets interval emit every tick without waiting for
                        // requests.
                        s?.request(java.lang.Long.MAX_VALUE)
                    }

                    override fun onNext(secondsLeft: Long?) {
                        timer.setText(secondsLeft.toString() + "s后重发")
                    }

                    override fun onComplete() {
                        timer.setText("获取验证码")
                        timer.setEnabled(true)
                        timer.textColor = Color.BLACK
                        mSubscription?.cancel()
                    }

                    // Errors are only printed. The label and the disabled state stay as they were.
                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }
                })
    }


    /**
     * 登录
     */
    private fun goToLogin(map: Map<String, String>) {
        (RetrofitManager.instance.service.login(map))
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this@LoginActivity) {
                    override
                    fun success(data: String) {
                        val result = JSON.parseObject(data)
                        // A non-"0" code shows a generic failure. Transport or API errors go to
                        // failure() instead.
                        if (result.getString("code").toString() == "0") {
                            toast("登录成功")
                            // Assumes a "data" object with "autoLoginKey" in a successful reply.
                            // The key is saved before finish() closes the screen.
                            UserInfo.sharedUserInfo().user_autoLoginKey = result.getJSONObject("data").getString("autoLoginKey")
                            UserInfo.sharedUserInfo().saveUserInfo()
                            finish()
                        } else {
                            toast("登录失败")
                        }
                    }

                    override
                    fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        // Shows the error model's message for network or API failures.
                        Toast.makeText(this@LoginActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
