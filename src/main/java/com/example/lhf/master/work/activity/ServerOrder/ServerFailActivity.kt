/*
 * Reports that a service order failed: it shows the order's details, lets the user attach up to
 * three photos and type a reason, then submits them to the server. onCreate reads the order id and
 * an optional list index from the launching Intent, wires the three image views and the submit
 * button, and calls refresh to fill the labels. Tapping an image records which slot was chosen and
 * opens a chooser; the camera or gallery result comes back through onActivityResult, which hands
 * the file to uploadImg. A successful upload stores the returned URL in the matching slot field,
 * and submit later sends those URLs with the reason and the order id.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.example.lhf.master.work.R
import com.example.lhf.master.work.appConfig.AppManager
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.utils.ImageUtils
import com.example.lhf.master.work.utils.UtilsManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import org.jetbrains.anko.alert
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.below
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ServerFailActivity : BaseNormalActivity() {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a gallery pick from a camera shot.
     */
    companion object {
        val RESULT_LOAD_IMAGE = 3

        val RESULT_TAKE_PHOTO = 4

        val RESULT_CROP_PHOTO = 5
    }

    /**
     * Set by startTakePhoto before the camera starts, and read again in onActivityResult to find
     * the photo or delete its row, so it must outlive the trip to the camera app.
     */
    private var imageUri: Uri? = null

    lateinit var orderNumLab:TextView

    lateinit var serverProjectLab:TextView

    lateinit var addressLab:TextView

    lateinit var bookingTimeLab:TextView

    lateinit var picOne:ImageView

    lateinit var picTwo:ImageView

    lateinit var picThree:ImageView

    lateinit var failReason:EditText

    lateinit var alertView:AlertDialog

    lateinit var submitBtn:Button

    /**
     * Written by each image click and read only when an upload finishes, so the returned URL goes
     * to whichever slot was tapped last.
     */
    var currentChooseImage:String = ""

    /**
     * Each slot stays empty until its upload succeeds; submit sends the fields as they are, so
     * untouched slots go out as empty strings.
     */
    var picOne_image:String = ""

    var picTwo_image:String = ""

    var picThree_image:String = ""

    var orderId:String = ""

    /**
     * "-1" means no list index was passed, and submit then skips the list-removal broadcast.
     */
    var serverListItemIndex:String = "-1"

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit view fields used below must be assigned by the time the listeners are
        // attached, or the first access throws.
        ServerFailActivityUI().setContentView(this)


        val intentData = this.intent
        // getStringExtra returns null for a missing extra, so these checks keep the defaults;
        // without an orderId, refresh and submit send an empty orderID.
        if(intentData.getStringExtra("orderId") != null){
            orderId = intentData.getStringExtra("orderId")
        }
        Log.i("orderdetail-orderid:",orderId)
        if(intentData.getStringExtra("serverListItemIndex") != null){
            serverListItemIndex = intentData.getStringExtra("serverListItemIndex")
        }

        picOne.setOnClickListener {
            currentChooseImage = "picOne"
            this.showAlertView()
        }

        picTwo.setOnClickListener {
            currentChooseImage = "picTwo"
            this.showAlertView()
        }

        picThree.setOnClickListener {
            currentChooseImage = "picThree"
            this.showAlertView()
        }

        submitBtn.setOnClickListener {
            this.submit()
        }

        // Runs after the listeners are attached, so the screen is usable while the details load.
        this.refresh()

    }

    /**
     * Sends the three uploaded URLs, the typed reason and the order id as one form map; nothing
     * checks that any photo or text was supplied.
     */
    private fun submit(){
        val map = HashMap<String,String>()
        map["action"] = "my_fuwu_order_fail"
        map["whole_pic1"] = this.picOne_image
        map["whole_pic2"] = this.picTwo_image
        map["whole_pic3"] = this.picThree_image
        map["remark"] = this.failReason.text.toString()
        map["orderID"] = this.orderId
        // bindUntilEvent disposes the request when the activity is destroyed, so no callback
        // touches views that are gone.
        RetrofitManager.instance
                .getService()
                .my_fuwu_order_fail(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this@ServerFailActivity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun success(data: String) {
                        val result:JSONObject = JSON.parseObject(data)
                        Log.i("aaaaaaaaa",result.toString())
                        // Only code "0" counts as success; any other code shows the server's msg.
                        if(result.getString("code").toString() == "0"){
                            val toast: Toast?  = Toast.makeText(this@ServerFailActivity,"操作成功",Toast.LENGTH_SHORT)
                            toast?.show()
                            AppManager().getAppManager().backToIndexActivity(0)

                            // The index is forwarded unchanged as a string, so receivers of
                            // "removeServerListItem" know which entry of the waitServer list to
                            // drop.
                            if(this@ServerFailActivity.serverListItemIndex != "-1"){
                                //清空原页面的待服务的列表
                                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("removeServerListItem").putExtra("item","waitServer").putExtra("index",this@ServerFailActivity.serverListItemIndex))
                            }


                            // Sent after any success, whether or not a list index was given;
                            // LocalBroadcastManager delivers it only to receivers in this app.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("showIndex").putExtra(Intent.EXTRA_TEXT,"3"))
                        }else{
                            Toast.makeText(this@ServerFailActivity,result.getString("msg").toString(),Toast.LENGTH_SHORT).show()
                        }
                    }
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@ServerFailActivity,apiErrorModel.message,Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Loads the order detail for orderId and copies four of its fields into the labels.
     */
    private fun refresh(){
        val map = HashMap<String,String>()
        map["action"] = "my_fuwu_order_detail"
        map["orderID"] = this.orderId

        RetrofitManager.instance
                .getService()
                .my_fuwu_order_detail(map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this@ServerFailActivity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun success(data: String) {
                        val result:JSONObject = JSON.parseObject(data)
                        Log.i("aaaaaaaaa",result.toString())
                        // A non-zero code is ignored here without a message, leaving the labels as
                        // the layout set them.
                        if(result.getString("code").toString() == "0"){
                            // The fastjson object is a Map, and the unchecked cast lets it be read
                            // by key; a missing key yields null rather than an error.
                            val entOrder  = result.getJSONObject("data").getJSONObject("entOrder") as MutableMap<String, String>
                            orderNumLab.text = "订单编号：" + entOrder["orderCode"]
                            serverProjectLab.text = "维修项目：" + entOrder["fuwuName"]
                            // The four parts are joined with no separator, and Kotlin's nullable
                            // plus prints a missing part as the text "null".
                            addressLab.text = entOrder["sjr_sheng"] + entOrder["sjr_shi"] + entOrder["sjr_qu"] + entOrder["sjr_address"]
                            // toString on a null value also gives "null", so a missing time is
                            // shown as that word.
                            bookingTimeLab.text = entOrder["yyTime"].toString()
                        }
                    }
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@ServerFailActivity,apiErrorModel.message,Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Builds a two-row chooser (camera or gallery) with a cancel button; each row starts its
     * action only once its permission checks pass.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showAlertView() {
        // Kept in a field so the item click handlers can dismiss the dialog after starting the
        // camera or picker.
        this.alertView = alert(Appcompat,"请选择","") {
            customView {
                relativeLayout {
                    textView{
                        textSize = dip(5).toFloat()
                        textColor = context.resources.getColor(R.color.color_black)
                        // The fixed id lets the second row be placed with below(100); changing one
                        // without the other breaks the layout.
                        id = 100
                        leftPadding = dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        text = "拍照"
                        onClick {
                            // The dialog closes only when both checks return true; otherwise it
                            // stays open.
                            if(checkCameraPermission() && checkREAD_EXTERNAL_STORAGEPermission()){
                                startTakePhoto()
                                this@ServerFailActivity.alertView.dismiss()
                            }
                        }
                    }.lparams(width = matchParent, height = dip(40)) {
                        alignParentTop()
                    }
                    textView{
                        textSize = dip(5).toFloat()
                        textColor = context.resources.getColor(R.color.color_black)
                        leftPadding = dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        text = "从相册中选择"
                        onClick {
                            // The gallery needs only storage read permission, while the camera row
                            // also requires camera permission.
                            if(checkREAD_EXTERNAL_STORAGEPermission()){
                                startImageChoose()
                                this@ServerFailActivity.alertView.dismiss()
                            }
                        }
                    }.lparams(width = matchParent, height = dip(40)) {
                        below(100)
                    }
                }
            }
            // The empty handler still closes the dialog, because an AlertDialog button dismisses
            // it by default.
            negativeButton("取消") {
            }
        }.show()
    }

    /**
     * Prepares a destination for the full-size photo, records it in imageUri and launches the
     * camera app.
     */
    internal fun startTakePhoto() {

        val currentapiVersion = Build.VERSION.SDK_INT  // 获取当前SDK版本号


        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val data = Date()
        // The name is the current time to the second, so two shots in the same second would share
        // a file name.
        val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")


        val fileName: String = sdf.format(data)
        val tempFile = File(Environment.getExternalStorageDirectory(), "$fileName.jpg") //存放路径为外部存储根目录下的xxx.jpg
        // Before Android 7.0 a plain file Uri can be handed to the camera; from 7.0 on, passing a
        // file Uri in an Intent throws, so a MediaStore row is inserted instead and tempFile only
        // supplies its name.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            // 从文件中创建uri
            imageUri = Uri.fromFile(tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        } else {
            //兼容android7.0 使用共享文件的形式
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempFile.name)
            // insert can return null; imageUri is then null and onActivityResult uploads nothing
            // for this shot.
            imageUri = contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        startActivityForResult(intent, RESULT_TAKE_PHOTO)
    }

    internal fun startImageChoose() {
        // ACTION_PICK on the external images collection returns the chosen image's content Uri in
        // the result Intent.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // The gallery branch does not check resultCode; a cancelled pick returns no Intent or no
        // Uri, so nothing is uploaded.
        if (requestCode == RESULT_LOAD_IMAGE) {
            // Nothing is uploaded when the picker returns no Intent, no Uri or no readable file.
            if (data != null) {
                val f = data.data?.let { ImageUtils().getFileByUri(it,this) }
                if (f != null) uploadImg(f)
            }
        } else if (requestCode == RESULT_TAKE_PHOTO) {
            // A cancelled camera uploads nothing and drops the empty media row made for it.
            if(resultCode == RESULT_OK && imageUri != null) {
                // getFileByUri turns the saved Uri back into a File for the multipart upload.
                val f = ImageUtils().getFileByUri(imageUri!!,this)!!
                uploadImg(f)
            } else if (imageUri?.scheme == ContentResolver.SCHEME_CONTENT) contentResolver.delete(imageUri!!, null, null)
        } else {
            // Any other request code is only logged.
            Log.e("TAG","123")
        }
    }

    /**
     * Uploads one image file and, on success, stores and shows the returned URL in the slot named
     * by currentChooseImage.
     */
    private fun uploadImg(f:File){

        // The progress hud is dismissed in both success and failure, so it never stays on screen
        // after a reply.
        val hud = UtilsManager().showHud(this)

        // The whole file becomes the request body, sent as a multipart part named "file" under the
        // file's own name.
        val file = RequestBody.create(MediaType.parse("multipart/form-data"), f)
        val imgData = MultipartBody.Part.createFormData("file", f.name, file)
        RetrofitManager.instance
                .getService()
                .updateImage(imgData)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this@ServerFailActivity, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        hud.dismiss()
                        val result:JSONObject = JSON.parseObject(data)
                        if(result.getString("code").toString() == "0"){
                            val toast: Toast?  = Toast.makeText(this@ServerFailActivity,"上传成功",Toast.LENGTH_SHORT)
                            toast?.show()
                            val imageUrl = result.getJSONObject("data").getString("url").toString()
                            // If currentChooseImage matches none of the three names, the URL is
                            // dropped and no slot changes.
                            if(currentChooseImage == "picOne"){
                                this@ServerFailActivity.picOne_image = imageUrl
                                Glide.with(this@ServerFailActivity).load(imageUrl).into(this@ServerFailActivity.picOne)
                            }else if(currentChooseImage == "picTwo"){
                                this@ServerFailActivity.picTwo_image = imageUrl
                                Glide.with(this@ServerFailActivity).load(imageUrl).into(this@ServerFailActivity.picTwo)
                            }else if(currentChooseImage == "picThree"){
                                this@ServerFailActivity.picThree_image = imageUrl
                                Glide.with(this@ServerFailActivity).load(imageUrl).into(this@ServerFailActivity.picThree)
                            }

                        }else{
                            val toast: Toast?  = Toast.makeText(this@ServerFailActivity,"上传失败",Toast.LENGTH_SHORT)
                            toast?.show()
                        }
                    }
                    // Unlike submit and refresh, a network failure here is only logged, so the
                    // user sees the hud close with no message.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        hud.dismiss()
                        Log.i("aaabbb",apiErrorModel.message.toString())

                    }
                })
    }
}
