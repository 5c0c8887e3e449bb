/*
 * Tests the two ways of closing an order to serve: the success screen and the failure screen. Each
 * is reached from a button on the to-serve page's row and built with open() from the intent that
 * row started. Both tests follow one path: wait for the order to load, fill a photo slot through
 * pickFromAlbum, and run an empty pick through nothingTaken. They then submit once with a required
 * field missing, so the backend keeps status 4, submit again complete, and read the stored order
 * back from Backend.server. Afterwards the orders tab must show the order on its new page,
 * finished (6) or failed (-3), with the titles' counts updated.
 */
package com.example.lhf.master.work.orders

import com.example.lhf.master.work.idle
import com.example.lhf.master.work.startedForResult
import com.example.lhf.master.work.findText
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.contrarywind.view.WheelView
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.ServerOrder.OrderDetailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerFailActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerSuccessActivity
import com.example.lhf.master.work.activity.ServerOrder.ServerSuccessTipActivity
import com.example.lhf.master.work.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/** Issue 9, jobs 5 and 6: service success (ServerSuccessActivity, its tip screen) and service failure (ServerFailActivity). */
@RunWith(AppTestRunner::class)
class ServeOrderTest {

    @Test
    fun serviceSuccessSendsPhotosDatesPartsAndTotal() {
        val mobile = loggedInTechnician()
        val order = addOrder(mobile, 4)
        val (main, orders) = startOnOrdersTab()
        click(tabs(main).getChildAt(1))
        click(row(orders, 1, 1, 0).findViewById(R.id.rtv_take_order_success_wait_server))
        val s = open<ServerSuccessActivity>(assertStarted(ServerSuccessActivity::class.java, "orderId" to order, "serverListItemIndex" to "0"))
        // The screen's defaults are checked against this date: the service end is today and the
        // warranty end is 90 days later.
        val today = LocalDate.now()
        waitFor { s.orderNumLab.text.toString() == "订单编号：" + code(order) }
        assertEquals("维修项目：空调维修", s.serverProjectLab.text.toString())
        // The work number shown is the backend's id for this technician.
        assertEquals("工号：" + Backend.server.technician(mobile)!!.id, s.gongHaoLab.text.toString())
        assertEquals("单号：" + code(order), s.danHaoLab.text.toString())
        assertEquals(today.toString(), s.chooseServerOverTimeBtn.text.toString())
        assertEquals(today.plusDays(90).toString(), s.chooseRepairTimeBtn.text.toString())

        // A photo slot: the album (after the storage permission), uploaded.
        val photo = picture("old_one.png")
        pickFromAlbum(s, s.picOldOne, photo)
        // The upload finishes asynchronously, so the test waits for its success toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "上传成功" }
        nothingTaken(s, s.picOldTwo)

        // The warranty end from the time picker (a year later); cancel keeps the date.
        click(s.chooseRepairTimeBtn)
        var picker = dialog()
        // The first WheelView found depth first is taken as the year wheel. Picking next year
        // there and finishing should give today's date one year on.
        val year = views<WheelView>(picker.window!!.decorView).first()
        year.selectItem(year.getItems().indexOf((today.year + 1).toString()))
        click(picker.findViewById(R.id.tv_finish))
        assertFalse(picker.isShowing)
        assertEquals(today.plusYears(1).toString(), s.chooseRepairTimeBtn.text.toString())
        click(s.chooseServerOverTimeBtn)
        picker = dialog()
        // Item 0 is selected and then cancelled, so the button must keep today's date.
        views<WheelView>(picker.window!!.decorView).first().selectItem(0)
        click(picker.findViewById(R.id.tv_cancel))
        assertFalse(picker.isShowing)
        assertEquals(today.toString(), s.chooseServerOverTimeBtn.text.toString())

        // Part rows: a new one only when every row has a name, at most 8.
        click(s.addDeviceBtn)
        click(s.addDeviceBtn)
        assertEquals(1, s.deviceBgView.childCount)
        // fill sets the row's EditTexts in tree order: name, remark, count, price.
        fill(s.deviceBgView.getChildAt(0), "电容", "35uF", "1", "40")
        // Each new row is named so that the following add is allowed; i is the row count expected
        // after that add.
        for (i in 2..8) {
            click(s.addDeviceBtn)
            assertEquals(i, s.deviceBgView.childCount)
            fill(s.deviceBgView.getChildAt(i - 1), "配件$i")
        }
        click(s.addDeviceBtn)
        assertEquals("设备/配件信息最多只能添加8个", ShadowToast.getTextOfLatestToast())
        assertEquals(8, s.deviceBgView.childCount)
        // Only three values are given, so the price keeps its 40 and just the count changes to 2.
        fill(s.deviceBgView.getChildAt(0), "电容", "35uF", "2")

        // Without a total the server refuses; with one the order is finished and the tip screen opens.
        click(s.submitBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "请填写正确的维修总计金额" }
        // The refused submit leaves the order at status 4, to serve.
        assertEquals(4, Backend.server.order(order)!!.status)
        s.repairTotal.text = "120"
        s.remark.text = "换电容"
        click(s.submitBtn)
        waitFor { s.isFinishing }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        val done = Backend.server.order(order)!!
        assertEquals(6, done.status)
        assertEquals(today.toString(), done.f["successTime"])
        assertEquals(today.plusYears(1).toString(), done.f["baoxiuEndTime"])
        // The backend stores the total with two decimals, so "120" becomes "120.00".
        assertEquals("120.00", done.deal["sumPrice"])
        assertEquals("换电容", done.deal["remark"])
        // The stored first old-photo upload must hold exactly the bytes of the PNG picked from the
        // album.
        assertArrayEquals(photo.readBytes(), Backend.server.upload(done.deal["old_pic1"]!!))
        assertEquals(8, done.parts.size)
        // Each part row's four fields map in order to the bxd_ keys.
        assertEquals(mapOf("bxd_shebeiName" to "电容", "bxd_remark" to "35uF", "bxd_shebeiNum" to "2", "bxd_price" to "40"), done.parts[0])
        assertEquals("配件8", done.parts[7]["bxd_shebeiName"])
        val tip = assertStarted(ServerSuccessTipActivity::class.java, "orderId" to order)
        idle(150)
        // Waits until the to-serve page is empty; its title then shows no count.
        list(orders, 1, 0)
        waitFor { tabTitles(main).take(3) == listOf("待接单", "待服务", "服务完毕(1)") }

        // The tip screen: the order's detail, or back to the home screen.
        val t = open<ServerSuccessTipActivity>(tip)
        click(findText(t.window.decorView, "查看订单详情")!!)
        assertStarted(OrderDetailActivity::class.java, "orderId" to order)
        // Going back to the home screen finishes only the tip screen; MainActivity stays.
        click(findText(t.window.decorView, "返回首页")!!)
        assertTrue(t.isFinishing)
        assertFalse(main.isFinishing)
    }

    @Test
    fun serviceFailureSendsPhotoAndReasonAndMovesTheOrder() {
        val mobile = loggedInTechnician()
        val order = addOrder(mobile, 4)
        val (main, orders) = startOnOrdersTab()
        click(tabs(main).getChildAt(1))
        click(row(orders, 1, 1, 0).findViewById(R.id.rtv_take_order_fail_wait_server))
        val f = open<ServerFailActivity>(assertStarted(ServerFailActivity::class.java, "orderId" to order, "serverListItemIndex" to "0"))
        waitFor { f.orderNumLab.text.toString() == "订单编号：" + code(order) }
        assertEquals("维修项目：空调维修", f.serverProjectLab.text.toString())
        // The address is the province, city, district and address fields joined with nothing
        // between them.
        assertEquals("广东省深圳市南山区科技园1号", f.addressLab.text.toString())

        val photo = picture("whole_one.png")
        pickFromAlbum(f, f.picOne, photo)
        waitFor { ShadowToast.getTextOfLatestToast() == "上传成功" }
        nothingTaken(f, f.picTwo)

        // Without a reason the server refuses; with one the order is failed and shown on the failure page.
        click(f.submitBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "请填写失败原因" }
        assertEquals(4, Backend.server.order(order)!!.status)
        f.failReason.setText("客户不在家")
        click(f.submitBtn)
        waitFor { f.isFinishing }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        val failed = Backend.server.order(order)!!
        assertEquals(-3, failed.status)
        assertEquals("客户不在家", failed.deal["remark"])
        assertArrayEquals(photo.readBytes(), Backend.server.upload(failed.deal["whole_pic1"]!!))
        idle(150)
        // After a failure the tab turns by itself to the last page, where failed orders are
        // listed.
        assertEquals(3, pager(main).currentItem)
        assertEquals(3, tabs(main).currentTab)
        assertTrue(texts(row(orders, 3, 1, 0)).contains("订单编号：" + code(order)))
        waitFor { tabTitles(main) == listOf("待接单", "待服务", "服务完毕", "申诉/售后/失败(1)") }
    }

    /** Taps a photo slot and chooses from the album: refused without the storage permission, then [photo] is picked. */
    private fun pickFromAlbum(a: Activity, slot: ImageView, photo: File) {
        // The first album choice is refused because the storage permission is still missing, and
        // the choice dialog stays up for the retry.
        click(slot)
        clickText(dialog(), "从相册中选择")
        assertFalse(Intent.ACTION_PICK in allStarted())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        clickText(dialog(), "从相册中选择")
        // startedForResult finds the pick request that a, the activity, started, so its result can
        // be routed back to a.
        val pick = startedForResult(a, Intent.ACTION_PICK)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        // Drains the queue so later checks see only starts made after this point.
        allStarted()
        // The answer carries a file Uri to the PNG, as an album app would return it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    }

    /** Taps a photo slot with the storage permission granted: the camera waits for its own permission; a cancelled
     *  camera, or an album answer without a picture, uploads nothing, and the camera's empty media row goes. */
    private fun nothingTaken(a: Activity, slot: ImageView) {
        // The storage permission is already granted here, but the camera needs CAMERA as well.
        click(slot)
        clickText(dialog(), "拍照")
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in allStarted())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        clickText(dialog(), "拍照")
        val camera = startedForResult(a, MediaStore.ACTION_IMAGE_CAPTURE)
        click(slot)
        clickText(dialog(), "从相册中选择")
        val album = startedForResult(a, Intent.ACTION_PICK)
        allStarted()
        // After the reset, a null latest toast proves that neither empty answer shows a toast, an
        // upload's included.
        ShadowToast.reset()
        // A cancelled camera and an album answer whose Intent has no data must both leave the slot
        // empty.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null)
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, Intent())
        idle(500)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // The Uri the camera was told to write to is the only one deleted through the
        // ContentResolver.
        assertEquals(listOf(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)), shadowOf(a.contentResolver).deletedUris)
    }

    /**
     * zip stops at the shorter list, so giving fewer values than fields leaves the later fields
     * untouched.
     */
    private fun fill(row: View, vararg values: String) {
        views<EditText>(row).zip(values).forEach { (edit, value) -> edit.setText(value) }
    }

    /**
     * Returns every view of type T under v, v included, in depth-first order.
     */
    private inline fun <reified T : View> views(v: View): List<T> = allViews(v).filterIsInstance<T>()

    /**
     * Lists v before its children, recursing into each ViewGroup child, so the first match is the
     * top-most and left-most one.
     */
    private fun allViews(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()
}
