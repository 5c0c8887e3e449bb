/*
 * Drives MainActivity's mine tab under Robolectric against the Backend server, checking what the
 * tab shows and opens before and after a login, the upload of a head picture from the album or the
 * camera, and the logout. Each test makes a technician with newTechnician, optionally logs in,
 * builds MainActivity and switches to the tab with showMineTab, then reads the fragment's views.
 * Replies arrive asynchronously, so checks poll with waitFor or pump with idle rather than
 * assuming an order. Screen state is compared with the server's record, the UserInfo singleton and
 * the saved preferences, which the private helpers at the end read.
 */
package com.example.lhf.master.work.mine

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.onScreen
import com.example.lhf.master.work.text
import com.example.lhf.master.work.started
import com.example.lhf.master.work.allStarted
import com.example.lhf.master.work.findText
import com.example.lhf.master.work.startedForResult
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatListActivity
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.activity.login.LoginActivity
import com.example.lhf.master.work.activity.mine.MyWalletActivity
import com.example.lhf.master.work.activity.mine.RealNameAuthenticationActivity
import com.example.lhf.master.work.activity.mine.SkillSettingActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.fragment.MineFragment
import com.example.lhf.master.work.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** Issue 10, jobs 1, 2 and 4: the mine tab of MainActivity, its head picture and logout. */
@RunWith(AppTestRunner::class)
class MineTest {

    /**
     * A getter, so each use asks Robolectric for the current test's application; it serves
     * permission grants, the cache dir and the preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun mineTabShowsTheTechnicianAndOpensItsPages() {
        val mobile = newTechnician()
        // headPic is set on the server record before any login, so only the later member_info
        // reply can bring it into UserInfo and the head view.
        val tech = Backend.server.technician(mobile)!!
        tech.headPic = Backend.server.url + "img/mine_head.png"
        // One customer message makes the chat badge "1" after login; a second one later makes it
        // "2", which is how the test tells that the pull reloaded the data.
        val customer = Backend.server.addCustomer("顾客甲")
        Backend.server.customerSends(customer, mobile, "师傅在吗")

        // Logged out: placeholders and the default head; the items that need a login refuse.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val mine = showMineTab(main)
        val view = mine.view!!
        assertTrue(onScreen(main, view.findViewById(R.id.tv_user_account)))
        assertEquals("未登录", text(view, R.id.tv_user_account))
        assertEquals("请登录账号", text(view, R.id.tv_user_work_num))
        // The shadow's createdFromResId names the resource a drawable came from; here it must be
        // the default head.
        assertEquals(R.drawable.mine_head_portrait_default, shadowOf(head(mine).drawable).createdFromResId)
        // Each row is paired with the screen it opens once logged in; the history row opens a tab
        // rather than an activity, so for its null only the toast is checked.
        for ((id, page) in listOf(R.id.rl_chat to ChatListActivity::class.java, R.id.rl_user_take_order_setting to SkillSettingActivity::class.java,
                R.id.rl_user_wallet to MyWalletActivity::class.java, R.id.rl_history_order to null,
                R.id.rl_user_my_share to WebviewActivity::class.java, R.id.rl_user_my_master to WebviewActivity::class.java)) {
            // The result is dropped; this call comes before each click so that the check after it
            // looks only at what that click started.
            allStarted(main)
            ShadowToast.reset()
            click(view, id)
            idle(150)
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
            // The strings from allStarted are matched by class name here and by intent action at
            // the service phone below.
            if (page != null) assertFalse(page.name in allStarted(main))
        }
        assertTrue(mine.isVisible)
        // Logged out, a pull stops at once.
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // Logged out, the header must already be idle right after autoRefresh, without any wait.
        refresh.autoRefresh()
        assertFalse(refresh.isRefreshing)
        idle(400)
        for (id in listOf(R.id.rl_user_info, R.id.iv_user_head_portrait)) {
            allStarted(main)
            click(view, id)
            // Both the header row and the head picture lead to LoginActivity while logged out.
            assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
        }

        // The login stores the session; coming back resumes the tab, which asks for member_info.
        logIn(mobile)
        // The pause and resume replay the resume step that reloads the tab; without it the tab
        // would keep its logged-out texts.
        controller.pause().resume()
        // The work number shown is the server's technician id, so the wait ends once member_info
        // has been applied.
        waitFor { text(view, R.id.tv_user_work_num) == tech.id }
        assertEquals(mobile, text(view, R.id.tv_user_account))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rtv_chat_number).visibility)
        assertEquals("1", text(view, R.id.rtv_chat_number))
        // The head URL from the reply is also kept in the UserInfo singleton, not only shown.
        assertEquals(tech.headPic, UserInfo.sharedUserInfo().user_head_portrait)
        // Polled because the picture is fetched from the server's url in the background before it
        // replaces the default head.
        waitFor { loaded(head(mine)) }

        // Pull down: member_info again, and the header stops.
        Backend.server.customerSends(customer, mobile, "还在吗")
        refresh.autoRefresh()
        // Waiting on the badge, not on isRefreshing: the header is also idle before the pull
        // starts, but "2" proves a new member_info reply arrived.
        waitFor { text(view, R.id.rtv_chat_number) == "2" }
        assertFalse(refresh.isRefreshing)

        // The items open their screens.
        allStarted(main)
        click(view, R.id.rl_user_info)
        started(main).let {
            assertEquals(RealNameAuthenticationActivity::class.java.name, it.component!!.className)
            // The real-name screen must be opened with isShowLeftItem true.
            assertTrue(it.getBooleanExtra("isShowLeftItem", false))
        }
        click(view, R.id.rl_chat)
        assertEquals(ChatListActivity::class.java.name, started(main).component!!.className)
        click(view, R.id.rl_user_take_order_setting)
        assertEquals(SkillSettingActivity::class.java.name, started(main).component!!.className)
        click(view, R.id.rl_user_wallet)
        assertEquals(MyWalletActivity::class.java.name, started(main).component!!.className)
        // The share and recommended-technician pages append shifuID with the technician's id to
        // Constants.root_url; the other three pages use fixed paths.
        val root = Constants.root_url
        for ((id, page) in listOf(
                R.id.rl_user_my_share to ("我的分享二维码" to root + "app_share_ewm.aspx?shifuID=" + tech.id),
                R.id.rl_user_my_master to ("我推荐的师傅" to root + "app_mysharelist.aspx?shifuID=" + tech.id),
                R.id.rl_user_connect_server to ("联系客服" to root + "app_sys_detail.aspx?id=20"),
                R.id.rl_user_comment_problem to ("常见问题" to root + "app_changjianwenti.aspx"),
                R.id.rl_user_function_master_school to ("师傅学堂" to root + "app_shifuxuetang.aspx"))) {
            click(view, id)
            val web = started(main)
            assertEquals(WebviewActivity::class.java.name, web.component!!.className)
            assertEquals(page.first, web.getStringExtra("title"))
            assertEquals(page.second, web.getStringExtra("url"))
        }

        // The service phone dials only with the call permission.
        click(view, R.id.btn_server_phone)
        // Without CALL_PHONE the tap starts no ACTION_CALL intent; the same click is repeated
        // after the grant.
        assertFalse(Intent.ACTION_CALL in allStarted(main))
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        click(view, R.id.btn_server_phone)
        started(main).let {
            assertEquals(Intent.ACTION_CALL, it.action)
            assertEquals("tel:400-0000-000", it.dataString)
        }

        // History: the orders tab.
        click(view, R.id.rl_history_order)
        idle(150)
        // History starts no activity: MainActivity shows its fragment tagged "serverOrder" and
        // hides the mine tab.
        assertTrue(main.supportFragmentManager.findFragmentByTag("serverOrder")!!.isVisible)
        assertTrue(mine.isHidden)
    }

    @Test
    fun headPictureFromTheAlbumIsUploadedAndShown() {
        val mobile = newTechnician()
        logIn(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mine = showMineTab(main)
        val view = mine.view!!
        // Waiting for the mobile makes sure the tab has its logged-in state, so the head tap opens
        // the picture dialog and not LoginActivity.
        waitFor { text(view, R.id.tv_user_account) == mobile }
        allStarted(main)

        // The dialog offers 拍照 and 从相册中选择; 取消 closes it.
        click(view, R.id.iv_user_head_portrait)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertNotNull(findText(dialog.window!!.decorView, "拍照"))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).let { assertEquals("取消", it.text.toString()); it.performClick() }
        idle()
        assertFalse(dialog.isShowing)
        // The cancel button closes the dialog and starts nothing.
        assertTrue(allStarted(main).isEmpty())

        // Without the storage permission the album does not open; with it, it does and the dialog goes.
        click(view, R.id.iv_user_head_portrait)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findText(dialog.window!!.decorView, "从相册中选择")!!.performClick()
        // The refused click leaves the dialog open, so the same option is clicked again on the
        // same dialog after the grant.
        assertFalse(Intent.ACTION_PICK in allStarted(main))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        findText(dialog.window!!.decorView, "从相册中选择")!!.performClick()
        val pick = startedForResult(main, Intent.ACTION_PICK)
        assertFalse(dialog.isShowing)

        // The picker is left without a choice: nothing is uploaded.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("", Backend.server.technician(mobile)!!.headPic)

        // 拍照 needs the camera permission too; the camera left without a photo uploads nothing.
        click(view, R.id.iv_user_head_portrait)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findText(dialog.window!!.decorView, "拍照")!!.performClick()
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in allStarted(main))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        findText(dialog.window!!.decorView, "拍照")!!.performClick()
        val capture = startedForResult(main, MediaStore.ACTION_IMAGE_CAPTURE)
        assertFalse(dialog.isShowing)
        shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null)
        idle(150)
        assertEquals("", Backend.server.technician(mobile)!!.headPic)
        // The camera intent carried an EXTRA_OUTPUT Uri; after the cancel a query on that Uri must
        // return no rows.
        main.contentResolver.query(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, null, null, null, null)!!.use { assertEquals(0, it.count) }

        // A picture is chosen.
        val picture = File(app.cacheDir, "album_head.png")
        // A 48 by 48 PNG is written into the cache dir so the picker result points to a real file
        // whose bytes can be compared after the upload.
        ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 48) for (y in 0 until 48) setRGB(x, y, 0x3366CC)
        }, "png", picture)
        click(view, R.id.iv_user_head_portrait)
        findText((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView, "从相册中选择")!!.performClick()
        val again = startedForResult(main, Intent.ACTION_PICK)
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The toast marks the end of the upload reply; the server record is read only after it.
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        val url = Backend.server.technician(mobile)!!.headPic
        assertTrue(url.startsWith(Backend.server.url + "uploads/"))
        // The server keeps the upload under uploads/ with exactly the file's bytes, so the app
        // sends the chosen file unchanged.
        assertTrue(picture.readBytes().contentEquals(Backend.server.upload(url)))
        assertEquals(url, UserInfo.sharedUserInfo().user_head_portrait)
        // The URL also appears in the saved UserInfo string, so the new head is persisted, not
        // only held in memory.
        assertTrue(savedUserInfo().contains(url))
        waitFor { loaded(head(mine)) }
    }

    @Test
    fun logoutEndsTheSessionAndShowsTheLoggedOutTab() {
        val mobile = newTechnician()
        // logIn returns the session key, which is checked below on the device and on the server.
        val key = logIn(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mine = showMineTab(main)
        val view = mine.view!!
        waitFor { text(view, R.id.tv_user_account) == mobile }

        // Called on the fragment directly, not through a view.
        mine.logout()
        waitFor { text(view, R.id.tv_user_account) == "未登录" }
        assertEquals("请登录账号", text(view, R.id.tv_user_work_num))
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertFalse(UserInfo.sharedUserInfo().isLogin)
        // The key is gone from the saved preferences, and the server is asked directly for
        // member_info under that key and must answer with code "0002".
        assertFalse(savedUserInfo().contains(key))
        assertEquals("0002", memberInfoCode(key))

        // The share page is not opened with the last technician's page.
        allStarted(main)
        // After logout the share row must refuse again and start nothing, rather than open a page
        // built with the previous technician's id.
        click(view, R.id.rl_user_my_share)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertTrue(allStarted(main).isEmpty())
    }

    /** A picture Glide has put in [v], not the default head from the resources. */
    private fun loaded(v: ImageView) =
            v.drawable is BitmapDrawable && shadowOf(v.drawable).createdFromResId != R.drawable.mine_head_portrait_default

    /**
     * The fragment's view must exist; a destroyed view makes the !! throw.
     */
    private fun head(f: MineFragment) = f.view!!.findViewById<ImageView>(R.id.iv_user_head_portrait)

    /**
     * Reads the "UserInfo" entry of the app's preferences file; a missing entry becomes "", so
     * contains checks on it simply fail.
     */
    private fun savedUserInfo() =
            app.getSharedPreferences("com.example.lhf.general", Context.MODE_PRIVATE).getString("UserInfo", "")!!

    /** The code the server now gives member_info under the session [key]. */
    private fun memberInfoCode(key: String): String {
        // The session key is put into the query by hand and sent as a POST with no body; from the
        // fastjson-parsed reply only "code" is returned.
        val c = URL(Backend.server.url + "app_handler.aspx?action=member_info&autoLoginKey=$key").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        return JSON.parseObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).getString("code")
    }
}
