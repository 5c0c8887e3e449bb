/*
 * Drives the real-name verification screen end to end under Robolectric against the in-process
 * Backend.server, checking both what the screen shows and the technician record the server stores.
 * The first test lets MainActivity start the form on its own, then fills it one part at a time:
 * submitSays confirms the toast that blocks each missing part, and the final submit turns the form
 * read-only. The second test seeds an application over raw HTTP through applyThroughServer and
 * opens the form from the mine tab. It then flips the server's verdict with refuse and approve, so
 * that each tap on the refresh button shows the new outcome.
 */
package com.example.lhf.master.work.skills

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.startedForResult
import com.example.lhf.master.work.findText
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.mine.RealNameAuthenticationActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Issue 11, job 2 (and the photo dialog of job 3): real-name verification. */
@RunWith(AppTestRunner::class)
class RealNameTest {

    /**
     * With newTechnician(1), the main screen starts the verification form without any tap, so this
     * test never visits the mine tab.
     */
    @Test
    fun a0003ReplyOpensTheFormWhichChecksInOrderAndApplies() {
        val mobile = newTechnician(1)
        logIn(mobile)
        val main = startMain()

        // The home tab's index_info answers 0003: the form opens without a back button.
        var intent: Intent? = null
        // MainActivity may start other activities first, so the queue of started intents is
        // drained until one targets the form; waitFor repeats this until the network reply has led
        // to that start.
        waitFor { intent = generateSequence { shadowOf(main).nextStartedActivity }
                .firstOrNull { it.component?.className == RealNameAuthenticationActivity::class.java.name }; intent != null }
        // Robolectric only records started intents, so the captured one is replayed into a freshly
        // built activity.
        val r = Robolectric.buildActivity(RealNameAuthenticationActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, r.findViewById<View>(R.id.nav_back_relativeLayout).visibility)

        // Status 1: the learn-more dialog over an editable form.
        waitFor { texts(r.skillDetailRelativeLayout).isNotEmpty() }
        // A filled skill grid means the status reply has been handled, so by then the learn-more
        // dialog must be the latest dialog.
        val learnMore = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(learnMore.isShowing)
        assertEquals("取消", learnMore.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        learnMore.getButton(AlertDialog.BUTTON_POSITIVE).let { assertEquals("了解一下", it.text.toString()); tap(it) }
        // The positive button must start WebviewActivity with an empty title and the learn-more
        // address from Constants.
        shadowOf(r).nextStartedActivity.let {
            assertEquals(WebviewActivity::class.java.name, it.component!!.className)
            assertEquals("", it.getStringExtra("title"))
            assertEquals(Constants.learn_more_url, it.getStringExtra("url"))
        }
        // Status 1 leaves the form editable: the submit label, a hidden tip banner and an enabled
        // name field.
        assertEquals("提交认证资料", r.submitBtn.text.toString())
        assertEquals(View.GONE, r.tipLabView.visibility)
        assertTrue(r.realName.isEnabled)

        // 提交认证资料 checks each part in order.
        val front = picture("sfz_front.png", 0xAA3333)
        // Each picture is a 40 by 40 PNG in its own solid colour, so the byte comparisons in
        // assertUploaded tell the four uploads apart and catch slots swapped on the server.
        val back = picture("sfz_back.png", 0x33AA33)
        val handHeld = picture("sfz_hand.png", 0x3333AA)
        val head = picture("head.png", 0xAAAA33)
        // The steps below follow the order in which submit validates: each supplies exactly the
        // part the previous toast asked for, so a reordering of the activity's checks fails here.
        submitSays(r, "您还没有上传身份证正面")
        pickFromAlbum(r, r.certified_picture_one, front)
        submitSays(r, "您还没有上传身份证反面")
        // A cancelled camera uploads nothing and leaves no empty media entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Both permissions are granted beforehand so that the dialog's 拍照 row really starts the
        // capture intent.
        tap(r.certified_picture_two)
        tap(findText((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView, "拍照"))
        val capture = startedForResult(r, MediaStore.ACTION_IMAGE_CAPTURE)
        shadowOf(r).receiveResult(capture, Activity.RESULT_CANCELED, null)
        // The capture intent names its output media URI; after the cancel, a query on it must
        // return zero rows, so no empty entry is left behind.
        r.contentResolver.query(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, null, null, null, null)!!.use { assertEquals(0, it.count) }
        submitSays(r, "您还没有上传身份证反面")
        pickFromAlbum(r, r.certified_picture_two, back)
        submitSays(r, "您还没有上传手持身份证照片")
        pickFromAlbum(r, r.certified_picture_three, handHeld)
        submitSays(r, "请输入姓名")
        r.realName.setText("王小明")
        submitSays(r, "请输入身份证号")
        // The ID number is typed with a lowercase final letter; the server record checked later
        // holds it in uppercase.
        r.idCard.setText("11010119900307123x")
        submitSays(r, "您还没有上传头像")
        pickFromAlbum(r, r.userHeadPortraitBtn, head)
        submitSays(r, "请选择技能")
        // The click goes to the grid cell, which is the parent of the label found by its text.
        tap(findText(r.skillDetailRelativeLayout, "空调维修")!!.parent as View)
        assertEquals(listOf("空调维修"), texts(r.hasChooseSkillRelativeLayout))
        submitSays(r, "请添加服务区域")
        tap(r.addNewAddress)
        // pickArea opens the blank row that addNewAddress added and turns the three wheels to the
        // province, city and district.
        pickArea(r.addressRelativeLayout, "浙江省", "杭州市", "西湖区")
        assertEquals(listOf("您的服务区域", "浙江省杭州市西湖区"), texts(r.addressRelativeLayout))

        // sfz_rz_apply, then the read-only under-review view.
        tap(r.submitBtn)
        // The label changes only once the server has answered, so this wait covers the uploads and
        // the reply.
        waitFor { r.submitBtn.text.toString() == "刷新审核情况" }
        assertEquals("认证审核中，请耐心等候", r.tipLab.text.toString())
        assertEquals(View.VISIBLE, r.tipLabView.visibility)
        assertFalse(r.realName.isEnabled)
        // Under review, the skill grid hides while the chosen chips and the area row stay on view.
        assertEquals(View.GONE, r.skillDetailRelativeLayout.visibility)
        assertEquals(listOf("空调维修"), texts(r.hasChooseSkillRelativeLayout))
        assertEquals(listOf("您的服务区域", "浙江省杭州市西湖区"), texts(r.addressRelativeLayout))
        // The server record is read directly: status 2 is what applyThroughServer also expects
        // after an application, and the ID number arrives uppercased.
        val tech = Backend.server.technician(mobile)!!
        assertEquals(2, tech.status)
        assertEquals("王小明", tech.sfzName)
        assertEquals("11010119900307123X", tech.sfzNo)
        assertUploaded(front, tech.sfzPic[0])
        assertUploaded(back, tech.sfzPic[1])
        assertUploaded(handHeld, tech.sfzPic[2])
        assertUploaded(head, tech.headPic)
        assertEquals(setOf("1"), tech.skills)
        assertEquals(listOf("浙江省杭州市西湖区"), tech.areas.map { it.sheng + it.shi + it.qu })
    }

    /**
     * Starts from an application already on the server, so the form opens under review and each
     * refresh tap fetches whatever verdict the server holds at that moment.
     */
    @Test
    fun eachReviewOutcomeShowsOnRefresh() {
        val mobile = newTechnician(1)
        logIn(mobile)
        applyThroughServer(mobile)
        val main = startMain()
        val mine = mineTab(main, mobile)
        val r = openFromMine(main, mine, R.id.rl_user_info, RealNameAuthenticationActivity::class.java)
        // Opened from the mine tab rather than started by MainActivity, the form shows its back
        // button.
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.nav_back_relativeLayout).visibility)

        // Under review: read-only; refreshing shows the same while nobody has decided.
        waitFor { r.submitBtn.text.toString() == "刷新审核情况" }
        assertEquals("认证审核中，请耐心等候", r.tipLab.text.toString())
        assertEquals("李四", r.realName.text.toString())
        // The ID number sent by applyThroughServer must not appear in any log message, even though
        // the form receives it back from the server.
        assertFalse(ShadowLog.getLogs().any { "440305199001011234" in it.msg })
        assertFalse(r.realName.isEnabled)
        assertEquals(listOf("水管维修"), texts(r.hasChooseSkillRelativeLayout))
        // Toasts are reset before the refresh so that the wait sees only the reply to this tap.
        ShadowToast.reset()
        tap(r.submitBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "获取成功" }
        assertEquals("刷新审核情况", r.submitBtn.text.toString())

        // Refused: the remark shows (banner and toast) over the editable form, which keeps what was sent.
        Backend.server.refuse(mobile, "手持照片不清晰")
        tap(r.submitBtn)
        waitFor { r.submitBtn.text.toString() == "提交认证资料" }
        assertEquals("手持照片不清晰", ShadowToast.getTextOfLatestToast())
        assertEquals("认证失败：手持照片不清晰", r.tipLab.text.toString())
        assertEquals(View.VISIBLE, r.tipLabView.visibility)
        assertTrue(r.realName.isEnabled)
        assertEquals("李四", r.realName.text.toString())
        assertEquals(View.VISIBLE, r.skillDetailRelativeLayout.visibility)
        assertEquals(listOf("水管维修"), texts(r.hasChooseSkillRelativeLayout))
        assertEquals(listOf("您的服务区域", "广东省深圳市福田区"), texts(r.addressRelativeLayout))

        // Sent again as it stands: under review again.
        tap(r.submitBtn)
        waitFor { r.submitBtn.text.toString() == "刷新审核情况" }
        assertEquals(2, Backend.server.technician(mobile)!!.status)

        // Approved: the button goes to the home tab.
        Backend.server.approve(mobile)
        tap(r.submitBtn)
        waitFor { r.submitBtn.text.toString() == "实名认证已通过，立即去接单吧" }
        assertEquals("您的资料已经审核通过", r.tipLab.text.toString())
        assertFalse(r.realName.isEnabled)
        // Tapping the approved button finishes the form; after 150 ms of idling, MainActivity must
        // show the home fragment and hide the mine tab.
        tap(r.submitBtn)
        assertTrue(r.isFinishing)
        idle(150)
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
        assertTrue(mine.isHidden)
    }

    /**
     * Resets the toast record first so that a toast from an earlier step cannot satisfy the check;
     * the check runs right after the tap's idle, so the validation toast must appear without any
     * network wait.
     */
    private fun submitSays(r: RealNameAuthenticationActivity, toast: String) {
        ShadowToast.reset()
        tap(r.submitBtn)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    /** An application sent to the server's sfz_rz_apply under [mobile]'s session, as the form sends it. */
    private fun applyThroughServer(mobile: String) {
        // The image URLs are only strings under the server's img/ path; nothing is uploaded here.
        val img = Backend.server.url + "img/"
        // Uses the autoLoginKey that UserInfo holds after logIn, so the server files the
        // application under mobile; fuwuID 4 is the service the form later shows as 水管维修.
        val fields = linkedMapOf("action" to "sfz_rz_apply", "autoLoginKey" to UserInfo.sharedUserInfo().user_autoLoginKey!!,
                "sfz_pic1" to img + "a.png", "sfz_pic2" to img + "b.png", "sfz_pic3" to img + "c.png", "headPic" to img + "h.png",
                "sfz_name" to "李四", "sfz_no" to "440305199001011234",
                "entFuWuList_json" to """[{"fuwuID":"4","type1ID":"2","isDelete":true}]""",
                "myFuWuDiQuList_json" to """[{"ID":"0","shifuID":"0","sheng":"广东省","shi":"深圳市","qu":"福田区","addTime":""}]""")
        // A plain form-encoded POST to app_handler.aspx; each value is URL-encoded as UTF-8 so the
        // Chinese names and the JSON arrive intact.
        val c = URL(Backend.server.url + "app_handler.aspx").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { out ->
            out.write(fields.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
        }
        // Success means the body carries a code of "0" and the stored status is already 2 before
        // any screen opens.
        assertTrue(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }.contains("\"code\":\"0\""))
        assertEquals(2, Backend.server.technician(mobile)!!.status)
    }
}
