package com.example.lhf.master.work.skills

import com.example.lhf.master.work.idle
import com.example.lhf.master.work.startedForResult
import com.example.lhf.master.work.findText
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.fragment.MineFragment
import com.example.lhf.master.work.waitFor
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

// Steps shared by the tests of skill settings, real-name verification, web pages and sharing (issue 11).

internal fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Shows MainActivity's mine tab and waits for member_info to fill it. */
internal fun mineTab(main: MainActivity, mobile: String): MineFragment {
    main.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(2).performClick()
    idle()
    val mine = main.supportFragmentManager.findFragmentByTag("mine") as MineFragment
    val workNumber = Backend.server.technician(mobile)!!.id
    waitFor { mine.view!!.findViewById<TextView>(R.id.tv_user_work_num).text.toString() == workNumber }
    return mine
}

/** Taps [id] on the mine tab and starts the screen it asks for, with the intent it gave. */
internal fun <T : Activity> openFromMine(main: MainActivity, mine: MineFragment, id: Int, type: Class<T>): T {
    generateSequence { shadowOf(main).nextStartedActivity }.count()
    mine.view!!.findViewById<View>(id).performClick()
    idle()
    val intent = shadowOf(main).nextStartedActivity ?: throw AssertionError("nothing started")
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The texts of the TextViews under [v] that show, in layout order. */
internal fun texts(v: View): List<String> {
    if (v.visibility != View.VISIBLE) return emptyList()
    if (v is TextView) return listOf(v.text.toString())
    if (v is ViewGroup) return (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    return emptyList()
}

internal fun tap(v: View?) {
    (v ?: throw AssertionError("no such view")).performClick()
    idle()
}

/**
 * Taps the blank area row under [rows], turns the picker's wheels to [province], [city] and [area] and confirms;
 * returns the wheels' province column as it was offered.
 */
internal fun pickArea(rows: View, province: String, city: String, area: String): List<String> {
    tap(findText(rows, "请选择您的服务区域")!!.parent as View)
    val picker = ShadowDialog.getLatestDialog().window!!.decorView
    val wheels = wheels(picker)
    val offered = wheels[0].getItems()
    wheels[0].selectItem(offered.indexOf(province))
    wheels[1].selectItem(wheels[1].getItems().indexOf(city))
    wheels[2].selectItem(wheels[2].getItems().indexOf(area))
    tap(findText(picker, "确定"))
    return offered
}

private fun wheels(v: View): List<WheelView> = when (v) {
    is WheelView -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) }
    else -> emptyList()
}

/** A picture written to the app's cache folder, as the album would hand it over. */
internal fun picture(name: String, rgb: Int): File {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB).apply {
        for (x in 0 until 40) for (y in 0 until 40) setRGB(x, y, rgb)
    }, "png", file)
    return file
}

/** Taps the photo slot [slot], picks 从相册中选择 in the dialog, hands [file] back from the album and waits for the upload. */
internal fun pickFromAlbum(a: Activity, slot: View, file: File) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    tap(slot)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    tap(findText(dialog.window!!.decorView, "从相册中选择"))
    assertFalse(dialog.isShowing)
    val pick = startedForResult(a, Intent.ACTION_PICK)
    ShadowToast.reset()
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    waitFor { ShadowToast.getTextOfLatestToast() == "上传成功" }
}

/** [v] shows a picture Glide loaded, not the placeholder from the resources. */
internal fun showsPicture(v: ImageView): Boolean =
        v.drawable is BitmapDrawable && shadowOf(v.drawable).createdFromResId != R.drawable.addpic

/** [url] is a picture the server stored from [file]. */
internal fun assertUploaded(file: File, url: String) {
    assertTrue(url, url.startsWith(Backend.server.url + "uploads/"))
    assertTrue(file.readBytes().contentEquals(Backend.server.upload(url)))
}
