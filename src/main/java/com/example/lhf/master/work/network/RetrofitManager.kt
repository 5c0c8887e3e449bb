package com.example.lhf.master.work.network

import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.appConfig.UserInfo
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The one Retrofit client of the app. init() (re)builds it on the root_url current at that moment;
 * every request carries the stored session key as the query parameter autoLoginKey.
 */
class RetrofitManager private constructor() {

    private var apiService: ApiService? = null

    @get:JvmName("service")
    val service: ApiService
        get() = apiService ?: init().let { apiService!! }

    fun getService(): ApiService = service

    fun init() {
        val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(sessionInterceptor)
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(Constants.root_url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        apiService = retrofit.create(ApiService::class.java)
    }

    /** Adds autoLoginKey to the URL of each request while a technician is logged in. */
    private val sessionInterceptor = Interceptor { chain ->
        val request = chain.request()
        val key = UserInfo.sharedUserInfo().user_autoLoginKey
        if (key.isNullOrEmpty()) {
            chain.proceed(request)
        } else {
            val url = request.url().newBuilder().setQueryParameter("autoLoginKey", key).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    companion object {
        @get:JvmName("instance")
        val instance: RetrofitManager = RetrofitManager()

        fun getInstance(): RetrofitManager = instance
    }
}
