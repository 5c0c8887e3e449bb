/*
 * Shows a chat with one member whose ID comes from the launching intent: it polls the server for
 * the message list and lets the user send text or images. onCreate sets up the list, starts the
 * polling timer and wires the send and camera buttons. Text goes straight to sendContent. An image
 * goes through the camera or gallery, then onActivityResult, then uploadImg, which posts the file
 * and sends the returned URL as an image message. refresh replaces dataArr with the server's list
 * and rebuilds SimpleAdapter when the server flags new messages or the item count changed. Network
 * callbacks are bound to the DESTROY event, and the timer's Subscription is cancelled in
 * onDestroy.
 */
package com.example.lhf.master.work.activity.Home

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Vibrator
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.PhotoViewActivity
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.shock.singleton.Preference
import com.example.lhf.master.work.shock.util.VibratorUtil
import com.example.lhf.master.work.utils.ImageUtils
import com.example.lhf.master.work.utils.UtilsManager
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class ChatDetailActivity: BaseNormalActivity() {
    /**
     * Message list from the last successful refresh, null until then. The next response's size is
     * compared with it to decide whether to rebuild the list and scroll to the bottom.
     */
    var  dataArr :JSONArray? = null
    /**
     * Subscription of the current polling cycle. Each new cycle replaces it in onSubscribe, and
     * onDestroy cancels it.
     */
    var mSubscription: Subscription? = null
    /**
     * Set in onCreate and read with !! in refresh. The first refresh only runs after a full timer
     * cycle ends on the main thread, so onCreate has already set it by then.
     */
    private var mVibratorUtil: VibratorUtil? = null
    /**
     * refresh replaces this with a new SimpleAdapter on every rebuild. Being lateinit, it throws
     * if read before the first rebuild.
     */
    lateinit var chatAdapter: ChatDetailActivity.SimpleAdapter // recyclerview的适配器
    /**
     * Builds the screen, starts polling, wires sending, then prepares vibration. mPattern is
     * written through the VibratorUtil class, not through mVibratorUtil, so entries 1 and 2 change
     * for every user of that array.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // 设置LayoutManger
        this.findViewById<RecyclerView>(R.id.rv_chat_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        this.findViewById<RecyclerView>(R.id.rv_chat_list).itemAnimator = DefaultItemAnimator()
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }
        // Polling starts here, but the first refresh only comes when this cycle completes, about
        // two seconds later.
        timer()
        //发送文字
        this.findViewById<RTextView>(R.id.tv_send).setOnClickListener {
            // A null result from checkBlank means nothing is sent. The field is cleared only after
            // the server accepts a text message, in sendContent.
            val fasongnotice = checkBlank(this.findViewById<EditText>(R.id.et_messageTextField),"请输入发送内容")
            if (fasongnotice  != null){
                // "文本" is the contentType value that SimpleAdapter checks to pick the text layout.
                // Any other type is drawn as an image.
                sendContent("文本", fasongnotice)
            }
        }
        // 发送图片
        this.findViewById<ImageView>(R.id.iv_camera).setOnClickListener {
                    showAlertView()
        }
        // refresh vibrates through this only when the server reports isHaveNew.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        mVibratorUtil = VibratorUtil(vibrator)
        // refresh passes this mode to vibrate, so it sets how every new-message alert behaves.
        Preference.mVibrateMode = VibratorUtil.INTERRUPT
        VibratorUtil.mPattern[1] = 512
        VibratorUtil.mPattern[2] = 128
    }
    /**
     * Each showAlertView call reassigns this, and the item click handlers dismiss whichever dialog
     * it holds at that moment.
     */
    lateinit var alertView : AlertDialog
    @android.support.annotation.RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType")
    private  fun showAlertView(){
        this.alertView = alert (Appcompat , "请选择", ""){
            customView {
                relativeLayout{

                    textView("拍照"){

                        textSize = dip(5).toFloat()
                        textColor = context.resources.getColor(R.color.color_black)
                        // The second row's BELOW rule points at this id, so both values must
                        // change together.
                        id = 100
                        leftPadding = dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            // Taking a photo needs both permissions; the gallery option needs
                            // only the storage check.
                            if (checkCameraPermission() && checkREAD_EXTERNAL_STORAGEPermission()) {
                                startTakePhoto()
                                // showAlertView() builds a new dialog on every call, so this one
                                // is done with.
                                this@ChatDetailActivity.alertView.dismiss()
                            }
                        }
                    }.lparams(width = matchParent,height = dip(40)){
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }

                    textView("从相册中选择"){

                        textSize = dip(5).toFloat()
                        textColor = context.resources.getColor(R.color.color_black)
                        leftPadding = dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            // If the permission check fails, the dialog stays open, so the user
                            // can try again after granting.
                            if (checkREAD_EXTERNAL_STORAGEPermission()) {
                                startImageChoose()
                                this@ChatDetailActivity.alertView.dismiss()
                            }
                        }
                    }.lparams(width = matchParent,height = dip(40)){
                        addRule(RelativeLayout.BELOW,100)
                    }
                }
            }
            negativeButton ("取消") {

            }
        }.show()


    }
    // startActivityForResult 的请求码
    companion object {
        /**
         * onActivityResult tells the camera and gallery results apart by these codes, so they must
         * stay distinct.
         */
        var RESULT_LOAD_IMAGE = 3
            private set
        var RESULT_TAKE_PHOTO = 4
            private set
        var RESULT_CROP_PHOTO = 5
            private set
    }

    /**
     * Output location handed to the camera app. startTakePhoto sets it, and onActivityResult reads
     * it to upload or to remove the empty media entry.
     */
    private var imageUri: Uri? = null

    /**
     * Names the photo after the current time, down to the second, with a .jpg ending. The file
     * sits in the external storage root, and its uri is passed as EXTRA_OUTPUT so the camera
     * writes the full image there.
     */
    internal fun startTakePhoto() {
        val currentapiVersion = Build.VERSION.SDK_INT
        val openCameraIntent = Intent(
                MediaStore.ACTION_IMAGE_CAPTURE)
        val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
        val fileName = sdf.format(Date())
        val fileImage = File(Environment.getExternalStorageDirectory(), fileName + ".jpg")
        if (currentapiVersion < Build.VERSION_CODES.N) {
            // 从文件中创建uri
            imageUri = Uri.fromFile(fileImage)
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        } else {
            // Only the display name is set. If insert returns null, imageUri stays null and
            // onActivityResult neither uploads nor deletes anything.
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileImage.name)
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            //加入uri
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        startActivityForResult(openCameraIntent, RESULT_TAKE_PHOTO)
    }

    //准备开始选择图片

    internal fun startImageChoose() {
        // Lets the user pick from the external image collection. The returned data uri is turned
        // into a File by ImageUtils.getFileByUri before upload.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE)
    }
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RESULT_LOAD_IMAGE) {
            if (data != null) {
                val file= ImageUtils().getFileByUri(data.data!!,this)!!
                uploadImg(file)
            }
        } else if (requestCode == RESULT_TAKE_PHOTO) {
            // A cancelled camera wrote no photo: nothing is uploaded and the empty media entry goes.
            if (resultCode == RESULT_OK && imageUri != null) {
                val file= ImageUtils().getFileByUri(imageUri!!,this)!!
                uploadImg(file)
            } else if (imageUri?.scheme == ContentResolver.SCHEME_CONTENT) {
                contentResolver.delete(imageUri!!, null, null)
            }
        }else {
            Log.e("TAG","123")
        }
    }


    /**
     * Shows a progress HUD and posts the file as a multipart part named "file". Both callbacks
     * dismiss the HUD. On code "0", the returned data.url is sent as an image message. Any other
     * code only shows a failure toast.
     */
    private fun uploadImg(file: File) {
        val hud = UtilsManager().showHud(this)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // MultipartBody.Part is used to send also the actual file name
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val imgObservable = RetrofitManager.instance.getService().updateImage(body).compose(NetworkScheduler.compose<Any>())
        imgObservable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this){
                    override fun success(data: String) {
                        hud.dismiss()
                        var result: JSONObject = JSON.parseObject(data)
                        // The code is compared as text, so a numeric 0 and a string "0" from the
                        // server both count as success.
                        if (result.getString("code").toString() == "0"){
                            Toast.makeText(this@ChatDetailActivity,"上传成功",Toast.LENGTH_SHORT).show()
                            var imgurl = result.getJSONObject("data").getString("url").toString()
                            sendContent("图片", imgurl)
                        }else {
                            Toast.makeText(this@ChatDetailActivity,"上传失败",Toast.LENGTH_SHORT).show()
                        }

                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        hud.dismiss()
                        Log.i("aaabbb",apiErrorModel.message)
                    }

                })

    }
    /**
     * Polls the chat in cycles. interval emits at 0 s, 1 s and 2 s, and take(3) ends the stream
     * after the third item. onComplete then calls refresh() and starts a new timer, so a refresh
     * runs about every 2 seconds until onDestroy cancels it. The mapped countdown (3, 2, 1) is not
     * used by onNext.
     */
    private fun timer() {
        // time is both the item count for take and the base of the countdown map: ticks 0, 1 and 2
        // become 3, 2 and 1.
        val time: Long = 3
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(time)
                .map { tick -> time - tick }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Subscriber<Long> {
                 override fun onSubscribe(s: Subscription?) {
                        mSubscription = s
                        // Unbounded demand means the interval is never held back, so each cycle
                        // completes after three ticks.
                        s?.request(java.lang.Long.MAX_VALUE)

                    }
                    override fun onNext(secondsLeft: Long?) {

                    }

                    override fun onError(t: Throwable?) {
                        t?.printStackTrace()
                    }

                    override fun onComplete() {
                        // The chain has already completed here. Cancelling is harmless, and the
                        // next timer() call replaces mSubscription in its onSubscribe.
                        mSubscription?.cancel()
                        refresh()
                        timer()
                    }

                })
    }

    override fun onDestroy() {
        // A cancelled chain gets no onComplete, so polling stops with the screen.
        mSubscription?.cancel()
        super.onDestroy()
    }

    /**
     * Sends one message of the given type to the member in the intent. On code "0" it clears the
     * input (text only), shows a toast and calls refresh at once rather than waiting for the next
     * poll. Other codes show nothing.
     */
    fun sendContent(type: String, content: String){
        var  params: HashMap<String, String> = HashMap()
        params.put("action","shifu_send_msg")
        // The receiver ID is the part of the memberID extra before the first dot: "123.0" becomes
        // "123". A missing extra turns into the text "null".
        params.put("jieshou_memberID",intent.getStringExtra("memberID").toString().split(".")[0])
        params.put("contentType",type)
        params.put("content",content)
        var  msgObservable: Observable<Any>  = RetrofitManager.instance.getService().shifu_send_msg(params).compose(NetworkScheduler.compose<Any>())
        msgObservable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this){
                    override fun success(data: String) {
                        var result: JSONObject = JSON.parseObject(data)
                        if (result.getString("code").toString() == "0"){
                            if (type == "文本"){
                                this@ChatDetailActivity.findViewById<EditText>(R.id.et_messageTextField).text = Editable.Factory.getInstance().newEditable("")
                            }
                            Toast.makeText(this@ChatDetailActivity,"发送成功", Toast.LENGTH_SHORT).show()
                            refresh()

                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }

                })

    }
    /**
     * Fetches the full message list for the same member and replaces dataArr. It rebuilds the
     * adapter when the server sets isHaveNew or the item count changed. It vibrates for 500 ms
     * only on isHaveNew. The list scrolls to the last item 500 ms after each rebuild.
     */
    internal fun refresh(){
        var  params: HashMap<String, String> = HashMap()
        params.put("action","shifu_get_msg")
        params.put("jieshou_memberID",intent.getStringExtra("memberID").toString().split(".")[0])
        var  msgObservable: Observable<Any>  = RetrofitManager.instance.getService().shifu_get_msg(params).compose(NetworkScheduler.compose<Any>())
        msgObservable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this){
                    override fun success(data: String) {
                        var result: JSONObject = JSON.parseObject(data)
                        if (result.getString("code").toString() == "0"){

                            // The previous list is kept so its size can be compared after dataArr
                            // is overwritten.
                            val dataArraycopy = dataArr
                            dataArr =  result.getJSONObject("data").getJSONArray("entMsgList")
                            Log.i("aaaaaaaa",dataArr.toString())
                            //判断条目是否增加
                            var ifScrollToLocation = false
                            // Example: 5 items before and 6 now means a rebuild and scroll. The
                            // same count with isHaveNew false leaves the list untouched.
                            if(dataArraycopy != null &&(dataArraycopy.size != dataArr!!.size)){
                                ifScrollToLocation = true
                            }
                            // On the first load, a non-empty list forces a rebuild, while an empty
                            // one is rebuilt only if isHaveNew is true.
                            if(dataArraycopy == null && (dataArr!!.size != 0)) {
                                ifScrollToLocation = true
                            }
                            //如果 有新消息更新 则重置listview
                            if ((result.getJSONObject("data").getBoolean("isHaveNew")) || ifScrollToLocation){
                                if(result.getJSONObject("data").getBoolean("isHaveNew")) {
                                   mVibratorUtil!!.vibrate(Preference.mVibrateMode)
                                    Handler().postDelayed({
                                        mVibratorUtil!!.stopVibrate()
                                    }, 500)
                                }
                                // A new adapter is built over the new array on each rebuild,
                                // instead of changing the old one in place.
                                chatAdapter = SimpleAdapter(context,dataArr!!,this@ChatDetailActivity)
                                this@ChatDetailActivity.findViewById<RecyclerView>(R.id.rv_chat_list).adapter = chatAdapter // 绑定适配器
                                // 重要！！！：更新适配器布局
                                chatAdapter.notifyDataSetChanged()
                                Handler().postDelayed({
                                    // maxOf keeps the target at 0 when the list is empty, since
                                    // itemCount - 1 would be -1. The delay gives the new adapter
                                    // time to lay out before scrolling.
                                    this@ChatDetailActivity.findViewById<RecyclerView>(R.id.rv_chat_list).smoothScrollToPosition(maxOf(0, chatAdapter.itemCount - 1))//滚动至列表底部
                                }, 500)
                            }
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }

                })
    }
    // RecyclerView的适配器
    class SimpleAdapter(private var context: Context, private var data: JSONArray, private var owner: ChatDetailActivity) : RecyclerView.Adapter<ChatDetailActivity.SimpleAdapter.SimpleViewHolder>() {

        // 创建新View，被LayoutManager所调用（也就是绘制条目的布局）
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            // Inflating with the parent but attachToRoot false lets the row take RecyclerView's
            // layout params without being added to it twice.
            val view: View =  LayoutInflater.from(context).inflate(R.layout.layout_chat_detail_items, parent, false)
            return SimpleViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int {
            // The default always returns the same type, so every row shares one layout and one
            // holder class.
            return super.getItemViewType(position)
        }
        override fun getItemCount(): Int {
            // Row count follows the JSONArray passed in. A rebuild needs a new adapter because
            // this array is not replaced.
            return data.size // 这个方法获取条目的内容的长度
        }


        /**
         * Looks up all twelve views once per inflated row, so binding only switches visibility and
         * fills content.
         */
        inner class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var  rl_left_text: RelativeLayout= view.findViewById(R.id.rl_left_text)
            var  iv_user_head_portrait_left_text: ImageView= view.findViewById(R.id.iv_user_head_portrait_left_text)
            var  tv_context_left_text: TextView= view.findViewById(R.id.tv_context_left_text)
            var  rl_left_image: RelativeLayout= view.findViewById(R.id.rl_left_image)
            var  iv_user_head_portrait_left_image: ImageView= view.findViewById(R.id.iv_user_head_portrait_left_image)
            var  iv_context_left_image: ImageView= view.findViewById(R.id.iv_context_left_image)
            var  rl_right_text: RelativeLayout= view.findViewById(R.id.rl_right_text)
            var  iv_user_head_portrait_right_text: ImageView= view.findViewById(R.id.iv_user_head_portrait_right_text)
            var  tv_context_right_text: TextView= view.findViewById(R.id.tv_context_right_text)
            var  rl_right_image: RelativeLayout= view.findViewById(R.id.rl_right_image)
            var  iv_user_head_portrait_right_image: ImageView= view.findViewById(R.id.iv_user_head_portrait_right_image)
            var  iv_context_right_image: ImageView= view.findViewById(R.id.iv_context_right_image)
        }

        // 绑定View，这个是根据返回的这个position的条目进行数据的绑定，这里的holder就是上面提到的ViewHolder，这样以便于设置控件的状态信息等。
        @SuppressLint("SetTextI18n")
        @android.support.annotation.RequiresApi(Build.VERSION_CODES.M)
        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            // Rows are recycled, so all four blocks are hidden first. Otherwise a block shown for
            // an earlier message would stay visible.
            holder.rl_left_text.visibility = View.GONE
            holder.rl_left_image.visibility = View.GONE
            holder.rl_right_text.visibility = View.GONE
            holder.rl_right_image.visibility = View.GONE


            // Each element is read as a map. Values go through string templates, so a boolean true
            // and a string "true" both match, and a missing key becomes the text "null". A true
            // isMemberFaSong goes to the left-hand blocks, and anything else to the right.
            val  msgDicContext:MutableMap<String, Any?> = data.get(position) as  MutableMap<String, Any?>
            //左边
            if("${msgDicContext["isMemberFaSong"]}" == "true"){
                //文字
                if("${msgDicContext["contentType"]}" == "文本"){
                    holder.rl_left_text.visibility = View.VISIBLE
                    var img_str: String = "${msgDicContext["fasong_memberHeadPic"]}"
                    // An empty avatar URL skips the Glide load, leaving whatever image the
                    // recycled view already shows.
                    if (img_str != "") {
                        Glide.with(MyApplication.getContext())
                                .load(img_str)
                                .into(holder.iv_user_head_portrait_left_text)
                    }
                    holder.tv_context_left_text.text = "${msgDicContext["content"]}"

                }else{//图片
                    holder.rl_left_image.visibility = View.VISIBLE
                    var img_str: String = "${msgDicContext["fasong_memberHeadPic"]}"
                    if (img_str != "") {
                        Glide.with(MyApplication.getContext())
                                .load(img_str)
                                .into(holder.iv_user_head_portrait_left_image)
                    }
                    var img_str2: String = "${msgDicContext["content"]}"
                    // The content field holds the image URL for image messages. The tap handler
                    // opens it full size only when it is non-empty.
                    if (img_str2 != "") {
                        Glide.with(MyApplication.getContext())
                                .load(img_str2)
                                .into(holder.iv_context_left_image)
                        holder.iv_context_left_image.setOnClickListener {
                            showBigImage(img_str2)
                        }
                    }



                }
            }else{//右边
                // The right side follows the same text/image choice as the left, using the
                // right-hand blocks.
                if("${msgDicContext["contentType"]}" == "文本"){
                    holder.rl_right_text.visibility = View.VISIBLE
                    var img_str: String = "${msgDicContext["fasong_memberHeadPic"]}"
                    if (img_str != "") {
                        Glide.with(MyApplication.getContext())
                                .load(img_str)
                                .into(holder.iv_user_head_portrait_right_text)
                    }
                    holder.tv_context_right_text.text = "${msgDicContext["content"]}"
                }else{//图片
                    holder.rl_right_image.visibility = View.VISIBLE
                    var img_str: String = "${msgDicContext["fasong_memberHeadPic"]}"
                    if (img_str != "") {
                        Glide.with(MyApplication.getContext())
                                .load(img_str)
                                .into(holder.iv_user_head_portrait_right_image)
                    }
                    var img_str2: String = "${msgDicContext["content"]}"
                    if (img_str2 != "") {
                        Glide.with(MyApplication.getContext())
                                .load(img_str2)
                                .into(holder.iv_context_right_image)
                        // Tapping an outgoing image opens the same viewer as an incoming one, with
                        // that message's URL.
                        holder.iv_context_right_image.setOnClickListener {
                            showBigImage(img_str2)
                        }
                    }

                }

            }
        }
        /**
         * Opens PhotoViewActivity through Anko from the adapter's context, passing the URL under
         * the key "photo".
         */
        fun showBigImage(photo:String){
            context.startActivity<PhotoViewActivity>( "photo" to photo)
        }
    }
}
