package com.example.lhf.master.work

import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import com.example.lhf.master.work.appConfig.AppLoginManager
import com.example.lhf.master.work.appConfig.AppManager
import com.example.lhf.master.work.appConfig.UserInfo
import com.squareup.leakcanary.internal.LeakCanaryInternals
import io.reactivex.schedulers.Schedulers
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.Sandbox
import stubserver.StubServer
import java.lang.reflect.Method

/**
 * Robolectric's runner, which first starts the stand-in server inside the test's sandbox and points the app's
 * root_url setting at it, so that MyApplication (created from the manifest before each test) talks to it.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        sandbox.bootstrappedClass<Any>(Backend::class.java).getMethod("start").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** The one stand-in server of the test JVM's sandbox. */
object Backend {
    lateinit var server: StubServer

    @JvmStatic
    fun start() {
        // Each test is a new start of the app, but the sandbox keeps static state from the tests before it.
        LeakCanaryInternals.installedRefWatcher = null
        // No timers or requests of the apps before it (their activities are never destroyed).
        Schedulers.shutdown()
        Schedulers.start()
        for ((owner, field) in listOf(UserInfo::class.java to "singleton", AppManager::class.java to "activityStack",
                AppLoginManager::class.java to "activityStack", LocalBroadcastManager::class.java to "mInstance")) {
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        if (!::server.isInitialized) server = StubServer.start()
        System.setProperty("app.root_url", server.url)
    }
}

/** Runs the main looper until [done] holds (replies arrive on OkHttp's threads), or fails after [ms]. */
fun waitFor(ms: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $ms ms")
        Thread.sleep(20)
    }
}
