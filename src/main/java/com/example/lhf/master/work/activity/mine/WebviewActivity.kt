/*
 * Shows a web page or a single image in a WebView, with a title taken from the launching intent.
 * The title decides the path: one literal title shows a bottom bar and renders the url as an image
 * inside generated HTML, while any other title loads the url as a JavaScript-enabled page. The
 * bottom button downloads that image and has it media-scanned. The share icon requests share
 * details from the server and passes the returned fields to the OnekeyShare dialog. A separate
 * helper writes a Bitmap to external storage as a JPEG.
 */
package com.example.lhf.master.work.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.sharesdk.onekeyshare.OnekeyShare

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.downloadUtil.DownImageUtil
import com.example.lhf.master.work.downloadUtil.ImageCallBack
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.jetbrains.anko.setContentView

class WebviewActivity : BaseNormalActivity() {
    lateinit var webView : WebView
    lateinit  var navTitle : TextView
    lateinit var bottomView : RelativeLayout
    lateinit var share : ImageView
    lateinit var submitBtn : Button
    var titleStr = ""
    var url = ""
    lateinit var mDownImageUtil : DownImageUtil

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebviewActivityUI().setContentView(this)
        // Both extras must be present: getStringExtra gives null for a missing key, and assigning
        // that to these non-null fields throws, so onCreate stops here.
        titleStr = intent.getStringExtra("title")
        url = intent.getStringExtra("url")

        navTitle = findViewById<TextView>(R.id.nav_tv_title)
        navTitle.text = titleStr

        // Only an exact match with this literal title takes the image branch; every other title,
        // including an empty one, loads the url as a normal page.
        if (titleStr != "我的分享二维码"){
            bottomView.visibility = View.GONE
            webView.settings.javaScriptEnabled = true
            webView.settings.blockNetworkImage = false
            // mixedContentMode exists only from API 21, so on older devices this setting is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            webView.loadUrl(url)
        }else{
            bottomView.visibility = View.VISIBLE
            // The url is inserted into the img src as is and wrapped by getHtmlData, so the image
            // scales to the screen width.
            webView.loadData(getHtmlData("<img src=\""+url+"\">"),"text/html; charset=UTF-8", null)
        }

        mDownImageUtil = DownImageUtil(this)
        submitBtn.setOnClickListener {
            // The download starts only when checkStoragePermission returns true; otherwise a tap
            // does nothing here.
            if (checkStoragePermission()) {
                mDownImageUtil.onDownLoad(url, 1, "Test")
            }
        }

        mDownImageUtil.setImageCallBack(object : ImageCallBack {
            /**
             * 下载成功回调
             */
            override fun onSuccess(url: String) {
                // Drops the last six characters and is only logged, so a 20-character path logs
                // its first 14; a path shorter than six characters makes substring throw.
                val picUrl: String = url.substring(0, url.length - 6)
                Log.i("kkkkkk",picUrl)

                // Asks the media scanner to index the saved file so it appears in gallery apps.
                MediaScannerConnection.scanFile((MyApplication().getInstance()), arrayOf(url), null, null)
                val toast = Toast.makeText(this@WebviewActivity, "图片存储成功", Toast.LENGTH_SHORT)
                toast.show()

            }

            /**
             * 下载失败回调
             */
            override fun onFailed() {


            }
        })

        share = findViewById(R.id.nav_right_iv1)
        share.setOnClickListener {

            // The request body carries only the action key; the server picks the share content
            // from it.
            val map: MutableMap<String, String> = HashMap()
            map["action"] = "share_info"

            Log.i("aaaaaaaa", map.toString())
            val observable = RetrofitManager.instance.getService().share_info(map)
                    .compose(NetworkScheduler.compose())

            // The subscription is disposed when the activity reaches DESTROY, so a late response
            // does not run these callbacks on a destroyed activity.
            observable.bindUntilEvent(this@WebviewActivity, ActivityEvent.DESTROY)
                    .subscribe(object : RequestCallback<Any>(this@WebviewActivity) {
                        @RequiresApi(Build.VERSION_CODES.M)
                        override fun success(data: String) {

                            val result: JSONObject = JSON.parseObject(data)
                            // If "code" is absent, getString yields null and toString turns it
                            // into "null", which falls to the failure toast.
                            val code = result.getString("code").toString()

                            if (code == "0") {
                                val shareData = result.getJSONObject("data")

                                // A missing share field becomes the text "null" the same way, so
                                // the dialog opens with that text rather than failing.
                                goToshare(shareData.getString("sharetitle").toString(),
                                        shareData.getString("sharepic").toString(),
                                        shareData.getString("shareurl").toString(),
                                        shareData.getString("sharecontent").toString())
                            }else{
                                val toast = Toast.makeText(this@WebviewActivity, "分享失败", Toast.LENGTH_SHORT)
                                toast.show()
                            }

                        }

                        override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                            Toast.makeText(this@WebviewActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    /**
     * Wraps a body fragment in a page whose viewport matches the device width, blocks zooming and
     * caps images at 100% width; "<img src=\"a\">" becomes "<html><head>…</head><body><img
     * src=\"a\"></body></html>".
     */
    fun getHtmlData(bodyHTML: String): String {
        val head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    /**
     * The same url serves as both the title link and the shared link, and pic is passed as the
     * image path.
     */
    fun goToshare(title: String, pic: String, url: String, content: String) {

        val oks = OnekeyShare()
//关闭sso授权
        oks.disableSSOWhenAuthorize()
// title标题
        oks.setTitle(title)
// titleUrl标题链接
        oks.setTitleUrl(url)
// text是分享文本
        oks.setText(content)
// imagePath是图片路径
        oks.setImagePath(pic)
// url分享链接
        oks.setUrl(url)

// 启动分享GUI
        oks.show(this)

    }

    fun saveImageToGallery(context: Context, bmp: Bitmap) {

// 首先保存图片
        Log.d("ZoomImage", "saveImageToGallery:$bmp")
        // Uses external storage when it is mounted and otherwise falls back to the fixed
        // "/mnt/sdcard" path.
        val SAVE_PIC_PATH = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) Environment.getExternalStorageDirectory().absolutePath else "/mnt/sdcard"//保存到SD卡
        val appDir = File(SAVE_PIC_PATH + "/ZoomImage/")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val nowSystemTime =System.currentTimeMillis()
        // Names the file after the current time in milliseconds, so a save at 12345 ms is written
        // to 12345.jpg.
        val fileName = nowSystemTime.toString() + ".jpg"
        val file = File(appDir, fileName)
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            val fos = FileOutputStream(file)
            // Quality 100 keeps the maximum JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // On a write error the method returns early, so no scan broadcast or success toast is
            // sent.
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

// 最后通知图库更新
        val uri = Uri.fromFile(file)
        // Broadcasts the new file's Uri to the media scanner so the gallery lists it.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        val toast = Toast.makeText(this, "已保存到本地相册", Toast.LENGTH_SHORT)
        toast.show()
    }
}
