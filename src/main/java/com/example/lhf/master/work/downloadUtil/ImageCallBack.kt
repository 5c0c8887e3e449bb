package com.example.lhf.master.work.downloadUtil

/**
 * Result of one DownImageUtil.onDownLoad; both methods run on the main thread.
 */
interface ImageCallBack {
    /**
     * url is the local path of the saved picture.
     */
    fun onSuccess(url: String)

    fun onFailed()
}
