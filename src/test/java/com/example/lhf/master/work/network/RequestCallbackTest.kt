/*
 * Checks RequestCallback, the app's RxJava observer, in three cases: a real request through
 * RetrofitManager to the Backend server, an observable that fails at once, and a member_info
 * request made without a login. The send helper subscribes a callback and waits until success or
 * onComplete sets done, then returns the success data or null.
 */
package com.example.lhf.master.work.network

import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.activity.login.LoginActivity
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.reactivex.Observable
import java.net.ConnectException

@RunWith(AppTestRunner::class)
class RequestCallbackTest {

    private fun send(activity: MainActivity, action: String): String? {
        // reply stays null unless success runs, and that null is what
        // replyWithoutSessionOpensLogin expects.
        var reply: String? = null
        var done = false
        // Only the action in the map decides what the server answers, so this one service method
        // also carries member_info.
        RetrofitManager.instance.service.version_info(hashMapOf("action" to action))
                .compose(NetworkScheduler.compose())
                .subscribe(object : RequestCallback<Any>(activity) {
                    override fun success(data: String) { reply = data; done = true }
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {}
                    // onComplete also sets done, so the wait ends even when success is never
                    // called.
                    override fun onComplete() { done = true }
                })
        waitFor { done }
        return reply
    }

    @Test
    fun appFromManifestTalksToStandInThroughRequestCallback() {
        // The runner must start the app's own MyApplication, not a plain application.
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reply = JSON.parseObject(send(main, "version_info"))
        assertEquals("0", reply.getString("code"))
        assertEquals(Backend.server.version, reply.getJSONObject("data").getString("version"))
    }

    @Test
    fun aFailedRequestReachesFailureWithItsKind() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var failed: ApiErrorModel? = null
        // Observable.error with no scheduler fails during subscribe, so failed is set before the
        // assert.
        Observable.error<Any>(ConnectException("refused")).subscribe(object : RequestCallback<Any>(main) {
            override fun success(data: String) {}
            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) { failed = apiErrorModel }
        })
        // A ConnectException maps to the NETWORK_NOT_CONNECT ordinal, with the exception's
        // toString as the message.
        assertEquals(ApiErrorModel(ApiErrorType.NETWORK_NOT_CONNECT.ordinal, "java.net.ConnectException: refused"), failed)
    }

    @Test
    fun replyWithoutSessionOpensLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Cleared so that nextStartedActivity is the login opened in reply to member_info.
        shadowOf(main).clearNextStartedActivities()
        assertNull(send(main, "member_info"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
