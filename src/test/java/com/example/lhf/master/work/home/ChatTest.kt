/*
 * Drives the chat list and chat screens under Robolectric against the server that Backend starts.
 * Each test makes its own technician and customers, logs in by storing a session key, builds
 * ChatListActivity or ChatDetailActivity, and checks both what the views show and what reached the
 * server. Customer messages are seeded through the server's helpers. Technician messages go in by
 * a raw POST of shifu_send_msg. Replies arrive on OkHttp threads, so checks wait with waitFor or
 * idle the main looper, and the chat screen's poll is stepped with clock.advance. Pictures are
 * small generated PNGs, so an upload can be compared byte for byte.
 */
package com.example.lhf.master.work.home

import com.example.lhf.master.work.newTechnician
import com.example.lhf.master.work.logIn
import com.example.lhf.master.work.idle
import com.example.lhf.master.work.text
import com.example.lhf.master.work.started
import com.example.lhf.master.work.allStarted
import com.example.lhf.master.work.findText
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Vibrator
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.example.lhf.master.work.AppTestRunner
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatDetailActivity
import com.example.lhf.master.work.activity.Home.ChatListActivity
import com.example.lhf.master.work.activity.PhotoViewActivity
import com.example.lhf.master.work.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.imageio.ImageIO

/** Issue 8, jobs 5 to 7: the chat list, reading a chat and sending to it. */
@RunWith(AppTestRunner::class)
class ChatTest {

    /**
     * Read through a getter on each use, since each test gets a new application from the runner.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each test installs the Clock before it runs and removes it after, so openChat and the chat
     * test can advance it to step the poll.
     */
    private val clock = Clock()

    @Before fun setUp() = clock.install()
    @After fun tearDown() = clock.remove()

    /** A message from the technician of session [key] to [memberID], sent to the server as the app sends it. */
    private fun techSends(key: String, memberID: String, content: String) {
        // Builds the query as the app sends it, with each value URL-encoded as UTF-8 so that the
        // Chinese contentType and content reach the server intact.
        val q = mapOf("action" to "shifu_send_msg", "autoLoginKey" to key, "jieshou_memberID" to memberID,
                "contentType" to "文本", "content" to content).entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val c = URL(Backend.server.url + "app_handler.aspx?" + q).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        // The reply must be JSON with code "0", so a failed send stops the test here rather than
        // showing up later as a missing row.
        assertEquals("0", JSON.parseObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).getString("code"))
    }

    /**
     * A 32 by 32 PNG of one solid colour; each colour gives different bytes, so an upload can be
     * matched to the picture that was sent.
     */
    private fun png(rgb: Int): ByteArray = ByteArrayOutputStream().also { out ->
        ImageIO.write(BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 32) for (y in 0 until 32) setRGB(x, y, rgb)
        }, "png", out)
    }.toByteArray()

    /**
     * Kept so that a test can later pause, stop and destroy the same activity it opened.
     */
    private lateinit var chatController: ActivityController<ChatDetailActivity>

    /** ChatDetailActivity as the chat list opens it, after its first poll. */
    private fun openChat(memberID: String): ChatDetailActivity {
        // Passes the memberID extra that the chat list puts on its intent.
        chatController = Robolectric.buildActivity(ChatDetailActivity::class.java,
                Intent(app, ChatDetailActivity::class.java).putExtra("memberID", memberID)).setup()
        val chat = chatController.get()
        // Advancing the clock by 2 lets the first poll run; the wait ends once its reply has set
        // the list's adapter, and idle(20) lays out the rows.
        clock.advance(2)
        waitFor { list(chat).adapter != null }
        idle(20)
        return chat
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_chat_list)

    /** The row of [a]'s list at [position] (laid out), scrolled into view. */
    private fun row(a: Activity, position: Int): View {
        (list(a).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        idle(20)
        return list(a).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Every chat row holds all four layouts, so a correct row yields a one-element list, such as
     * [rl_left_text] for a customer's text.
     */
    private fun shown(row: View): List<Int> = listOf(R.id.rl_left_text, R.id.rl_left_image, R.id.rl_right_text, R.id.rl_right_image)
            .filter { row.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun chatListShowsTalksAndOpensThem() {
        val mobile = newTechnician()
        val key = logIn(mobile)
        // One talk whose last message is the customer's and one whose last message is the
        // technician's own, covering both ways a row picks its member.
        val fromMember = Backend.server.addCustomer("王女士", headPic = Backend.server.url + "img/member_list.png")
        val fromMe = Backend.server.addCustomer("李先生")
        Backend.server.customerSends(fromMember, mobile, "师傅在吗")
        techSends(key, fromMe, "我明天上午到")

        val chats = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        // Two customers give two talks, and the count reaches 2 only after the talk_list reply is
        // shown.
        waitFor { list(chats).adapter?.itemCount == 2 }
        idle(20)
        // Rows are found by their text, not their position, since the order of the two talks is
        // not assumed.
        val rows = (0 until 2).map { list(chats).getChildAt(it) }
        val memberRow = rows.single { text(it, R.id.tv_chat_list_detail) == "师傅在吗" }
        assertEquals("王女士", text(memberRow, R.id.tv_chat_list_title))
        val myRow = rows.single { text(it, R.id.tv_chat_list_detail) == "我明天上午到" }

        // The member's head picture loads; the row bound to a talk without one (as when recycled) drops it.
        val adapter = list(chats).adapter as ChatListActivity.SimpleAdapter
        val holder = list(chats).getChildViewHolder(memberRow) as ChatListActivity.SimpleAdapter.SimpleViewHolder
        val memberPosition = list(chats).getChildAdapterPosition(memberRow)
        val head = memberRow.findViewById<ImageView>(R.id.iv_chat_list)
        waitFor { head.drawable != null }
        // Rebinding the holder to the talk that has no head picture must clear the image, as
        // happens when a recycled row is reused.
        adapter.bindViewHolder(holder, list(chats).getChildAdapterPosition(myRow))
        assertNull(head.drawable)
        // Bound back, so that the row shows its own member again before it is clicked.
        adapter.bindViewHolder(holder, memberPosition)

        // A row opens the chat with the other member: the sender, or the receiver when the technician wrote last.
        allStarted(chats)
        for ((r, member) in listOf(memberRow to fromMember, myRow to fromMe)) {
            click(r)
            started(chats).let {
                assertEquals(ChatDetailActivity::class.java.name, it.component!!.className)
                assertEquals(member, it.getStringExtra("memberID"))
            }
        }

        // Pull down: talk_list again; the header stops.
        Backend.server.customerSends(Backend.server.addCustomer("赵女士"), mobile, "能修冰箱吗")
        val refresh = chats.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // A third customer's talk appears only if a new request is made; isRefreshing being false
        // shows the header was finished afterwards.
        refresh.autoRefresh()
        waitFor { list(chats).adapter?.itemCount == 3 }
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun chatShowsMessagesAndNewOnesVibrateAndScroll() {
        val mobile = newTechnician()
        val key = logIn(mobile)
        val member = Backend.server.addCustomer("赵女士", headPic = Backend.server.url + "img/member_chat.png")
        val picture = Backend.server.url + "img/chat_picture.png"
        Backend.server.customerSends(member, mobile, "空调漏水")
        Backend.server.customerSends(member, mobile, picture, "图片")
        techSends(key, member, "好的，马上到")
        // Three messages and twelve more make 15 items, enough that the list has to scroll to
        // reach the last one.
        for (i in 1..12) Backend.server.customerSends(member, mobile, "补充说明$i")

        // The poll: shifu_get_msg; customer messages left, own right, text or picture; unread ones vibrate.
        val chat = openChat(member)
        val vibrator = shadowOf(chat.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // The first poll brings unread messages, so it starts the vibrator with the asserted
        // pattern.
        assertTrue(vibrator.isVibrating)
        assertTrue(longArrayOf(0, 512, 128).contentEquals(vibrator.pattern))
        assertEquals(15, list(chat).adapter!!.itemCount)
        idle(500)
        // Vibration is over after idling 500 ms, so the pattern plays once rather than repeating.
        assertFalse(vibrator.isVibrating)

        // ... and the list goes to its end.
        idle(2000)
        // Index 14 is the last of 15 items, so the list has scrolled to its end.
        assertEquals(14, (list(chat).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())

        row(chat, 0).let {
            assertEquals(listOf(R.id.rl_left_text), shown(it))
            assertEquals("空调漏水", text(it, R.id.tv_context_left_text))
        }
        row(chat, 2).let {
            assertEquals(listOf(R.id.rl_right_text), shown(it))
            assertEquals("好的，马上到", text(it, R.id.tv_context_right_text))
        }
        // Row 1 is the customer's picture; tapping it must open PhotoViewActivity with the
        // picture's URL as the photo extra.
        row(chat, 1).let {
            assertEquals(listOf(R.id.rl_left_image), shown(it))
            allStarted(chat)
            click(it.findViewById(R.id.iv_context_left_image))
            started(chat).let { photo ->
                assertEquals(PhotoViewActivity::class.java.name, photo.component!!.className)
                assertEquals(picture, photo.getStringExtra("photo"))
            }
        }

        // A poll with nothing new changes nothing; a new customer message comes with the next poll.
        clock.advance(2)
        // The sleep gives the empty poll's reply time to arrive before the looper is idled, so a
        // wrongly triggered vibration would show up.
        Thread.sleep(300)
        idle()
        assertFalse(vibrator.isVibrating)
        Backend.server.customerSends(member, mobile, "还要多久")
        clock.advance(2)
        // 16 is 15 plus 1, so the poll appends only the new message; re-adding known messages
        // would give a larger count.
        waitFor { list(chat).adapter!!.itemCount == 16 }
        assertTrue(vibrator.isVibrating)
        idle(2000)
        // Index 15 is now the last item, so the list follows a new message to the end.
        assertEquals(15, (list(chat).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
        assertEquals("还要多久", text(row(chat, 15), R.id.tv_context_left_text))

        // Leaving the chat stops the poll: no new cycle starts.
        chatController.pause().stop().destroy()
        // mSubscription holds the current poll cycle; after destroy, advancing the clock by 6 must
        // leave the same object, so no new cycle was started.
        val last = chat.mSubscription
        clock.advance(6)
        assertSame(last, chat.mSubscription)
    }

    @Test
    fun chatSendsTextAndPicturesFromAlbumAndCamera() {
        val mobile = newTechnician()
        logIn(mobile)
        val member = Backend.server.addCustomer("钱先生")
        Backend.server.customerSends(member, mobile, "师傅好")
        val chat = openChat(member)
        val field = chat.findViewById<EditText>(R.id.et_messageTextField)
        val send = chat.findViewById<View>(R.id.tv_send)

        // Empty text: only the toast.
        click(send)
        assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast())
        // Sleeping and then idling give any request time to land, so a count of 1 (the greeting)
        // proves nothing was sent.
        Thread.sleep(300)
        idle()
        assertEquals(1, Backend.server.messages(member, mobile).size)

        // Text: shifu_send_msg, the field empties and the message shows on the right.
        field.setText("下午三点到")
        click(send)
        // The success toast shows only after the server's reply, so waiting on it makes the server
        // checks below reliable.
        waitFor { ShadowToast.getTextOfLatestToast() == "发送成功" }
        assertEquals("", field.text.toString())
        Backend.server.messages(member, mobile).last().let {
            assertFalse(it.fromMember)
            assertEquals("文本", it.contentType)
            assertEquals("下午三点到", it.content)
        }
        waitFor { list(chat).adapter!!.itemCount == 2 }
        assertEquals("下午三点到", text(row(chat, 1), R.id.tv_context_right_text))

        // Album: needs the storage permission; a cancelled pick sends nothing; a picked picture is uploaded and sent.
        fun choose(item: String) {
            // Opens the picture dialog from the camera icon and clicks the item whose text is
            // exactly item.
            click(chat.findViewById(R.id.iv_camera))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            click(findText(dialog.window!!.decorView, item)!!)
        }
        choose("从相册中选择")
        // Without the storage permission no pick is started; the sequence also drains any other
        // pending start-for-result.
        assertFalse(Intent.ACTION_PICK in generateSequence { shadowOf(chat).nextStartedActivityForResult }.map { it.intent.action })
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        choose("从相册中选择")
        val pick = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Choosing an item must close the dialog.
        assertFalse((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, null)
        Thread.sleep(300)
        idle()
        // Still two messages after the cancel: the greeting and the sent text.
        assertEquals(2, Backend.server.messages(member, mobile).size)

        val album = File(app.cacheDir, "chat_album.png").apply { writeBytes(png(0x33AA55)) }
        choose("从相册中选择")
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(album)))
        waitFor { Backend.server.messages(member, mobile).size == 3 }
        val sent = Backend.server.messages(member, mobile).last()
        assertEquals("图片", sent.contentType)
        // The server's stored upload must equal the file's bytes, so the picture is sent
        // unchanged.
        assertTrue(album.readBytes().contentEquals(Backend.server.upload(sent.content)))

        // The picture shows on the right and opens in PhotoViewActivity.
        waitFor { list(chat).adapter!!.itemCount == 3 }
        row(chat, 2).let {
            assertEquals(listOf(R.id.rl_right_image), shown(it))
            click(it.findViewById(R.id.iv_context_right_image))
            started(chat).let { photo ->
                assertEquals(PhotoViewActivity::class.java.name, photo.component!!.className)
                assertEquals(sent.content, photo.getStringExtra("photo"))
            }
        }

        // Camera: needs the camera permission too; a cancelled camera sends nothing; the photo the camera writes to
        // EXTRA_OUTPUT is uploaded and sent.
        choose("拍照")
        // The camera permission is still missing, so no capture intent may have been started.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in generateSequence { shadowOf(chat).nextStartedActivityForResult }.map { it.intent.action })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        choose("拍照")
        val cancelled = shadowOf(chat).nextStartedActivityForResult.intent
        shadowOf(chat).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        Thread.sleep(300)
        idle()
        assertEquals(3, Backend.server.messages(member, mobile).size)
        // After the cancel, the EXTRA_OUTPUT Uri must match no media row, so cancelling leaves no
        // empty entry behind.
        chat.contentResolver.query(cancelled.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, null, null, null, null)!!.use { assertEquals(0, it.count) }
        choose("拍照")
        val capture = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = png(0xCC5533)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Acting as the camera app: the test looks up the DATA path behind the output Uri and
        // writes the PNG there.
        chat.contentResolver.query(output, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
            it.moveToFirst()
            File(it.getString(0)).apply { parentFile!!.mkdirs() }.writeBytes(photo)
        }
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null)
        waitFor { Backend.server.messages(member, mobile).size == 4 }
        Backend.server.messages(member, mobile).last().let {
            assertEquals("图片", it.contentType)
            // The upload must match the bytes written at EXTRA_OUTPUT, which shows that the app
            // read the photo from that Uri.
            assertTrue(photo.contentEquals(Backend.server.upload(it.content)))
        }
    }
}
