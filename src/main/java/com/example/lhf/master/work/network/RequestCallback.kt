/*
 * Base observer for API calls, with subclasses implementing success and failure. onNext turns the
 * decoded value back into JSON and reads its code field. Four specific codes open the login or
 * real-name screen or toast the msg text, and none of those call success. Any other code passes
 * the whole object's JSON text to success. Errors from the request reach failure through onError.
 */
package com.example.lhf.master.work.network

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.activity.login.LoginActivity
import com.example.lhf.master.work.activity.mine.RealNameAuthenticationActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.AppLoginManager
import com.example.lhf.master.work.appConfig.AppManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// onNext 接收解析的json数据 错误回调实现两个方法

abstract class RequestCallback<T>(val context: Context) : Observer<T> {

    private object Status {
        var SUCCESS = 100
    }

    abstract fun success(data: String)
    abstract fun failure(statusCode: Int, apiErrorModel: ApiErrorModel)
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        // Round-trips the value through Gson, then fastjson: the Gson JsonObject's text goes to
        // success, the fastjson object serves field lookups. asJsonObject throws if the response
        // is not a JSON object.
        val gsonBuilder = GsonBuilder()
        gsonBuilder.enableComplexMapKeySerialization()
        val gson = gsonBuilder.create()
        val jsonStr = gson.toJson(t)
        val jp = JsonParser()
        val el = jp.parse(jsonStr)
        val res = el.asJsonObject
        val o: JSONObject = JSON.parseObject(res.toString())
        if (o.getString("code").toString() == "0002") {
            // Requires activityStack to be set. Login opens only when that stack is empty and
            // LoginActivity is not already in front, so repeated responses do not stack login
            // screens.
            val loginStack = AppLoginManager().getAppManager().activityStack ?: throw NullPointerException()
            if (loginStack.isEmpty() && AppManager().getAppManager().currentActivity().javaClass != LoginActivity::class.java) {
                val intent = Intent(AppManager().getAppManager().currentActivity(), LoginActivity::class.java)
                AppManager().getAppManager().currentActivity().startActivity(intent)
            }
        } else if (o.getString("code").toString() == "0003") {
            // Unlike 0004, this code also leaves a WebviewActivity in front undisturbed. Otherwise
            // the real-name screen opens with isShowLeftItem false.
            if (AppManager().getAppManager().currentActivity().javaClass != RealNameAuthenticationActivity::class.java && AppManager().getAppManager().currentActivity().javaClass != WebviewActivity::class.java) {
                val intent = Intent(AppManager().getAppManager().currentActivity(), RealNameAuthenticationActivity::class.java)
                intent.putExtra("isShowLeftItem",false)
                AppManager().getAppManager().currentActivity().startActivity(intent)
            }
        } else if (o.getString("code").toString() == "0004") {
            if (AppManager().getAppManager().currentActivity().javaClass != RealNameAuthenticationActivity::class.java) {
                val intent = Intent(AppManager().getAppManager().currentActivity(), RealNameAuthenticationActivity::class.java)
                intent.putExtra("isShowLeftItem",false)
                AppManager().getAppManager().currentActivity().startActivity(intent)
            }
        } else  if (o.getString("code").toString() == "5001") {
            // Uses the current activity as the toast context and shows the server's msg field.
            Toast.makeText(AppManager().getAppManager().currentActivity(),o.getString("msg").toString(),Toast.LENGTH_SHORT).show()
        }
        else {
            success(res.toString())
        }
    }

    override fun onComplete() {
    }

    /**
     * Every error, whatever its type, ends as a toast of the exception text, then goes to failure
     * with its ApiErrorType's ordinal as the status.
     */
    override fun onError(e: Throwable) {
        Log.i("aaaaaa",e.toString())
        // Unknown host and refused connection both map to NETWORK_NOT_CONNECT, so failure cannot
        // tell them apart. Any other error, decoding errors included, becomes UNEXPECTED_ERROR.
        val type = when (e) {
            is UnknownHostException -> ApiErrorType.NETWORK_NOT_CONNECT
            is ConnectException -> ApiErrorType.NETWORK_NOT_CONNECT
            is SocketTimeoutException -> ApiErrorType.CONNECTION_TIMEOUT
            else -> ApiErrorType.UNEXPECTED_ERROR
        }
        Toast.makeText(MyApplication().getInstance(),e.toString(),Toast.LENGTH_SHORT).show()
        failure(type.ordinal, ApiErrorModel(type.ordinal, e.toString()))
    }
}
