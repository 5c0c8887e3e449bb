/*
 * Lets a user choose service categories and the services under them, attach up to three extra
 * pictures, toggle automatic order taking and list service areas by province, city and district,
 * then saves it all to the server. onCreate builds the views, loads the bundled region tree into
 * three index-aligned lists and requests the saved settings. refresh then fills skillArr,
 * skillDetailAllArr and addressArr from the reply. Every edit changes those lists of maps and then
 * calls a reload method, which clears a container and rebuilds its rows from scratch. An isDelete
 * of true marks a highlighted category or a selected service, and submit posts the same lists as
 * JSON text.
 */
package com.example.lhf.master.work.activity.mine

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.bean.AddressInfoPO
import com.example.lhf.master.work.bean.PCACodePO
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.utils.GetJsonDataUtil
import com.example.lhf.master.work.utils.ImageUtils
import com.example.lhf.master.work.utils.UtilsManager
import com.google.gson.Gson
import com.ruffian.library.widget.RRelativeLayout
import com.ruffian.library.widget.RTextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.sdk27.coroutines.onClick

class SkillSettingActivity : BaseNormalActivity(), PhotoSourceHost {
    /**
     * Region tables for the three-level picker, aligned by index: cityItems[p] holds the cities of
     * provinceItems[p], and areaItems[p][c] holds the districts of city c in that province.
     * initAddressPicker fills them, and showAddressPicker maps the picked indices back through
     * them.
     */
    var provinceItems: MutableList<AddressInfoPO> = mutableListOf()
    var cityItems: MutableList<MutableList<AddressInfoPO>> = mutableListOf()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = mutableListOf()

    //    输入控件
    lateinit var tipLabView: RelativeLayout
    lateinit var tipLab: TextView

    /**
     * Picture slots. A click on a slot stores which slot it was in currentChooseImage, and refresh
     * loads saved pictures into them with Glide.
     */
    lateinit var otherSkillOne: ImageView
    lateinit var otherSkillTwo: ImageView
    lateinit var otherSkillThree: ImageView

    /**
     * refresh sets its state from isJieDan, and submit sends that state as the text "true" or
     * "false".
     */
    lateinit var autoTakeOrder: Switch
    /**
     * Containers that the reload methods empty and refill: selected services, categories, services
     * of the highlighted category, and address rows.
     */
    lateinit var hasChooseSkillRelativeLayout: RelativeLayout
    lateinit var skillRelativeLayout: RelativeLayout
    lateinit var skillDetailRelativeLayout: RelativeLayout
    lateinit var addressRelativeLayout: RelativeLayout

    //    添加地址
    lateinit var addNewAddress: TextView

    //    提交
    lateinit var submitBtn: Button

    lateinit var user_info_tip: TextView
    lateinit var head_portrait_tip: TextView
    lateinit var certified_picture_tip: TextView

    lateinit var skill_detail_tip: RelativeLayout
    lateinit var repair_skill_tip: RelativeLayout
    lateinit var professional_documents: LinearLayout
    lateinit var professional_documents_tip: TextView
    lateinit var address_add: RelativeLayout
    lateinit var max_skill_tip: TextView

    /**
     * Holds the dialog most recently shown by showAlertView; each call replaces it.
     */
    override lateinit var alertView: AlertDialog

    //    标志变量
    var addressIndex = 0

    //    绑定数据
    var chooseItemArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * One map per category from entType1List. isDelete true marks the single highlighted category,
     * because a category click clears the flag on all the others first.
     */
    var skillArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * Services of the highlighted category. Its maps are the same objects held in
     * skillDetailAllArr, so flipping isDelete through one list shows in the other without copying.
     */
    var skillDetailArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * Every service from entFuWuList with a nonzero type1ID, selected or not. submit sends the
     * whole list, and isDelete true marks the selected ones.
     */
    var skillDetailAllArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * One map per service-area row, with the keys sheng, shi and qu as text. A row whose sheng is
     * empty is a blank row still waiting for the picker.
     */
    var addressArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * Names the picture slot an upload result belongs to: one of otherSkillOne, otherSkillTwo or
     * otherSkillThree. The slot's click sets it before the dialog opens.
     */
    var currentChooseImage = ""

    /**
     * Remote URLs of the three pictures, sent as skill_pic1 to skill_pic3. Each stays empty until
     * refresh finds a saved picture or an upload fills that slot.
     */
    var otherSkillOneImage = ""
    var otherSkillTwoImage = ""
    var otherSkillThreeImage = ""

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Order matters here. The UI has to exist before the lateinit views are touched, and the
     * region lists have to be filled before any address row can open the picker.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SkillSettingActivityUI().setContentView(this)


        // Builds the region lists, then draws the address rows, which stay empty until refresh
        // appends the saved areas.
        this.initAddressPicker()
        this.reloadAddressView()
        addNewAddress.setOnClickListener {
            // Allows at most one blank row: a new one is added only when no existing row still has
            // an empty province. The view is redrawn either way.
            var hasAdd = false
            for (i in (0 until addressArr.size)) {
                if (addressArr[i]["sheng"].toString() == "") hasAdd = true
            }
            if (!hasAdd) {
                // A blank row carries ID and shifuID "0" and empty names. Once the picker fills
                // its names, submit sends it along with the saved rows.
                addressArr.add(mutableMapOf("sheng" to "", "qu" to "", "addTime" to "", "shifuID" to "0", "ID" to "0", "shi" to ""))
            }
            this.reloadAddressView()
        }

        //获取已有数据
        var map = HashMap<String, String>()
        // Asks the server for the saved settings. refresh appends what it receives to the lists
        // rather than replacing them, and this is the only call to it.
        map["action"] = "get_setting_info"
        this.refresh(map)

        //        提交
        submitBtn.setOnClickListener {
            this.submit()
        }

        //        选择图片
        otherSkillOne.setOnClickListener {
            // Each slot click stores the slot's name before opening the picture-source dialog, so
            // the upload result lands in the slot that was clicked.
            currentChooseImage = "otherSkillOne"
            this.showAlertView()
        }
        otherSkillTwo.setOnClickListener {
            currentChooseImage = "otherSkillTwo"
            this.showAlertView()
        }
        otherSkillThree.setOnClickListener {
            currentChooseImage = "otherSkillThree"
            this.showAlertView()
        }


    }


    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showAlertView() {
        // The dialog's rows open the camera or the album. The target slot is already stored in
        // currentChooseImage.
        alertView = alert(Appcompat, "请选择", "", ShowAlertViewBuilder(this)).show()
    }

    /**
     * Output location of the camera shot. It is kept between startTakePhoto and onActivityResult
     * because the result is read from this URI, not from the returned Intent.
     */
    private var imageUri: Uri? = null

    /**
     * Starts the system camera with an output URI for the shot. The file name comes from the
     * current time down to the second; for example, a shot at 09:05:07 gets a name ending in
     * _09_05_07.jpg.
     */
    override fun startTakePhoto() {
        var currentapiVersion = android.os.Build.VERSION.SDK_INT;

        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        var simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
        var fileName = simpleDateFormat.format(Date())
        val tempFile = File(Environment.getExternalStorageDirectory(), "${fileName}.jpg")
        // Below API 24 a file URI under external storage is passed to the camera. From API 24 on,
        // passing a file URI to another app raises FileUriExposedException, so a MediaStore row is
        // inserted instead and its content URI is passed.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        } else {
            // Only the display name is set. The media store chooses where the image is stored, so
            // tempFile itself is not written on this path.
            var contentValues: ContentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempFile.name)
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        startActivityForResult(intent, RESULT_TAKE_PHOTO)
    }

    /**
     * Opens the gallery picker. The chosen image arrives as the data URI of the result Intent.
     */
    override fun startImageChoose() {
        var intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    /**
     * Request codes that let onActivityResult tell which started activity answered.
     */
    companion object {
        val RESULT_LOAD_IMAGE = 3
        val RESULT_TAKE_PHOTO = 4
        val RESULT_CROP_PHOTO = 5
    }

    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches turn a URI into a File through ImageUtils and upload it. The gallery
        // branch reads the URI from the Intent, and the camera branch reads it from imageUri.
        if (requestCode == RESULT_LOAD_IMAGE) {
            // A null Intent means the picker returned nothing, so there is nothing to upload.
            if (data == null) {
                return
            }
            var utils = ImageUtils()
            var fileByUri = utils.getFileByUri(data.data!!, this)
            uploadImg(fileByUri!!)
        } else if (requestCode == RESULT_TAKE_PHOTO) {
            // A cancelled camera wrote no photo: the empty media entry made for it goes.
            if (resultCode != RESULT_OK || imageUri == null) {
                if (imageUri?.scheme == ContentResolver.SCHEME_CONTENT) contentResolver.delete(imageUri!!, null, null)
                return
            }
            var utils = ImageUtils()
            var fileByUri = utils.getFileByUri(imageUri!!, this)
            uploadImg(fileByUri!!)
        } else {
            Log.e("TAG", "123")
        }
    }

    /**
     * Sends the file as a multipart part named "file", using the file's own name. The hud from
     * UtilsManager is passed to the callback along with the activity.
     */
    private fun uploadImg(file: File) {
        var hud = UtilsManager().showHud(this)
        var requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        var part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val observable = RetrofitManager.instance.service.updateImage(part)
                .compose(NetworkScheduler.compose<Any>())
        // The subscription is disposed on DESTROY, so callbacks do not touch the views of a
        // finished activity.
        // SkillSettingUploadImgCallback stores data.url in the slot named by currentChooseImage.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(SkillSettingUploadImgCallback(this, hud, this))
    }

    /**
     * Validates first, then posts every field as a text part. It refuses when chooseItemArr is
     * empty; reloadChooseView keeps that list in step with the selected services.
     */
    private fun submit() {
        if (chooseItemArr.size == 0) {
            Toast.makeText(this, "请选择技能", Toast.LENGTH_SHORT).show()
            return
        }
        // Collects the rows that have a province; only they are sent, and with none nothing is.
        val serverAddressArr: MutableList<MutableMap<String, Any>> = mutableListOf()
        for (item in addressArr) {
            if (item["sheng"].toString() != "") {
                serverAddressArr.add(item)
            }
        }
        if (serverAddressArr.size == 0) {
            Toast.makeText(this, "请添加服务区域", Toast.LENGTH_SHORT).show()
            return
        }
        // All seven parts are plain text. The picture parts carry URLs, which are empty when a
        // slot has no picture.
        val action = RequestBody.create(MediaType.parse("text/plain"), "get_setting_save")
        val skill_pic1 = RequestBody.create(MediaType.parse("text/plain"), otherSkillOneImage)
        val skill_pic2 = RequestBody.create(MediaType.parse("text/plain"), otherSkillTwoImage)
        val skill_pic3 = RequestBody.create(MediaType.parse("text/plain"), otherSkillThreeImage)
        val isJieDan = RequestBody.create(MediaType.parse("text/plain"), autoTakeOrder.isChecked.toString())
        // Joins the JSON of each service map with commas between them: two maps give [{...},{...}]
        // and an empty list gives []. Unselected services are sent too, with isDelete false.
        var skillDetailAllArr_arr = "["
        for (item in skillDetailAllArr) {
            val json: String = JSON.toJSON(item).toString()
            skillDetailAllArr_arr += json
            if (skillDetailAllArr.size - 1 != skillDetailAllArr.indexOf(item)) {
                skillDetailAllArr_arr += ","
            }
        }
        skillDetailAllArr_arr += "]"
        val entFuWuList_json = RequestBody.create(MediaType.parse("text/plain"), skillDetailAllArr_arr)

        var address_arr = "["
        // Same joining for the address rows, using the loop index to leave out the comma after the
        // last one.
        for ((index, item) in serverAddressArr.withIndex()) {
            val json: String = JSON.toJSON(item).toString()
            address_arr += json
            if (serverAddressArr.size - 1 != index) {
                address_arr += ","
            }
        }
        address_arr += "]"
        val myFuWuDiQuList_json = RequestBody.create(MediaType.parse("text/plain"), address_arr)

        val service = RetrofitManager.instance.service
        val observable = service.get_setting_save(action, skill_pic1, skill_pic2, skill_pic3, isJieDan, entFuWuList_json, myFuWuDiQuList_json)
                .compose(NetworkScheduler.compose<Any>())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    @RequiresApi(Build.VERSION_CODES.M)
                    override fun success(data: String) {
                        // Only a reply whose code is "0" counts as saved and closes the screen.
                        // Any other code keeps the user's edits on screen.
                        if (JSON.parseObject(data).getString("code").toString() == "0") {
                            Toast.makeText(this@SkillSettingActivity, "操作成功", Toast.LENGTH_SHORT).show()
                            this@SkillSettingActivity.finish()
                        } else {
                            Toast.makeText(this@SkillSettingActivity, "操作失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@SkillSettingActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Loads the saved settings and fills the screen. Numbers from the reply are stored as strings,
     * so later matches compare the text of type1ID and fuwuID. isDelete stays a Boolean because
     * the reload methods cast it with as Boolean.
     */
    private fun refresh(map: Map<String, String>) {
        val observable = RetrofitManager.instance.service.get_setting_info(map)
                .compose(NetworkScheduler.compose<Any>())
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    @RequiresApi(Build.VERSION_CODES.M)
                    override fun success(data: String) {
                        var result = JSON.parseObject(data)
                        if (result.getString("code").toString() == "0") {
                            Toast.makeText(this@SkillSettingActivity, "获取成功", Toast.LENGTH_SHORT).show()
                            // An empty checkRemark hides the remark row; any other text is shown
                            // in it.
                            if (result.getJSONObject("data").getString("checkRemark") == "") {
                                tipLabView.visibility = View.GONE
                            } else {
                                tipLabView.visibility = View.VISIBLE
                                tipLab.text = result.getJSONObject("data").getString("checkRemark").toString()
                            }
                            var otherSkillOneImageStr = result.getJSONObject("data").getString("skill_pic1").toString()
                            // Only a non-empty URL overwrites a slot. An empty value leaves the
                            // slot's image and its URL field as they were.
                            if (otherSkillOneImageStr != "") {
                                otherSkillOneImage = otherSkillOneImageStr
                                Glide.with(this@SkillSettingActivity)
                                        .load(otherSkillOneImage)
                                        .into(otherSkillOne)
                            }
                            var otherSkillTwoImageStr = result.getJSONObject("data").getString("skill_pic2").toString()
                            if (otherSkillTwoImageStr != "") {
                                otherSkillTwoImage = otherSkillTwoImageStr
                                Glide.with(this@SkillSettingActivity)
                                        .load(otherSkillTwoImage)
                                        .into(otherSkillTwo)
                            }
                            var otherSkillThreeImageStr = result.getJSONObject("data").getString("skill_pic3").toString()
                            if (otherSkillThreeImageStr != "") {
                                otherSkillThreeImage = otherSkillThreeImageStr
                                Glide.with(this@SkillSettingActivity)
                                        .load(otherSkillThreeImage)
                                        .into(otherSkillThree)
                            }


                            // Each category becomes a map and is appended after any entries
                            // already in skillArr.
                            var type1List: JSONArray = result.getJSONObject("data").getJSONArray("entType1List")
                            for (i in 0 until type1List.size) {
                                val map = HashMap<String, Any>()
                                // type1ID is stored as text taken from getIntValue, so a missing
                                // value becomes "0".
                                map["type1ID"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getIntValue("type1ID").toString()
                                map["isDelete"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getBoolean("isDelete")
                                map["addTime"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getString("addTime").toString()
                                map["type1Pic"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getString("type1Pic").toString()
                                map["type1Name"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getString("type1Name").toString()
                                skillArr.add(map)
                            }
                            // The first category starts out highlighted, and the block below
                            // copies its services into skillDetailArr to match. This requires
                            // entType1List to hold at least one entry.
                            skillArr[0]["isDelete"] = true
                            this@SkillSettingActivity.reloadSkillView()
                            var fuwuList: JSONArray = result.getJSONObject("data").getJSONArray("entFuWuList")
                            for (i in 0 until fuwuList.size) {
                                // Entries with type1ID 0 are skipped. They are never shown, can
                                // never be selected, and submit never sends them back.
                                if (result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getIntValue("type1ID") != 0) {
                                    val map = HashMap<String, Any>()
                                    map["type1ID"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getIntValue("type1ID").toString()
                                    map["admin_isIndex"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getBoolean("admin_isIndex").toString()
                                    map["goodsPic5"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("goodsPic5").toString()
                                    map["fuwuName"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("fuwuName").toString()
                                    map["goodsPic2"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("goodsPic2").toString()
                                    map["goodsPic3"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("goodsPic3").toString()
                                    map["goodsPic4"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("goodsPic4").toString()
                                    map["content_yewujieshao"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("content_yewujieshao").toString()
                                    map["weight"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getIntValue("weight").toString()
                                    map["goodsPic1"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("goodsPic1").toString()
                                    map["isDelete"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getBoolean("isDelete")
                                    map["addTime"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("addTime").toString()
                                    map["fuwuLogo"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("fuwuLogo").toString()
                                    map["type1Pic"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("type1Pic").toString()
                                    map["seeNum"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getIntValue("seeNum").toString()
                                    map["fuwuID"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getIntValue("fuwuID").toString()
                                    map["goodsPic6"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("goodsPic6").toString()
                                    map["type1Name"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getString("type1Name").toString()
                                    map["saleNum"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(i).getIntValue("saleNum").toString()
                                    skillDetailAllArr.add(map)
                                }
                            }

                            // Selects the services of the first category by comparing the text of
                            // type1ID, then redraws the service grid and the selected-service row.
                            for (item in skillDetailAllArr) {
                                if (item["type1ID"].toString() == skillArr[0]["type1ID"].toString()) {
                                    skillDetailArr.add(item)
                                }
                            }
                            this@SkillSettingActivity.reloadSkillDetailView()
                            this@SkillSettingActivity.reloadChooseView()

                            // Saved areas are appended after any rows already present, then drawn.
                            var diquList: JSONArray = result.getJSONObject("data").getJSONArray("myFuWuDiQuList")
                            for (i in 0 until diquList.size) {
                                val map = HashMap<String, Any>()
                                map["shifuID"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getIntValue("shifuID").toString()
                                map["qu"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("qu").toString()
                                map["addTime"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("addTime").toString()
                                map["shi"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("shi").toString()
                                map["ID"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getIntValue("ID").toString()
                                map["sheng"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("sheng").toString()
                                addressArr.add(map)
                            }
                            this@SkillSettingActivity.reloadAddressView()
                            autoTakeOrder.isChecked = result.getJSONObject("data").getBoolean("isJieDan")

                        } else {
                            Toast.makeText(this@SkillSettingActivity, "获取失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@SkillSettingActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Opens a three-column picker over the given region lists. On confirm, the three indices pick
     * names from the aligned lists; indices (2, 0, 5), for example, give provinceItems[2],
     * cityItems[2][0] and areaItems[2][0][5]. The names go into the row at addressIndex, which the
     * row's click set just before opening.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.M)
    fun showAddressPicker(provinceItems: MutableList<AddressInfoPO>, cityItems: MutableList<MutableList<AddressInfoPO>>, areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>>) {
        val addressPv = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                addressArr[addressIndex]["sheng"] = provinceItems[options1].getPickerViewText()
                addressArr[addressIndex]["shi"] = cityItems[options1][options2].getPickerViewText()
                addressArr[addressIndex]["qu"] = areaItems[options1][options2][options3].getPickerViewText()
                this@SkillSettingActivity.reloadAddressView()
            }
        }).setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<AddressInfoPO>()

        addressPv.setPicker(provinceItems, cityItems, areaItems)//三级选择器
        addressPv.show()

    }

    /**
     * Rebuilds the region lists from the bundled pca-code.json. Each top-level entry gives a
     * province, its children give cities, and their children give districts, which are added as
     * they are. The lists are replaced first, so calling this again does not duplicate entries.
     */
    fun initAddressPicker() {
        this.provinceItems = mutableListOf()
        this.cityItems = mutableListOf()
        this.areaItems = mutableListOf()
        val pcaCodeJson = GetJsonDataUtil().getJson(this, "pca-code.json")
        val pcaCodeList: MutableList<PCACodePO> = Gson().fromJson(pcaCodeJson, PcaCodeListType().type)

        for (pcaCode in pcaCodeList) {
            val cityList = mutableListOf<AddressInfoPO>()
            val areaList = mutableListOf<MutableList<AddressInfoPO>>()
            for (cCode in pcaCode.children) {
                cityList.add(AddressInfoPO(cCode.code, cCode.name))
                val areas = mutableListOf<AddressInfoPO>()
                for (addressInfo in cCode.children) {
                    areas.add(addressInfo)
                }
                areaList.add(areas)
            }
            // The province, its city list and its district lists are added in the same pass, which
            // keeps the three lists aligned by index.
            provinceItems.add(AddressInfoPO(pcaCode.code, pcaCode.name))
            cityItems.add(cityList)
            areaItems.add(areaList)
        }
    }

    /**
     * Recomputes chooseItemArr from skillDetailAllArr, keeping the maps whose isDelete is true,
     * and lays them out as chips that wrap to a new line when they would not fit. submit reads
     * chooseItemArr, so every change to the selection has to end with a call here.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadChooseView() {
        chooseItemArr = mutableListOf()
        for (item in skillDetailAllArr) {
            if (item["isDelete"] as Boolean) {
                chooseItemArr.add(item)
            }
        }
        this@SkillSettingActivity.hasChooseSkillRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth = 0
        var lastItemLeft = 0
        for (i in 0 until chooseItemArr.size) {
            var isNextLine = false

            // Width is 37 px per character of the name plus 35 dp, which covers the 30 dp delete
            // icon and a 5 dp margin. A four-character name at density 3 is 148 + 105 = 253 px.
            var itemWidth = chooseItemArr[i]["fuwuName"].toString().length * 37 + dip(30) + dip(5)

            // Wraps when the space to the right of the previous chip, less two 10 dp margins, is
            // smaller than this chip. At 1080 px and density 3, after a 253 px chip at left 30:
            // 1080 - 253 - 30 - 60 = 737, so a 253 px chip fits and its left becomes 30 + 30 + 253
            // = 313.
            if (this@SkillSettingActivity.getScreenWidth() - lastItemWidth - lastItemLeft - dip(10) - dip(10) < itemWidth) {
                line++
                isNextLine = true
                lastItemLeft = dip(10)

            } else {
                lastItemLeft = lastItemLeft + dip(10) + lastItemWidth
            }
            // The chip receives its index so its delete icon can find its map in chooseItemArr.
            var item = this@SkillSettingActivity.chooseItem(chooseItemArr[i]["fuwuName"].toString(), hasChooseSkillRelativeLayout.id + i + 1, isNextLine, line, itemWidth, lastItemLeft, i)
            item.id = hasChooseSkillRelativeLayout.id + i + 2
            this@SkillSettingActivity.hasChooseSkillRelativeLayout.addView(item)
            lastItemWidth = itemWidth
        }
    }


    /**
     * Builds one chip: a bordered box at the given left margin and row, with the name on the left
     * and a 30 dp delete icon to its right.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    fun chooseItem(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int, index: Int): RRelativeLayout {
        var chooseItem = RRelativeLayout(MyApplication.getContext())
        chooseItem.helper.setCornerRadius(dip(5).toFloat())
        chooseItem.helper.setBorderColorNormal(MyApplication.getContext().resources.getColor(R.color.color_main))
        chooseItem.helper.setBorderWidthNormal(dip(1))
        var params = RelativeLayout.LayoutParams(width, dip(30))
        if (isNextLine) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.leftMargin = dip(10)

        } else {
            params.leftMargin = lastItemX
        }
        // Rows are 40 dp apart and chips are 30 dp tall, which leaves 10 dp between rows. Row 2,
        // for example, starts at 10 + 80 = 90 dp.
        params.topMargin = dip(10) + dip(line * 40)
        chooseItem.setLayoutParams(params)

        var skill: TextView = TextView(MyApplication.getContext())
        skill.setText(text)
        skill.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_main))
        skill.setTextSize(dip(4).toFloat())
        skill.setGravity(Gravity.CENTER)
        skill.setId(10000)
        // The text gets the chip width less the 35 dp added in reloadChooseView, which leaves room
        // for the icon.
        var skillL = RelativeLayout.LayoutParams(width - dip(30) - dip(5), ViewGroup.LayoutParams.MATCH_PARENT)
        skillL.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        skillL.leftMargin = dip(5)
        skill.setLayoutParams(skillL)
        chooseItem.addView(skill)

        var delete: ImageView = ImageView(MyApplication.getContext())
        delete.backgroundResource = (R.drawable.delete_blue)
        var deleteL = RelativeLayout.LayoutParams(dip(30), dip(30))
        deleteL.addRule(RelativeLayout.RIGHT_OF, skill.id)
        deleteL.addRule(RelativeLayout.CENTER_VERTICAL)
        delete.setLayoutParams(deleteL)
        // Unselects the chip's service by matching both type1ID and fuwuID, then redraws the grid
        // and the chip row from the changed flags. Because skillDetailArr shares these maps, the
        // grid shows the cleared check as well.
        delete.onClick {
            for (i in 0 until skillDetailAllArr.size) {
                if (skillDetailAllArr[i]["type1ID"].toString() == chooseItemArr[index]["type1ID"].toString()) {
                    if (skillDetailAllArr[i]["fuwuID"].toString() == chooseItemArr[index]["fuwuID"].toString()) {
                        skillDetailAllArr[i]["isDelete"] = false
                    }
                }
            }
            for (i in 0 until skillDetailArr.size) {
                if (skillDetailArr[i]["type1ID"].toString() == chooseItemArr[index]["type1ID"].toString()) {
                    if (skillDetailArr[i]["fuwuID"].toString() == chooseItemArr[index]["fuwuID"].toString()) {
                        skillDetailArr[i]["isDelete"] = false
                    }
                }
            }
            this@SkillSettingActivity.reloadSkillDetailView()
            this@SkillSettingActivity.reloadChooseView()
        }
        chooseItem.addView(delete)

        return chooseItem
    }

    /**
     * Lays out one box per category, wrapping the same way as reloadChooseView. Width is 35 px per
     * character plus 10 dp, so a three-character name at density 3 is 105 + 30 = 135 px.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadSkillView() {
        this@SkillSettingActivity.skillRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth = 0
        var lastItemLeft = 0
        for (i in 0 until skillArr.size) {
            var isNextLine = false

            var itemWidth = skillArr[i]["type1Name"].toString().length * 35 + dip(5) + dip(5)

            if (this@SkillSettingActivity.getScreenWidth() - lastItemWidth - lastItemLeft - dip(10) - dip(10) < itemWidth) {
                line++
                isNextLine = true
                lastItemLeft = dip(10)

            } else {
                lastItemLeft = lastItemLeft + dip(10) + lastItemWidth
            }
            var item = this@SkillSettingActivity.skillItem(skillArr[i]["type1Name"].toString(), skillRelativeLayout.id + i + 1, isNextLine, line, itemWidth, lastItemLeft, i)
            item.id = skillRelativeLayout.id + i + 2
            this@SkillSettingActivity.skillRelativeLayout.addView(item)
            lastItemWidth = itemWidth
        }
    }

    /**
     * Builds one category box. A highlighted category is filled with the main color and has white
     * text; the others are white with a gray border and black text.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    fun skillItem(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int, index: Int): RelativeLayout {
        var chooseSkillItem = RelativeLayout(MyApplication.getContext())
        chooseSkillItem.backgroundColor = MyApplication.getContext().resources.getColor(R.color.color_white)
        var params = RelativeLayout.LayoutParams(width, dip(30))
        if (isNextLine) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.leftMargin = dip(10)

        } else {
            params.leftMargin = lastItemX
        }
        params.topMargin = dip(10) + dip(line * 40)
        chooseSkillItem.setLayoutParams(params)

        var skill: RTextView = RTextView(MyApplication.getContext())
        skill.helper.setCornerRadius(dip(5).toFloat())
        skill.helper.setBorderWidthNormal(dip(1))
        skill.setText(text)
        skill.setTextSize(dip(4).toFloat())
        skill.setGravity(Gravity.CENTER)
        skill.setId(20000)
        var skillL = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        skillL.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        skillL.leftMargin = dip(0)
        skillL.rightMargin = dip(0)
        skill.setLayoutParams(skillL)

        if (skillArr[index]["isDelete"] as Boolean) {
            skill.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_white))
            skill.helper.setBackgroundColorNormal(MyApplication.getContext().resources.getColor(R.color.color_main))
            skill.helper.setBorderColorNormal(MyApplication.getContext().resources.getColor(R.color.color_main))
        } else {
            skill.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_black))
            skill.helper.setBackgroundColorNormal(MyApplication.getContext().resources.getColor(R.color.color_white))
            skill.helper.setBorderColorNormal(MyApplication.getContext().resources.getColor(R.color.color_gray_text))
        }

        // Makes this the only highlighted category and redraws the category row. It then rebuilds
        // skillDetailArr from skillDetailAllArr by type1ID, so the grid shows only this category's
        // services with their current selection.
        skill.onClick {
            for (item in this@SkillSettingActivity.skillArr) {
                item["isDelete"] = false
            }
            this@SkillSettingActivity.skillArr[index]["isDelete"] = true
            this@SkillSettingActivity.reloadSkillView()
            this@SkillSettingActivity.skillDetailArr = mutableListOf()
            for (item in this@SkillSettingActivity.skillDetailAllArr) {
                if (item["type1ID"].toString() == this@SkillSettingActivity.skillArr[index]["type1ID"].toString()) {
                    this@SkillSettingActivity.skillDetailArr.add(item)
                }
            }
            this@SkillSettingActivity.reloadSkillDetailView()
        }
        chooseSkillItem.addView(skill)

        return chooseSkillItem
    }

    /**
     * Lays out the services of the highlighted category in a grid of quarter-screen cells. At 1080
     * px each cell is 270 px wide, with lefts 0, 270, 540 and 810. For the fifth cell, 1080 - 270
     * - 810 = 0 is less than 270, so it starts a new row at left 0.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadSkillDetailView() {
        this@SkillSettingActivity.skillDetailRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth = 0
        var lastItemLeft = 0
        for (index in 0 until skillDetailArr.size) {
            var isNextLine = false

            var itemWidth = this@SkillSettingActivity.getScreenWidth() / 4

            if (this@SkillSettingActivity.getScreenWidth() - lastItemWidth - lastItemLeft < itemWidth) {
                line++
                isNextLine = true
                lastItemLeft = dip(0)

            } else {
                lastItemLeft += lastItemWidth
            }
            var item = this@SkillSettingActivity.skillDetailItem(skillDetailArr[index]["fuwuName"].toString(), skillDetailRelativeLayout.id + index + 1, isNextLine, line, itemWidth, lastItemLeft, index)
            item.id = skillDetailRelativeLayout.id + index + 2
            this@SkillSettingActivity.skillDetailRelativeLayout.addView(item)
            lastItemWidth = itemWidth
        }
    }

    /**
     * Builds one cell: a 15 dp check image chosen by isDelete, then the name filling the rest of
     * the cell. Cells on a new row align to the left edge with no margin, which matches the zero
     * left computed in reloadSkillDetailView.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    fun skillDetailItem(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int, index: Int): RelativeLayout {
        var chooseSkillDetailItem = RelativeLayout(MyApplication.getContext())
        chooseSkillDetailItem.backgroundColor = MyApplication.getContext().resources.getColor(R.color.color_white)
        var params = RelativeLayout.LayoutParams(width, dip(30))
        if (isNextLine) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        } else {
            params.leftMargin = lastItemX
        }
        params.topMargin = dip(10) + dip(line * 40)
        chooseSkillDetailItem.setLayoutParams(params)

        var chooseImage: ImageView = ImageView(MyApplication.getContext())

        chooseImage.setId(30000)
        var chooseImageL = RelativeLayout.LayoutParams(dip(15), dip(15))
        chooseImageL.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        chooseImageL.leftMargin = (dip(5))
        chooseImageL.addRule(RelativeLayout.CENTER_VERTICAL)
        chooseImage.setLayoutParams(chooseImageL)
        if (skillDetailArr[index]["isDelete"] as Boolean) {
            chooseImage.backgroundResource = (R.drawable.agreement_consent_select)
        } else {
            chooseImage.backgroundResource = (R.drawable.agreement_consent_noselect)
        }
        chooseSkillDetailItem.addView(chooseImage)

        var skillDetail: TextView = TextView(MyApplication.getContext())
        skillDetail.setText(text)
        skillDetail.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_black))
        skillDetail.setTextSize(dip(4).toFloat())
        skillDetail.setGravity(Gravity.CENTER_VERTICAL)
        skillDetail.backgroundColor = MyApplication.getContext().resources.getColor(R.color.color_white)
        var skillDetailL = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        skillDetailL.leftMargin = (dip(3))
        skillDetailL.rightMargin = (dip(5))
        skillDetailL.addRule(RelativeLayout.RIGHT_OF, chooseImage.id)
        skillDetail.setLayoutParams(skillDetailL)
        chooseSkillDetailItem.addView(skillDetail)

        // Toggles the service's isDelete in skillDetailAllArr, found by type1ID and fuwuID.
        // Turning a service on first counts the selected services and stops at 30 with a toast;
        // turning one off is never blocked.
        chooseSkillDetailItem.onClick {
            for (i in 0 until this@SkillSettingActivity.skillDetailAllArr.size) {
                if (this@SkillSettingActivity.skillDetailAllArr[i]["type1ID"].toString() == this@SkillSettingActivity.skillDetailArr[index]["type1ID"].toString()) {
                    if (this@SkillSettingActivity.skillDetailAllArr[i]["fuwuID"].toString() == this@SkillSettingActivity.skillDetailArr[index]["fuwuID"].toString()) {
                        if(!(this@SkillSettingActivity.skillDetailAllArr[i]["isDelete"] as Boolean)){
                            var arr : MutableList<MutableMap<String, Any>> = mutableListOf()

                            for (item in skillDetailAllArr) {
                                if (item["isDelete"] as Boolean) {
                                    arr.add(item)
                                }
                            }
                            // The count is taken before the flip, so 30 already selected blocks a
                            // 31st, while 29 selected still allows the 30th.
                            if (arr.size == 30) {
                                Toast.makeText(this@SkillSettingActivity, "最多选择30个技能", Toast.LENGTH_SHORT).show()
                                return@onClick
                            }
                        }
                        this@SkillSettingActivity.skillDetailAllArr[i]["isDelete"] = !(this@SkillSettingActivity.skillDetailAllArr[i]["isDelete"] as Boolean)
                    }
                }
            }
            // Both views redraw: the chip row from the new flags, and the grid from the shared
            // maps in skillDetailArr.
            this@SkillSettingActivity.reloadChooseView()
            this@SkillSettingActivity.reloadSkillDetailView()
        }
        return chooseSkillDetailItem
    }


    /**
     * Redraws one row per entry of addressArr. Each row's title is province, city and district
     * joined without separators, so a blank row gets an empty title.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadAddressView() {
        this@SkillSettingActivity.addressRelativeLayout.removeAllViews()
        for (i in 0 until addressArr.size) {
            var item = this@SkillSettingActivity.addressItem("" + addressArr[i]["sheng"] + addressArr[i]["shi"] + addressArr[i]["qu"], i)
            this@SkillSettingActivity.addressRelativeLayout.addView(item)
        }
    }

    /**
     * Builds a 50 dp row placed index times 50 dp from the top; index 2, for example, sits at 100
     * dp, so rows stack without overlapping.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    fun addressItem(title: String, index: Int): RelativeLayout {
        var chooseAddressItem = RelativeLayout(MyApplication.getContext())
        chooseAddressItem.backgroundColor = MyApplication.getContext().resources.getColor(R.color.color_white)

        var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(50))
        params.topMargin = dip(index * 50)
        chooseAddressItem.setLayoutParams(params)

        var delete: ImageView = ImageView(MyApplication.getContext())
        delete.setId(40001)
        delete.backgroundResource = (R.drawable.delete_red)
        var deleteL = RelativeLayout.LayoutParams(dip(40), dip(40))
        deleteL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        deleteL.addRule(RelativeLayout.CENTER_VERTICAL)
        delete.setLayoutParams(deleteL)
        // Removes the row at the index captured when it was drawn. The redraw that follows
        // renumbers the rows, so each index matches addressArr again.
        delete.onClick {
            addressArr.removeAt(index)
            this@SkillSettingActivity.reloadAddressView()
        }
        var rightArrow: ImageView = ImageView(MyApplication.getContext())
        rightArrow.setId(40002)
        rightArrow.backgroundResource = (R.drawable.right_arrow)
        var rightArrowL = RelativeLayout.LayoutParams(dip(7), dip(15))
        rightArrowL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        rightArrowL.addRule(RelativeLayout.CENTER_VERTICAL)
        rightArrowL.rightMargin = dip(10)
        rightArrow.setLayoutParams(rightArrowL)


        chooseAddressItem.addView(delete)
        chooseAddressItem.addView(rightArrow)

        var textView: TextView = TextView(MyApplication.getContext())
        textView.setText("您的服务区域")
        textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.color_black))
        textView.setTextSize(dip(4).toFloat())
        textView.setGravity(Gravity.CENTER_VERTICAL)
        textView.backgroundColor = MyApplication.getContext().resources.getColor(R.color.color_white)
        textView.setId(40003)
        var textViewL = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textViewL.leftMargin = (dip(5))
        textViewL.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        textView.setLayoutParams(textViewL)
        chooseAddressItem.addView(textView)

        var address: TextView = TextView(MyApplication.getContext())
        address.setText(title)
        address.setTextSize(dip(4).toFloat())
        address.setGravity(Gravity.CENTER_VERTICAL)
        address.backgroundColor = MyApplication.getContext().resources.getColor(R.color.color_white)
        address.setId(40004)
        var addressL = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addressL.leftMargin = dip(20)
        addressL.addRule(RelativeLayout.RIGHT_OF, textView.id)
        addressL.rightMargin = dip(50)
        address.setLayoutParams(addressL)
        chooseAddressItem.addView(address)

        var bottomLine: View = View(MyApplication.getContext())
        bottomLine.backgroundResource = (R.color.color_gray_light)
        var bottomLineL = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(1))
        bottomLineL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        bottomLine.setLayoutParams(bottomLineL)

        chooseAddressItem.addView(bottomLine)
        // An empty title marks a blank row. It shows a prompt and an arrow but no delete icon, so
        // only filled rows can be removed.
        if (title == "") {
            delete.visibility = View.GONE
            rightArrow.visibility = View.VISIBLE
            address.textColor = MyApplication.getContext().resources.getColor(R.color.color_gray_text)
            address.text = "请选择您的服务区域"
        } else {
            delete.visibility = View.VISIBLE
            rightArrow.visibility = View.GONE
            address.textColor = MyApplication.getContext().resources.getColor(R.color.color_black)
        }

        // A click anywhere on the row stores its index for the picker's confirm handler and opens
        // the picker with the full region lists.
        chooseAddressItem.setOnClickListener {
            addressIndex = index
            this@SkillSettingActivity.showAddressPicker(provinceItems, cityItems, areaItems)
        }
        return chooseAddressItem
    }

}
