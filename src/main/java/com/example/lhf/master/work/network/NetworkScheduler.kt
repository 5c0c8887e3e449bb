/*
 * Provides a transformer for compose that subscribes on the IO scheduler and delivers results on
 * Android's main thread.
 */
package com.example.lhf.master.work.network

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object NetworkScheduler {

    // 封装线程转换类
    fun <T> compose() : ObservableTransformer<T, T>  = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
