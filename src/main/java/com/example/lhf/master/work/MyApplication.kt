/*
 * Sets up process-wide services when the app starts: leak detection, logging, display metrics,
 * activity lifecycle logging, default refresh header and footer, networking, WeChat registration,
 * text-to-speech and push messaging. Everything runs from onCreate, which also fills the
 * companion's context and instance before the other steps. A successful push registration saves
 * the device token into UserInfo and persists it. Each of the three notification callbacks walks
 * the message extras and speaks the value under "key1" through the shared tts engine, so tts must
 * already be built by onCreate.
 */
package com.example.lhf.master.work

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.utils.DisplayManager
import com.mob.MobSDK
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import java.util.Locale
import kotlin.properties.Delegates

class MyApplication : Application(), TextToSpeech.OnInitListener {
    var api: IWXAPI? = null
    /**
     * Only SUCCESS leads to a language check; any other status is ignored and no error is logged.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts!!.setLanguage(Locale.CHINESE)
            // Missing data or no Chinese support is only logged; later speak calls still go ahead.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.i("ffffff", "数据丢失或不支持")
            } else {
                Log.i("ffffff", "eeeeee")
                tts!!.setLanguage(Locale.CHINESE)

            }
        }
    }

    private var refWatcher: RefWatcher? = null
    /**
     * Created in onCreate and read with !! by onInit and the push callbacks, so they depend on
     * onCreate having run first.
     */
    private var tts: TextToSpeech? = null
    @SuppressLint("NewApi")
    override fun onCreate() {
        super.onCreate()
        // Set first because Delegates.notNull throws IllegalStateException on any read before this
        // assignment.
        context = applicationContext
        refWatcher = setupLeakCanary()
        initConfig()
        DisplayManager.init(this)
        // The callback object is a property initializer, so it already exists at construction,
        // before onCreate.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        instance =this
        // Called for each SmartRefreshLayout that has no header of its own; it sets white and
        // primary colours and returns a ClassicsHeader.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.color_white, R.color.colorPrimary) //全局设置主题颜色
            ClassicsHeader(context) //指定为经典Header
        })
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context, layout ->
            //指定为经典Footer
            ClassicsFooter(context).setDrawableSize(20f)
        })
        RetrofitManager.getInstance().init()
        // The same app id is used to create the API object and to register the app.
        api = WXAPIFactory.createWXAPI(this, Constants.weiXin_Appid); //向微信注册
        api!!.registerApp(Constants.weiXin_Appid); //将应用的AppId注册到微信

        MobSDK.init(this);
        // Binding is asynchronous; onInit runs later with the result.
        tts = TextToSpeech(this, this) // 参数Context,TextToSpeech.OnInitListener
        // These setters run right after construction, before onInit reports; on SUCCESS onInit
        // sets the language again.
        tts!!.setPitch(1f); // 设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
        tts!!.setSpeechRate(1.0f); // 设置语速
        tts!!.setLanguage(Locale.CHINESE);

       //初始化友盟数据统计
        UMConfigure.init(this, "YOUR_UMENG_APPKEY","Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET")

        val mPushAgent = PushAgent.getInstance(this)
        // Also show notifications while the app is in the foreground.
        mPushAgent.setNotificaitonOnForeground(true)
        /**
         * 注册推送服务
         */
        mPushAgent.register(object : IUmengRegisterCallback {
            // Called back by the push SDK; the token is stored on the shared UserInfo and saved.
            override fun onSuccess(deviceToken: String) {
                //注册成功会返回device token
                Log.i(TAG, "注册成功：deviceToken：-------->  " + deviceToken)
                UserInfo.sharedUserInfo().user_deviceToken = deviceToken
                UserInfo.sharedUserInfo().saveUserInfo()

            }

            // On failure the saved token is left unchanged.
            override fun onFailure(s: String, s1: String) {
                Log.e(TAG, "注册失败：-------->  s:$s,s1:$s1")
            }
        })

        /**
         * 自定义行为的回调处理，收到key1时朗读对应内容
         * */
       val  notificationClickHandler = object : UmengNotificationClickHandler(){
            override fun launchApp(context: Context, msg: UMessage) {
                super.launchApp(context, msg)

                // Every extra is logged, but only "key1" is spoken; QUEUE_FLUSH drops queued
                // speech. Example: extras {key1: "hello", key2: "x"} log both pairs and speak
                // "hello".
                for ((key, value) in msg.extra) {
                    Log.i("key--launchApp：", key)
                    Log.i("value--launchApp：", value)
                    when(key){
                        "key1"->{tts!!.speak(value, TextToSpeech.QUEUE_FLUSH, null, "1")}
                        else -> {}
                    }
                }
            }

            // Same handling as launchApp, after the default URL behaviour.
            override fun openUrl(context: Context, msg: UMessage) {
                super.openUrl(context, msg)
                for ((key, value) in msg.extra) {
                    Log.i("key--openUrl：", key)
                    Log.i("value--openUrl：", value)
                    when(key){
                        "key1"->{tts!!.speak(value, TextToSpeech.QUEUE_FLUSH, null, "1")}
                        else -> {}
                    }
                }
            }

            // Unlike the other two handlers this has no super call, and msg!! throws if the
            // message is null.
            override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
                for ((key, value) in msg!!.extra) {
                    Log.i("key--dealWith：", key)
                    Log.i("value--dealWith：", value)
                    when(key){
                        "key1"->{tts!!.speak(value, TextToSpeech.QUEUE_FLUSH, null, "1")}
                        else -> {}
                    }
                }
            }

       }
        mPushAgent.notificationClickHandler = notificationClickHandler
    }


    companion object {
        var TAG = "MyApplication"
        /**
         * JvmName renames the getter to appContext so it does not clash on the JVM with
         * getContext() declared below.
         */
        @get:JvmName("appContext") var context: Context by Delegates.notNull()
            private set
        fun getContext(): Context = context
        private var instance: MyApplication? = null
        /**
         * Casts the application context, so it throws ClassCastException if the running
         * Application is not MyApplication.
         */
        fun getRefWatcher(context: Context): RefWatcher? {
            val myApplication = context.applicationContext as MyApplication
            return myApplication.refWatcher
        }
    }



    /**
     * In the analyzer process the disabled watcher is returned instead of installing LeakCanary
     * there.
     */
    private fun setupLeakCanary(): RefWatcher {
        return if (LeakCanary.isInAnalyzerProcess(this)) {
            RefWatcher.DISABLED
        } else LeakCanary.install(this)


    }


    private fun initConfig() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // （可选）是否显示线程信息
                .methodCount(0)         // （可选）要显示的方法行数
                .methodOffset(7)        // （可选）隐藏内部方法调用到偏移量
                .tag("hao_zz")   // （可选）每个日志的全局标记
                .build()
        // isLoggable always returns false, so this adapter drops every message.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Only create, start and destroy events are logged, with the activity class name.
     */
    private val mActivityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: " + activity.componentName.className)
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: " + activity.componentName.className)
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: " + activity.componentName.className)
        }
    }
    /**
     * If called before onCreate sets instance, the receiver is stored and returned.
     */
    fun getInstance(): MyApplication {
        if (null == instance) {
            instance = this
        }
        return instance as MyApplication
    }
}
