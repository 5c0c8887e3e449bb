/*
 * Checks the WebviewActivity screens reached from the mine tab against the in-process
 * Backend.server: the customer-service page, the share QR page with its save button, and the share
 * icon that hands data to OnekeyShare. Each test creates and logs in a technician, then opens the
 * screen through mineTab and openFromMine. It then compares the view, what the WebView shadow last
 * loaded and, where a file or URL is involved, the bytes fetched from the server. Saving the QR
 * code depends on the storage permission and on how the activity handles its request callback.
 */
package com.example.lhf.master.work.skills

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Issue 11, jobs 4 to 6: web pages, the share QR page and sharing, opened from the mine tab. */
@RunWith(AppTestRunner::class)
class WebAndShareTest {

    /**
     * The page is both checked as the WebView's loaded URL and fetched over HTTP, so the test
     * shows that the WebView asked for it and that the server serves it.
     */
    @Test
    fun webPageLoadsTheServersPageUnderItsTitle() {
        val mobile = newTechnician(3)
        logIn(mobile)
        val main = startMain()
        val w = openFromMine(main, mineTab(main, mobile), R.id.rl_user_connect_server, WebviewActivity::class.java)

        val url = Constants.root_url + "app_sys_detail.aspx?id=20"
        assertEquals("联系客服", w.findViewById<TextView>(R.id.nav_tv_title).text.toString())
        assertEquals(View.GONE, w.bottomView.visibility)
        assertTrue(w.webView.settings.javaScriptEnabled)
        // lastLoadedUrl records a loadUrl call; the QR test instead reads lastLoadData, because
        // that page is loaded as HTML.
        assertEquals(url, shadowOf(w.webView).lastLoadedUrl)
        val page = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, page.responseCode)
        assertTrue(page.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }.contains("客服电话"))
    }

    @Test
    fun qrPageShowsTheCodeAndSavesItToThePictures() {
        val mobile = newTechnician(3)
        logIn(mobile)
        val main = startMain()
        val w = openFromMine(main, mineTab(main, mobile), R.id.rl_user_my_share, WebviewActivity::class.java)

        val url = Constants.root_url + "app_share_ewm.aspx?shifuID=" + Backend.server.technician(mobile)!!.id
        assertEquals("我的分享二维码", w.findViewById<TextView>(R.id.nav_tv_title).text.toString())
        assertEquals(View.VISIBLE, w.bottomView.visibility)
        // The QR page is loaded as HTML data that wraps the code's image URL in an img tag.
        assertTrue(shadowOf(w.webView).lastLoadData.data.contains("<img src=\"$url\">"))

        // Without the storage permission nothing is saved; only storage is asked for, and the answer asks for nothing more.
        ShadowToast.reset()
        // Without the storage permission, the tap only requests it: after 300 ms and an idle, no
        // toast has appeared.
        tap(w.submitBtn)
        Thread.sleep(300)
        idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val asked = shadowOf(w).lastRequestedPermission
        assertEquals(listOf(storage), asked.requestedPermissions.toList())
        // When the rationale flag is set and the answer is a denial, the refusal toast shows but
        // no second request starts, so the last request stays the same object.
        shadowOf(w.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        w.onRequestPermissionsResult(asked.requestCode, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("您拒绝授权", ShadowToast.getTextOfLatestToast())
        assertSame(asked, shadowOf(w).lastRequestedPermission)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage)
        // A granted answer likewise requests nothing more; saving happens only on the next tap.
        w.onRequestPermissionsResult(asked.requestCode, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertSame(asked, shadowOf(w).lastRequestedPermission)
        tap(w.submitBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "图片存储成功" }
        // The saved path is the last one handed to the media scanner; the file must sit in the
        // public Pictures folder and match, byte for byte, the code image the server serves.
        val saved = File(ShadowMediaScannerConnection.getSavedPaths().last())
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).canonicalPath,
                saved.parentFile!!.canonicalPath)
        val code = (URL(url).openConnection() as HttpURLConnection).inputStream.use { it.readBytes() }
        assertTrue(code.contentEquals(saved.readBytes()))

        // A picture whose file cannot be made (a file holds its folder's name) is not reported as saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A plain file named ZoomImage blocks a folder of that name, so saveImageToGallery, called
        // directly with a 4 by 4 bitmap, must end without the success toast.
        File(Environment.getExternalStorageDirectory(), "ZoomImage").writeText("")
        ShadowToast.reset()
        w.saveImageToGallery(w, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        idle()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareIconHandsTheShareInfoToOnekeyShare() {
        val mobile = newTechnician(3)
        logIn(mobile)
        val main = startMain()
        val w = openFromMine(main, mineTab(main, mobile), R.id.rl_user_function_master_school, WebviewActivity::class.java)

        val before = OnekeyShare.getLastShown()
        tap(w.findViewById(R.id.nav_right_iv1))
        // getLastShown is compared by identity, so the wait ends once a new share object has been
        // shown.
        waitFor { OnekeyShare.getLastShown() !== before }
        val share = OnekeyShare.getLastShown()
        assertNotSame(before, share)
        val id = Backend.server.technician(mobile)!!.id
        assertEquals("加入我们，成为认证师傅", share.title)
        assertEquals("接单自由，收入透明。扫码下载APP，注册后完成实名认证即可接单。", share.text)
        // The share link and the image path both carry the technician's id as shifuID, the title
        // link repeats the share link, and SSO must be disabled.
        assertEquals(Constants.root_url + "app_share.aspx?shifuID=" + id, share.url)
        assertEquals(share.url, share.titleUrl)
        assertEquals(Constants.root_url + "app_share_ewm.aspx?shifuID=" + id, share.imagePath)
        assertTrue(share.isSsoDisabled)
    }
}
