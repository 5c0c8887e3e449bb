package com.example.lhf.master.work.downloadUtil

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads a picture and saves it in the public pictures folder, then reports the saved file's
 * path (or the failure) to the ImageCallBack on the main thread.
 */
class DownImageUtil(private val context: Context) {

    private var imageCallBack: ImageCallBack? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setImageCallBack(imageCallBack: ImageCallBack) {
        this.imageCallBack = imageCallBack
    }

    /**
     * tries: how many times the download is attempted; name: the saved file's name prefix.
     */
    fun onDownLoad(url: String, tries: Int, name: String) {
        Thread {
            var path: String? = null
            var attempt = 0
            while (path == null && attempt < maxOf(tries, 1)) {
                attempt++
                path = try {
                    save(url, name)
                } catch (e: Exception) {
                    Log.e("DownImageUtil", "download failed: $url", e)
                    null
                }
            }
            mainHandler.post {
                if (path != null) imageCallBack?.onSuccess(path) else imageCallBack?.onFailed()
            }
        }.start()
    }

    private fun save(url: String, name: String): String? {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) return null
            val type = body.contentType()?.subtype() ?: ""
            val ext = if (type == "png" || type == "gif" || type == "webp") type else "jpg"
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "${name}_${System.currentTimeMillis()}.$ext")
            file.outputStream().use { body.byteStream().copyTo(it) }
            return file.absolutePath
        }
    }
}
