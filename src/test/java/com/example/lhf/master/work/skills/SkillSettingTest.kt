package com.example.lhf.master.work.skills

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.findText
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.startedForResult
import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.mine.SkillSettingActivity
import com.example.lhf.master.work.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 11, job 1 (and the photo dialog of job 3): the skill settings screen from the mine tab. */
@RunWith(AppTestRunner::class)
class SkillSettingTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun skillsAreasCertificateAndSwitchAreSavedAndShownOnTheNextOpen() {
        val mobile = newTechnician(3)
        logIn(mobile)
        val main = startMain()
        val mine = mineTab(main, mobile)
        val s = openFromMine(main, mine, R.id.rl_user_take_order_setting, SkillSettingActivity::class.java)

        // get_setting_info: no tip for an approved technician, the categories with the first one chosen and
        // its services in the grid, nothing chosen yet, no area, orders taken automatically.
        waitFor { texts(s.skillRelativeLayout).isNotEmpty() }
        assertEquals(View.GONE, s.tipLabView.visibility)
        assertEquals(listOf("家电维修", "水电维修", "门窗锁具"), texts(s.skillRelativeLayout))
        assertEquals(app.getColor(R.color.color_white), (findText(s.skillRelativeLayout, "家电维修") as TextView).currentTextColor)
        assertEquals(listOf("空调维修", "洗衣机维修", "冰箱维修"), texts(s.skillDetailRelativeLayout))
        assertEquals(emptyList<String>(), texts(s.hasChooseSkillRelativeLayout))
        assertEquals(0, s.addressRelativeLayout.childCount)
        assertTrue(s.autoTakeOrder.isChecked)

        // 保存 wants a skill first.
        tap(s.submitBtn)
        assertEquals("请选择技能", ShadowToast.getTextOfLatestToast())

        // Grid cells choose services (chips); another category shows its own services; a chip's icon unchooses.
        tap(findText(s.skillDetailRelativeLayout, "空调维修")!!.parent as View)
        tap(findText(s.skillRelativeLayout, "水电维修"))
        assertEquals(app.getColor(R.color.color_black), (findText(s.skillRelativeLayout, "家电维修") as TextView).currentTextColor)
        assertEquals(listOf("水管维修", "电路维修"), texts(s.skillDetailRelativeLayout))
        tap(findText(s.skillDetailRelativeLayout, "水管维修")!!.parent as View)
        assertEquals(listOf("空调维修", "水管维修"), texts(s.hasChooseSkillRelativeLayout))
        tap((findText(s.hasChooseSkillRelativeLayout, "空调维修")!!.parent as ViewGroup).getChildAt(1))
        assertEquals(listOf("水管维修"), texts(s.hasChooseSkillRelativeLayout))

        // Then an area: 新增服务区域 adds one blank row only, and the row's picker (from pca-code.json) fills it.
        tap(s.submitBtn)
        assertEquals("请添加服务区域", ShadowToast.getTextOfLatestToast())
        tap(s.addNewAddress)
        tap(s.addNewAddress)
        assertEquals(listOf("您的服务区域", "请选择您的服务区域"), texts(s.addressRelativeLayout))
        tap(s.submitBtn)
        assertEquals("请添加服务区域", ShadowToast.getTextOfLatestToast())
        assertTrue(pickArea(s.addressRelativeLayout, "广东省", "深圳市", "南山区").containsAll(listOf("江苏省", "浙江省", "广东省")))
        assertEquals(listOf("您的服务区域", "广东省深圳市南山区"), texts(s.addressRelativeLayout))

        // A certificate slot: the dialog's camera row needs both permissions; the album picture is uploaded and shown.
        tap(s.otherSkillOne)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(findText(dialog.window!!.decorView, "拍照"))
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in startedActions(s))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(findText(dialog.window!!.decorView, "拍照"))
        val capture = startedForResult(s, MediaStore.ACTION_IMAGE_CAPTURE)
        assertFalse(dialog.isShowing)
        // A cancelled camera uploads nothing.
        ShadowToast.reset()
        shadowOf(s).receiveResult(capture, Activity.RESULT_CANCELED, null)
        Thread.sleep(300)
        idle()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertFalse(showsPicture(s.otherSkillOne))
        s.contentResolver.query(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, null, null, null, null)!!.use { assertEquals(0, it.count) }
        val file = picture("skill_certificate.png", 0x33AA55)
        pickFromAlbum(s, s.otherSkillOne, file)
        waitFor { showsPicture(s.otherSkillOne) }

        // 保存 sends it all; the server keeps it.
        tap(s.autoTakeOrder)
        assertFalse(s.autoTakeOrder.isChecked)
        tap(s.submitBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        assertTrue(s.isFinishing)
        val tech = Backend.server.technician(mobile)!!
        assertEquals(setOf("4"), tech.skills)
        assertEquals(listOf("广东省深圳市南山区"), tech.areas.map { it.sheng + it.shi + it.qu })
        assertUploaded(file, tech.skillPic[0])
        assertFalse(tech.isJieDan)

        // The next open shows what was saved.
        val again = openFromMine(main, mine, R.id.rl_user_take_order_setting, SkillSettingActivity::class.java)
        waitFor { texts(again.hasChooseSkillRelativeLayout).isNotEmpty() }
        assertEquals(listOf("水管维修"), texts(again.hasChooseSkillRelativeLayout))
        assertEquals(listOf("您的服务区域", "广东省深圳市南山区"), texts(again.addressRelativeLayout))
        assertFalse(again.autoTakeOrder.isChecked)
        waitFor { showsPicture(again.otherSkillOne) }

        // A filled row's delete icon removes it.
        tap(again.addressRelativeLayout.getChildAt(0).findViewById(40001))
        assertEquals(0, again.addressRelativeLayout.childCount)
    }

    /** Every activity [a] started for a result since the last call, by action. */
    private fun startedActions(a: SkillSettingActivity): List<String> =
            generateSequence { shadowOf(a).nextStartedActivityForResult }.map { it.intent.action.orEmpty() }.toList()
}
