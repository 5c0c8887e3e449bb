/*
 * Builds a verification form where the user uploads ID, skill and head photos, enters a name and
 * ID number, chooses services and service areas, and submits them for review. refresh fetches the
 * current record and, by sfz_status, fills either an editable form (1 or -1) or a read-only
 * summary (2 or 3). It also sets submitBtn's label, and the click handler reads that label to
 * choose between refresh, submit and leaving the screen. A photo tap records its slot in
 * currentChooseImage and opens a dialog; onActivityResult turns the camera or gallery result into
 * a File for uploadImg. Selections live in lists of maps, and each reload method clears its
 * container and rebuilds every child from those lists, so change the list before calling the
 * reload.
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
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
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
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

/**
 * Supplies alertView, startTakePhoto and startImageChoose as overrides of PhotoSourceHost, so the
 * dialog built in showAlertView can call back into this activity to start the camera or the
 * gallery.
 */
class RealNameAuthenticationActivity : BaseNormalActivity(), PhotoSourceHost {

    /**
     * Every lateinit view must be assigned by the time onCreate attaches listeners, which happens
     * right after setContentView; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userHeadPortraitBtn: ImageView
    lateinit var realName: EditText
    lateinit var idCard: EditText
    lateinit var realNameScrollView: ScrollView
    lateinit var certified_picture_one: ImageView
    lateinit var certified_picture_two: ImageView
    lateinit var certified_picture_three: ImageView
    lateinit var tipLabView: RelativeLayout
    lateinit var tipLab: TextView
    lateinit var certified_picture_tip: TextView
    lateinit var user_info_tip: TextView
    lateinit var head_portrait_tip: TextView
    lateinit var professional_documents_tip: TextView
    lateinit var max_skill_tip: TextView
    lateinit var repair_skill_tip: RelativeLayout
    lateinit var skillRelativeLayout: RelativeLayout
    lateinit var skill_detail_tip: RelativeLayout
    lateinit var skillDetailRelativeLayout: RelativeLayout
    lateinit var hasChooseSkillRelativeLayout: RelativeLayout
    lateinit var professional_documents: LinearLayout
    lateinit var otherSkillOne: ImageView
    lateinit var otherSkillTwo: ImageView
    lateinit var otherSkillThree: ImageView
    lateinit var submitBtn: Button
    lateinit var autoTakeOrder: Switch
    lateinit var addressRelativeLayout: RelativeLayout
    lateinit var addNewAddress: TextView
    lateinit var address_add: RelativeLayout

    /* *************** 成员变量 ***************/
    var currentChooseImage: String = ""

    /**
     * Server-side image strings for the three ID photo slots. An empty string means nothing has
     * been uploaded yet. submit refuses to send while any of these is empty, and refresh only
     * overwrites them with non-empty values.
     */
    var certified_picture_one_image: String = ""
    var certified_picture_two_image: String = ""
    var certified_picture_three_image: String = ""

    /**
     * Skill certificate images. Unlike the ID and head photos these may stay empty, and submit
     * still sends them as empty text parts.
     */
    var otherSkillOneImage: String = ""
    var otherSkillTwoImage: String = ""
    var otherSkillThreeImage: String = ""

    /**
     * Head photo image string. submit requires it to be non-empty, and refresh fills it when the
     * server returns one.
     */
    var userHeadPortraitBtnImage: String = ""


    /**
     * Reassigned every time showAlertView opens the dialog, so it always refers to the most
     * recently shown dialog. Reading it before the first dialog throws.
     */
    override lateinit var alertView: AlertDialog

    /* *************** Android 系统调用拍照和选择照片的返回码 ***************/
    companion object {
        /**
         * Request codes for startActivityForResult. onActivityResult branches on RESULT_LOAD_IMAGE
         * for the gallery and RESULT_TAKE_PHOTO for the camera; any other code reaches the logging
         * branch.
         */
        val RESULT_LOAD_IMAGE = 3
        val RESULT_TAKE_PHOTO = 4
        val RESULT_CROP_PHOTO = 5
    }

    /**
     * Holds the camera output Uri between startTakePhoto and onActivityResult.
     */
    private var imageUri: Uri? = null

    /* *************** 省市区选择器 ***************/
    var provinceItems: MutableList<AddressInfoPO> = mutableListOf()
    /**
     * Index-parallel to provinceItems: cityItems[p] holds the cities of province p, and
     * areaItems[p][c] holds the areas of city c in province p. This is the nesting setPicker needs
     * for three linked columns.
     */
    var cityItems: MutableList<MutableList<AddressInfoPO>> = mutableListOf()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = mutableListOf()
    /**
     * Row of addressArr that the open picker writes into. The row's click listener sets it before
     * showAddressPicker, and the picker callback reads it.
     */
    var addressIndex = 0

    /* *************** 技能选择器 ***************/
    var chooseItemArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * Top-level categories from entType1List. After any tab tap exactly one entry has isDelete
     * true, and that entry is drawn highlighted.
     */
    var skillArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * Entries of skillDetailAllArr whose type1ID equals the highlighted category's. The editable
     * path adds the same map objects, so a toggle on skillDetailAllArr is visible here without
     * copying.
     */
    var skillDetailArr: MutableList<MutableMap<String, Any>> = mutableListOf()
    /**
     * Every service the server returned. An entry with isDelete true counts as chosen. submit
     * serializes the whole list, chosen and unchosen alike.
     */
    var skillDetailAllArr: MutableList<MutableMap<String, Any>> = mutableListOf()

    /* *************** 服务区域 ***************/
    var addressArr: MutableList<MutableMap<String, Any>> = mutableListOf()

    /* *************** 是否显示返回按钮 ***************/
    var isShowLeftItem: Boolean = true

    /**
     * Order matters here. setContentView must run before any lateinit view is touched.
     * initAddressPicker must fill the three picker lists before an address row can open the
     * picker. refresh is issued first, and the listeners set after it are in place for whatever
     * its reply draws.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RealNameAuthenticationActivityUI().setContentView(this@RealNameAuthenticationActivity)
        // When the extra is missing this defaults to false, so the back area is hidden unless the
        // caller asks for it.
        isShowLeftItem = intent.getBooleanExtra("isShowLeftItem", false)
        val navLeftRelativeLayout: RelativeLayout = findViewById(R.id.nav_back_relativeLayout)
        if (isShowLeftItem){
            navLeftRelativeLayout.visibility = View.VISIBLE
        } else {
            navLeftRelativeLayout.visibility = View.GONE
        }

        // 获取用户实名认证信息
        this.refresh()

        // 提交认证资料
        submitBtn.setOnClickListener {
            // The label doubles as the screen's state. refresh writes one of three literals
            // depending on sfz_status, and this handler compares against the same literals. If a
            // label changes in refresh it must change here too; any other text makes the tap do
            // nothing.
            if (submitBtn.text == "刷新审核情况"){
                this.refresh()
            } else if (submitBtn.text == "提交认证资料"){
                this.submit()
            } else if (submitBtn.text == "实名认证已通过，立即去接单吧"){
                // The activity finishes first, then sends a local broadcast with action
                // "showRootPage" and EXTRA_TEXT "showHome". Only receivers registered in this
                // process with LocalBroadcastManager for that action receive it.
                finish()
                val localBroadcastManager = LocalBroadcastManager.getInstance(this)
                val intent =  Intent("showRootPage")
                intent.putExtra(Intent.EXTRA_TEXT, "showHome")
                localBroadcastManager.sendBroadcast(intent)
            }
        }

        // 选择照片
        certified_picture_one.setOnClickListener {
            // Each photo view stores its own key before opening the dialog. The upload result is
            // routed by the key of the last view tapped, so every key must be distinct.
            currentChooseImage = "certified_picture_one"
            this.showAlertView()
        }
        certified_picture_two.setOnClickListener {
            currentChooseImage = "certified_picture_two"
            this.showAlertView()
        }
        certified_picture_three.setOnClickListener {
            currentChooseImage = "certified_picture_three"
            this.showAlertView()
        }
        otherSkillOne.setOnClickListener {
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
        userHeadPortraitBtn.setOnClickListener {
            currentChooseImage = "userHeadPortraitBtn"
            this.showAlertView()
        }

        // 省市区选择器
        this.initAddressPicker()
        /* *************** 渲染 ***************/
        this.reloadAddressView()
        addNewAddress.setOnClickListener {
            // 已有未选择省市区的空行时不再新增
            var isAdd = false
            // A row whose sheng is empty is the unfilled placeholder. Adding stops while one
            // exists, so at most one placeholder row is ever present. Example: rows [filled,
            // empty] add nothing and just redraw; rows [filled] gain a blank row whose ID and
            // shifuID are "0".
            for (i in 0 until addressArr.size) {
                if (addressArr[i]["sheng"].toString() == "") {
                    isAdd = true
                }
            }
            if (!isAdd) {
                addressArr.add(mutableMapOf("sheng" to "", "qu" to "", "addTime" to "", "shifuID" to "0", "ID" to "0", "shi" to ""))
            }
            this.reloadAddressView()
        }
    }

    /* *************** 省市区选择器相关函数 *************/
    @RequiresApi(Build.VERSION_CODES.M)
    fun showAddressPicker(provinceItems: MutableList<AddressInfoPO>, cityItems: MutableList<MutableList<AddressInfoPO>>, areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>>){
        // options1, options2 and options3 are the selected indices of the three columns and are
        // applied in nested order. Example: (2, 0, 5) writes province 2's name, that province's
        // city 0, and that city's area 5 into the row at addressIndex. The redraw then shows
        // sheng, shi and qu joined together.
        val pvOptions = OptionsPickerBuilder(this) { options1, options2, options3, v ->
            addressArr[addressIndex]["sheng"] = provinceItems[options1].pickerViewText
            addressArr[addressIndex]["shi"] = cityItems[options1][options2].pickerViewText
            addressArr[addressIndex]["qu"] = areaItems[options1][options2][options3].pickerViewText

            this.reloadAddressView()
        }.setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<AddressInfoPO>()
        // Each call builds and shows a new picker from the lists passed in, so it always reflects
        // whatever initAddressPicker loaded.
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        pvOptions.show()
    }
    /**
     * Reads pca-code.json from assets and flattens it into the three index-parallel lists. Each
     * province adds one city list and one list of area lists. As a result provinceItems.size
     * equals cityItems.size and areaItems.size, and cityItems[p].size equals areaItems[p].size.
     * Any earlier contents are discarded, because fresh lists replace them.
     */
    fun initAddressPicker() { //选项选择器初始化
        /**
         * 地址解析
         */
        provinceItems = ArrayList<AddressInfoPO>()
        cityItems = ArrayList<MutableList<AddressInfoPO>>()
        areaItems = ArrayList<MutableList<MutableList<AddressInfoPO>>>()
        val str = GetJsonDataUtil().getJson(this, "pca-code.json")//获取assets目录下的json文件数据
        // Gson needs the full generic type from PcaCodeListType().type; a plain class token would
        // lose the element type of the list.
        val pcaCodeList: MutableList<PCACodePO> = Gson().fromJson(str, PcaCodeListType().type)
        var i: Int = 0
        while (i < pcaCodeList.size) {//遍历省份
            var province: PCACodePO = pcaCodeList[i]//当前省份
            var CityList: MutableList<AddressInfoPO> = ArrayList<AddressInfoPO>() //该省的所有城市列表
            var Province_AreaList = ArrayList<MutableList<AddressInfoPO>>()//该省的所有地区列表（第三级）
            for (c in province.children) {//遍历该省份的所有城市
                // Cities are copied into new AddressInfoPO objects that hold only code and name.
                // Areas, by contrast, are added as the parsed objects themselves.
                CityList.add(AddressInfoPO(c.code, c.name))//添加城市
                var City_AreaList = ArrayList<AddressInfoPO>()//该城市的所有地区列表
                c.children.forEach {
                    City_AreaList.add(it)
                }//添加该城市所有地区数据
                Province_AreaList.add(City_AreaList)//添加该省所有地区数据
            }
            /**
             * 添加省份及城市数据
             */
            provinceItems.add(AddressInfoPO(province.code, province.name))
            cityItems.add(CityList)
            /**
             * 添加地区数据
             */
            areaItems.add(Province_AreaList)
            i++
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadChooseView () {
        // Rebuilds the row of chosen-service chips. It collects every skillDetailAllArr entry
        // whose isDelete is true into chooseItemArr, clears the container, and places chips left
        // to right, wrapping when the next chip would pass the right padding. submit reads
        // chooseItemArr, so its emptiness check reflects the last time this or
        // reloadChooseViewState ran.
        this.chooseItemArr = mutableListOf()
        for (item: MutableMap<String, Any> in skillDetailAllArr){
            if (item["isDelete"] as Boolean){
                chooseItemArr.add(item)
            }
        }
        hasChooseSkillRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth_: Int = 0
        var lastItemLeft_: Int = 0
        for (i: Int in 0 until chooseItemArr.size){
            var isNextLine: Boolean = false
            // Width mixes raw pixels with dp: 37 px per character, plus dip(30) for the delete
            // icon and dip(5) of left padding. Example at density 3 with a 4-character name: 148 +
            // 90 + 15 = 253 px.
            val itemWidth: Int = chooseItemArr[i]["fuwuName"].toString().length * 37 + dip(30) + dip(5)
            if (getScreenWidth() - lastItemWidth_ - lastItemLeft_ - dip(10) - dip(10) < itemWidth){
                line++
                isNextLine = true;
                lastItemLeft_ = dip(10)
            } else {
                lastItemLeft_ += (dip(10) + lastItemWidth_)
            }
            val item = this.chooseItem(chooseItemArr[i]["fuwuName"].toString(), hasChooseSkillRelativeLayout.id + i + 1, isNextLine, line, itemWidth, lastItemLeft_, i)
            // Ids come from the container's id plus the position, so they shift whenever the list
            // changes.
            item.id = hasChooseSkillRelativeLayout.id + i + 2
            hasChooseSkillRelativeLayout.addView(item)

            lastItemWidth_ = itemWidth
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType", "SetTextI18n")
    fun chooseItem(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int, index: Int) : RRelativeLayout {
        // Builds one chosen-service chip: a rounded, bordered box dip(30) tall, placed by absolute
        // margins rather than sibling rules. The name sits on the left and a delete icon sits to
        // its right.
        var chooseItem = RRelativeLayout(MyApplication.context).apply {
            helper.cornerRadius = dip(5).toFloat()
            helper.borderColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
            helper.borderWidthNormal = dip(1)
            layoutParams = RelativeLayout.LayoutParams(width, dip(30)).apply {
                if (isNextLine){
                    alignParentLeft()
                    leftMargin = dip(10)
                } else {
                    leftMargin = lastItemX
                }
                topMargin = dip(10) + dip(40 * line)
            }
            var textView = TextView(MyApplication.context).apply {
                this.text = text
                textColor = MyApplication.context.resources.getColor(R.color.color_main)
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER
                // A fixed id lets rightOf(textView) anchor the icon. Every chip reuses the same
                // id, and the rule is resolved only among the children of that one chip.
                id = 10000
                // Text width is width - dip(35). With the dip(5) left margin and the dip(30) icon
                // this adds up exactly to the chip width.
                layoutParams = RelativeLayout.LayoutParams(width - dip(30) - dip(5), RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    alignParentLeft()
                    leftMargin = dip(5)
                }
            }
            this.addView(textView)

            var delete = ImageView(MyApplication.context).apply {
                backgroundResource = R.drawable.delete_blue
                layoutParams = RelativeLayout.LayoutParams(dip(30), dip(30)).apply {
                    rightOf(textView)
                    centerVertically()
                }

                // index is this chip's position in chooseItemArr at build time. The entry is
                // matched by type1ID and fuwuID in both lists rather than by reference, so the
                // match works whether or not the lists share map objects. The grid is redrawn
                // first so its checkbox clears, then the chips, which refreshes chooseItemArr and
                // every captured index.
                onClick {
                    for (i in 0 until skillDetailAllArr.size){
                        if (skillDetailAllArr[i]["type1ID"].toString() == chooseItemArr[index]["type1ID"].toString() && skillDetailAllArr[i]["fuwuID"].toString() == chooseItemArr[index]["fuwuID"].toString()){
                            skillDetailAllArr[i]["isDelete"] = false
                        }
                    }
                    for (i in 0 until skillDetailArr.size){
                        if (skillDetailArr[i]["type1ID"].toString() == chooseItemArr[index]["type1ID"].toString() && skillDetailArr[i]["fuwuID"].toString() == chooseItemArr[index]["fuwuID"].toString()){
                            skillDetailArr[i]["isDelete"] = false
                        }
                    }
                    reloadSkillDetailView()
                    reloadChooseView()
                }
            }
            this.addView(delete)
        }
        return chooseItem
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadChooseViewState () {
        // Read-only variant used for sfz_status 2 and 3. It uses the same filter and the same wrap
        // rule, but builds chips through chooseItemState, which has no delete icon. Width is 40 px
        // per character with no dp padding, e.g. a 4-character name is 160 px at any density.
        this.chooseItemArr = mutableListOf()
        for (item: MutableMap<String, Any> in skillDetailAllArr){
            if (item["isDelete"] as Boolean){
                chooseItemArr.add(item)
            }
        }
        hasChooseSkillRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth_: Int = 0
        var lastItemLeft_: Int = 0
        for (i: Int in 0 until chooseItemArr.size){
            var isNextLine: Boolean = false
            val itemWidth: Int = chooseItemArr[i]["fuwuName"].toString().length * 40
            if (getScreenWidth() - lastItemWidth_ - lastItemLeft_ - dip(10) - dip(10) < itemWidth){
                line++
                isNextLine = true;
                lastItemLeft_ = dip(10)
            } else {
                lastItemLeft_ += (dip(10) + lastItemWidth_)
            }
            val item = this.chooseItemState(chooseItemArr[i]["fuwuName"].toString(), hasChooseSkillRelativeLayout.id + i + 1, isNextLine, line, itemWidth, lastItemLeft_, i)
            item.id = hasChooseSkillRelativeLayout.id + i + 2
            hasChooseSkillRelativeLayout.addView(item)
            lastItemWidth_ = itemWidth
        }
    }
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType", "SetTextI18n")
    fun chooseItemState(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int, index: Int): RRelativeLayout {
        // Builds the same box as chooseItem without the delete icon. The text spans the full chip
        // width, and the chip has no click handling.
        var chooseItem = RRelativeLayout(MyApplication.context).apply {
            helper.cornerRadius = dip(5).toFloat()
            helper.borderColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
            helper.borderWidthNormal = dip(1)
            layoutParams = RelativeLayout.LayoutParams(width, dip(30)).apply {
                if (isNextLine){
                    alignParentLeft()
                    leftMargin = dip(10)
                } else {
                    leftMargin = lastItemX
                }
                topMargin = dip(10) + dip(40 * line)
            }
            var textView = TextView(MyApplication.context).apply {
                this.text = text
                textColor = MyApplication.context.resources.getColor(R.color.color_main)
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER
                id = 10000
                layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    alignParentLeft()
                }
            }
            this.addView(textView)
        }
        return chooseItem
    }

    // 技能列表
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadSkillView () {
        // Redraws the category tabs from skillArr using the same wrap rule as the chips. Width is
        // 35 px per character plus dip(10). Example at density 3: a 2-character name gives 70 + 30
        // = 100 px.
        skillRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth_: Int = 0
        var lastItemLeft_: Int = 0
        for (i: Int in 0 until skillArr.size){
            var isNextLine: Boolean = false
            val itemWidth: Int = skillArr[i]["type1Name"].toString().length * 35 + dip(5) + dip(5)
            if (getScreenWidth() - lastItemWidth_ - lastItemLeft_ - dip(10) - dip(10) < itemWidth){
                line++
                isNextLine = true;
                lastItemLeft_ = dip(10)
            } else {
                lastItemLeft_ += (dip(10) + lastItemWidth_)
            }
            val item = this.skillItem(skillArr[i]["type1Name"].toString(), skillRelativeLayout.id + i + 1, isNextLine, line, itemWidth, lastItemLeft_, i)
            item.id = skillRelativeLayout.id + i + 2
            skillRelativeLayout.addView(item)

            lastItemWidth_ = itemWidth
        }
    }
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType", "SetTextI18n")
    fun skillItem(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int, index: Int) : RelativeLayout {
        // Builds one tab for skillArr[index]. Its colours follow isDelete: true draws a color_main
        // fill with white text, false draws white with a gray border and black text.
        var chooseSkillItem = RelativeLayout(MyApplication.context).apply {
            backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
            layoutParams = RelativeLayout.LayoutParams(width, dip(30)).apply {
                if (isNextLine){
                    alignParentLeft()
                    leftMargin = dip(10)
                } else {
                    leftMargin = lastItemX
                }
                topMargin = dip(10) + dip(40 * line)
            }
            var textView = RTextView(MyApplication.context).apply {
                helper.cornerRadius = dip(5).toFloat()
                helper.borderWidthNormal = dip(1)

                this.text = text

                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER
                id = 20000

                layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    alignParentLeft()
                    leftMargin = dip(0)
                    rightMargin = dip(0)
                }

            }.apply {
                if (skillArr[index]["isDelete"] as Boolean) {
                    textColor = MyApplication.context.resources.getColor(R.color.color_white)
                    helper.backgroundColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
                    helper.borderColorNormal = MyApplication.context.resources.getColor(R.color.color_main)
                } else {
                    textColor = MyApplication.context.resources.getColor(R.color.color_black)
                    helper.backgroundColorNormal = MyApplication.context.resources.getColor(R.color.color_white)
                    helper.borderColorNormal = MyApplication.context.resources.getColor(R.color.color_gray_text)
                }
                // Makes this tab the only highlighted one and redraws the tabs. It then rebuilds
                // skillDetailArr from the skillDetailAllArr entries with this type1ID and redraws
                // the grid. Example with three tabs: tapping the second gives isDelete [false,
                // true, false].
                onClick {
                    for (item in 0 until skillArr.size){
                        skillArr[item]["isDelete"] = false
                    }
                    skillArr[index]["isDelete"] = true
                    reloadSkillView()
                    // 渲染技能详情列表
                    skillDetailArr = mutableListOf()
                    for (item in skillDetailAllArr){
                        if (item["type1ID"].toString() == skillArr[index]["type1ID"].toString()){
                            skillDetailArr.add(item)
                        }
                    }
                    reloadSkillDetailView()
                }
            }
            this.addView(textView)
        }
        return chooseSkillItem
    }

    // 选择技能
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadSkillDetailView () {
        skillDetailRelativeLayout.removeAllViews()
        var line: Int = 0
        var lastItemWidth_: Int = 0
        var lastItemLeft_: Int = 0
        for (i: Int in 0 until skillDetailArr.size){
            var isNextLine: Boolean = false
            val itemWidth: Int = getScreenWidth() / 4
            if (getScreenWidth() - lastItemWidth_ - lastItemLeft_ < itemWidth){
                line++
                isNextLine = true;
                lastItemLeft_ = dip(0)
            } else {
                lastItemLeft_ += lastItemWidth_
            }

            val item = this.skillDetailItem(skillDetailArr[i]["fuwuName"].toString(), skillDetailRelativeLayout.id + i + 1, isNextLine, line, itemWidth, lastItemLeft_, i)
            item.id = skillDetailRelativeLayout.id + i + 2
            skillDetailRelativeLayout.addView(item)
            lastItemWidth_ = itemWidth
        }
    }
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType", "SetTextI18n")
    fun skillDetailItem(text: String, lastId: Int, isNextLine: Boolean, line: Int, width: Int, lastItemX: Int,index: Int): RelativeLayout {
        // Builds one grid cell: a checkbox image chosen by isDelete, with the service name to its
        // right. The whole cell takes the tap.
        var chooseSkillDetailItem = RelativeLayout(MyApplication.context).apply {
            backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
            layoutParams = RelativeLayout.LayoutParams(width, dip(30)).apply {
                if (isNextLine){
                    alignParentLeft()
                } else {
                    leftMargin = lastItemX
                }
                topMargin = dip(10) + dip(40 * line)
            }
            var chooseImage = ImageView(MyApplication.context).apply {
                id = 30000
                layoutParams = RelativeLayout.LayoutParams(dip(15), dip(15)).apply {
                    alignParentLeft()
                    leftMargin = dip(5)
                    centerVertically()
                }
                if (skillDetailArr[index]["isDelete"] as Boolean){
                    backgroundResource = R.drawable.agreement_consent_select
                } else {
                    backgroundResource = R.drawable.agreement_consent_noselect
                }
            }
            this.addView(chooseImage)
            var textView = TextView(MyApplication.context).apply {
                this.text = text
                textColor = MyApplication.context.resources.getColor(R.color.color_black)
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER_VERTICAL
                backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = dip(3)
                    rightMargin = dip(5)
                    rightOf(chooseImage)
                }
            }
            this.addView(textView)

            // The entry is found in skillDetailAllArr by type1ID and fuwuID. A toggle that would
            // select is refused with a toast when the count of chosen entries equals 10;
            // deselecting is never blocked. Example: with 10 chosen, tapping an unchosen cell
            // returns before any toggle, while tapping a chosen one brings the count to 9.
            onClick {
                // 检测选中
                for (i in 0 until skillDetailAllArr.size){
                    if (skillDetailAllArr[i]["type1ID"].toString() == skillDetailArr[index]["type1ID"].toString() && skillDetailAllArr[i]["fuwuID"].toString() == skillDetailArr[index]["fuwuID"].toString()){
                        if (!(skillDetailAllArr[i]["isDelete"] as Boolean)){
                            val arr: MutableList<MutableMap<String, Any>> = mutableListOf()
                            for (item in skillDetailAllArr){
                                if (item["isDelete"] as Boolean){
                                    arr.add(item)
                                }
                            }
                            if (arr.size == 10){
                                Toast.makeText(this@RealNameAuthenticationActivity, "最多选择10个技能", Toast.LENGTH_SHORT).show()
                                return@onClick
                            }
                        }
                        skillDetailAllArr[i]["isDelete"] = !(skillDetailAllArr[i]["isDelete"] as Boolean)
                    }
                }
                // reloadChooseView runs first so chooseItemArr and the chips match the new flags.
                // The grid then redraws its checkboxes from the same maps.
                reloadChooseView()
                reloadSkillDetailView()
            }

        }
        return chooseSkillDetailItem
    }

    // 服务地址
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadAddressView () {
        // Draws one row per addressArr entry, stacked by topMargin index * 50 dp rather than by
        // layout rules. The title joins sheng, shi and qu, so a blank placeholder row yields an
        // empty title.
        addressRelativeLayout.removeAllViews()
        for (i in 0 until addressArr.size){
            val item = addressItem("" + addressArr[i]["sheng"] + addressArr[i]["shi"]+addressArr[i]["qu"], i)
            addressRelativeLayout.addView(item)
        }
    }
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType", "SetTextI18n")
    fun addressItem(title: String, index: Int) : RelativeLayout {
        // An empty title marks the placeholder row: the delete icon is hidden, the arrow is shown,
        // and a gray prompt replaces the text. A filled row shows delete instead of the arrow.
        // Tapping anywhere on either kind of row opens the picker for that row.
        var chooseAddressItem = RelativeLayout(MyApplication.context).apply {
            backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(50)).apply {
                // Example: the row at index 2 starts at dip(100), directly below two 50 dp rows.
                topMargin = dip(index * 50)
            }
            var delete = ImageView(MyApplication.context).apply {
                // Fixed ids are needed because textView's rightOf rule points at a sibling inside
                // the same row.
                id = 40001
                backgroundResource = R.drawable.delete_red
                layoutParams = RelativeLayout.LayoutParams(dip(40), dip(40)).apply {
                    alignParentRight()
                    centerVertically()
                }
                // Removes by the index captured when the row was built. The full redraw that
                // follows rebuilds every row with fresh indexes, which keeps later deletes
                // aligned.
                onClick {
                    addressArr.removeAt(index)
                    this@RealNameAuthenticationActivity.reloadAddressView()
                }
            }

            var rightArrow = ImageView(MyApplication.context).apply {
                id = 40002
                backgroundResource = R.drawable.right_arrow
                layoutParams = RelativeLayout.LayoutParams(dip(7), dip(15)).apply {
                    alignParentRight()
                    centerVertically()
                    rightMargin = dip(10)
                }
            }
            this.addView(delete)
            this.addView(rightArrow)
            var textView = TextView(MyApplication.context).apply {
                this.text = "您的服务区域"
                textColor = MyApplication.context.resources.getColor(R.color.color_black)
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER_VERTICAL
                backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
                id = 40003
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = dip(5)
                    alignParentLeft()
                }
            }
            this.addView(textView)
            val address = TextView(MyApplication.context).apply {
                this.text = title
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER_VERTICAL
                backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
                id = 40004
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin =  dip(20)
                    rightOf(textView)
                    rightMargin = dip(50)
                }
            }
            this.addView(address)
            var bottomLine = View(MyApplication.context).apply {
                backgroundResource = R.color.color_gray_light
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(1)).apply {
                    alignParentBottom()
                }
            }
            this.addView(bottomLine)
            if (title == ""){
                delete.visibility = View.GONE
                rightArrow.visibility = View.VISIBLE
                address.textColor = MyApplication.context.resources.getColor(R.color.color_gray_text)
                address.text = "请选择您的服务区域"
            } else {
                delete.visibility = View.VISIBLE
                rightArrow.visibility = View.GONE
                address.textColor = MyApplication.context.resources.getColor(R.color.color_black)
            }

            // addressIndex must be set before the picker opens, because the picker callback writes
            // into addressArr[addressIndex].
            this.setOnClickListener {
                addressIndex = index
                this@RealNameAuthenticationActivity.showAddressPicker(provinceItems, cityItems, areaItems)
            }

        }
        return chooseAddressItem
    }
    @RequiresApi(Build.VERSION_CODES.M)
    fun reloadAddressViewState () {
        // Read-only rows for sfz_status 2 and 3. The rows have no delete icon, no arrow and no
        // click listener, so the areas cannot be changed.
        addressRelativeLayout.removeAllViews()
        for (i in 0 until addressArr.size){
            val item = addressItemState("" + addressArr[i]["sheng"] + addressArr[i]["shi"]+addressArr[i]["qu"], i)
            addressRelativeLayout.addView(item)
        }
    }
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceType", "SetTextI18n")
    fun addressItemState(title: String, index: Int) : RelativeLayout {
        var chooseAddressItem = RelativeLayout(MyApplication.context).apply {
            backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(50)).apply {
                topMargin = dip(index * 50)
            }
            var textView = TextView(MyApplication.context).apply {
                this.text = "您的服务区域"
                textColor = MyApplication.context.resources.getColor(R.color.color_black)
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER_VERTICAL
                backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
                id = 40003
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = dip(5)
                    alignParentLeft()
                }
            }
            this.addView(textView)
            val address = TextView(MyApplication.context).apply {
                this.text = title
                textSize = dip(4).toFloat()
                gravity = Gravity.CENTER_VERTICAL
                backgroundColor = MyApplication.context.resources.getColor(R.color.color_white)
                id = 40004
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin =  dip(20)
                    rightOf(textView)
                    rightMargin = dip(50)
                }
            }
            this.addView(address)

            var bottomLine = View(MyApplication.context).apply {
                backgroundResource = R.color.color_gray_light
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(1)).apply {
                    alignParentBottom()
                }
            }
            this.addView(bottomLine)
            // Text is always black here, because read-only rows have no placeholder state.
            address.textColor = MyApplication.context.resources.getColor(R.color.color_black)
            }
        return chooseAddressItem
    }

    /* *************** 上传图像相关函数 *******************/
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showAlertView() {
        // The dialog's rows open the camera or the gallery. Either path ends in uploadImg.
        alertView = alert(Appcompat, "请选择", "", ShowAlertViewBuilder(this)).show()
    }

    //调用系统相机应用程序，并返回拍摄的照片
    override fun startTakePhoto() {
        // The photo file is named after the current time with pattern yyyy_MM_dd_HH_mm_ss plus
        // ".jpg", placed under the external storage root.
        val currentapiVersion = android.os.Build.VERSION.SDK_INT
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        val format = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss") // 自定义时间格式
        val date = Date() // 当前时间
        val fileName = format.format(date) // 自定义时间戳格式
        val tempFile = File(Environment.getExternalStorageDirectory(), "$fileName.jpg") //将拍摄的照片保存在以当前时间命名的文件中

        if (currentapiVersion < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(tempFile)  //将拍摄的照片保存在tempFile中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempFile.name)
            // insert can return null. onActivityResult then finds imageUri null and uploads
            // nothing.
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        startActivityForResult(intent, RESULT_TAKE_PHOTO)
    }

    override fun startImageChoose() {
        // ACTION_PICK on the image collection returns the chosen item's Uri in the result Intent's
        // data, which the RESULT_LOAD_IMAGE branch reads.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从相册选中的图片以Uri形式返回，转换为文件后上传
        if (requestCode == RESULT_LOAD_IMAGE) {
            // The gallery branch checks only that an Intent came back, not resultCode; a cancelled
            // pick normally returns no Intent, so nothing is uploaded.
            if (null != data) {
                val utils = ImageUtils()
                val selectedImage = data.data!!
                // ImageUtils turns the content Uri into a File, because uploadImg needs a File to
                // build the multipart body.
                val file = utils.getFileByUri(selectedImage, this)!!
                // 上传到服务器
                this.uploadImg(file)
            }
        }
        //拍摄的照片通过imageUri获取文件后上传
        else if (requestCode == RESULT_TAKE_PHOTO) {
            // imageUri was set in startTakePhoto before the camera started. A cancelled camera
            // wrote no photo: nothing is uploaded and the empty media entry is removed.
            if (resultCode == RESULT_OK && imageUri != null) {
                val utils = ImageUtils()
                val file = utils.getFileByUri(imageUri!!, this)!!
                this.uploadImg(file)
            } else if (imageUri?.scheme == ContentResolver.SCHEME_CONTENT) {
                contentResolver.delete(imageUri!!, null, null)
            }
        } else {
            // Any other request code is only logged.
            Log.e("TAG", "123")
        }
    }
    /**
     * Shows a progress hud, wraps the file as a multipart part, and subscribes with bindUntilEvent
     * so the request is disposed when the activity reaches DESTROY. The hud and this activity are
     * handed to the callback.
     */
    private fun uploadImg(file: File) {
        val hud = UtilsManager().showHud(this)
        // The part's content type is multipart/form-data, and the body is the file's bytes.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The form field is named "file" and carries the file's own name as its filename.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val observable = RetrofitManager.instance.service.updateImage(body)
                .compose(NetworkScheduler.compose())
        // RealNameUploadImgCallback stores data.url in the field and view named by currentChooseImage.
        observable
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(RealNameUploadImgCallback(this, hud, this))
    }

    /* *************** 发送请求相关函数 *************/
    // 提交资料
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.M)
    private fun submit () {
        // Checks run in a fixed order and stop at the first failure with a toast: the three ID
        // photos, name, ID number, head photo, at least one chosen service, then at least one
        // filled area. Request parts are built only after every check passes.
        if (this.certified_picture_one_image == ""){
            Toast.makeText(this, "您还没有上传身份证正面", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.certified_picture_two_image == ""){
            Toast.makeText(this, "您还没有上传身份证反面", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.certified_picture_three_image == ""){
            Toast.makeText(this, "您还没有上传手持身份证照片", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.realName.text.toString() == ""){
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.idCard.text.toString() == ""){
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show()
            return
        }
        if (this.userHeadPortraitBtnImage == ""){
            Toast.makeText(this, "您还没有上传头像", Toast.LENGTH_SHORT).show()
            return
        }
        // chooseItemArr is recomputed only by the reload methods. Every toggle calls one of them,
        // so this count matches the visible chips.
        if (chooseItemArr.size == 0){
            Toast.makeText(this, "请选择技能", Toast.LENGTH_SHORT).show()
            return
        }
        // At least one row must have sheng filled. Only these rows are sent.
        var serverAddressArr: MutableList<MutableMap<String, Any>> = mutableListOf()
        for (item in addressArr){
            if (item["sheng"].toString() != ""){
                serverAddressArr.add(item)
            }
        }
        if (serverAddressArr.size == 0){
            Toast.makeText(this, "请添加服务区域", Toast.LENGTH_SHORT).show()
            return
        }
        // Each field goes as its own text/plain part. The skill photo parts may carry empty
        // strings.
        val action = RequestBody.create(MediaType.parse("text/plain"), "sfz_rz_apply")
        val sfz_pic1 = RequestBody.create(MediaType.parse("text/plain"), certified_picture_one_image)
        val sfz_pic2 = RequestBody.create(MediaType.parse("text/plain"), certified_picture_two_image)
        val sfz_pic3 = RequestBody.create(MediaType.parse("text/plain"), certified_picture_three_image)
        val skill_pic1 = RequestBody.create(MediaType.parse("text/plain"), otherSkillOneImage)
        val skill_pic2= RequestBody.create(MediaType.parse("text/plain"), otherSkillTwoImage)
        val skill_pic3 = RequestBody.create(MediaType.parse("text/plain"), otherSkillThreeImage)
        val sfz_name = RequestBody.create(MediaType.parse("text/plain"), realName.text.toString())
        val sfz_no = RequestBody.create(MediaType.parse("text/plain"), idCard.text.toString())
        val headPic = RequestBody.create(MediaType.parse("text/plain"), userHeadPortraitBtnImage)

        // Every service map is sent, chosen or not; each one carries its isDelete flag. fastjson's
        // JSON.toJSON turns each map into a JSON object whose toString is its JSON text, and the
        // pieces are joined into an array by hand. Example: two maps give "[{...},{...}]".
        var skillDetailAllArr_arr = "["
        for (item in skillDetailAllArr){
            var json = JSON.toJSON(item).toString()
            skillDetailAllArr_arr += json
            // A comma follows each element whose indexOf differs from the last position, so the
            // final one is closed by "]" alone.
            if (skillDetailAllArr.size - 1 != skillDetailAllArr.indexOf(item)) {
                skillDetailAllArr_arr += ","
            }
        }
        skillDetailAllArr_arr += "]"
        val entFuWuList_json = RequestBody.create(MediaType.parse("text/plain"), skillDetailAllArr_arr)

        // The filled address rows are serialized the same way, by position, as two rows can be
        // equal.
        var address_arr = "["
        for ((index, item) in serverAddressArr.withIndex()){
            var json = JSON.toJSON(item).toString()
            address_arr += json
            if (serverAddressArr.size - 1 != index) {
                address_arr += ","
            }
        }
        address_arr += "]"
        val myFuWuDiQuList_json = RequestBody.create(MediaType.parse("text/plain"), address_arr)

        // Arguments must follow the order of the sfz_rz_apply declaration, since every part has
        // the same text/plain type and a swap would not be caught at compile time.
        RetrofitManager.instance.service.sfz_rz_apply(action, sfz_pic1, sfz_pic2, sfz_pic3, skill_pic1, skill_pic2, skill_pic3, sfz_name, sfz_no, headPic, entFuWuList_json, myFuWuDiQuList_json)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        val result = JSON.parseObject(data)
                        Log.i("aaaaaaaaa", result.toString())
                        // code is compared as the string "0"; any other value shows the server's
                        // msg.
                        if (result.getString("code").toString() == "0"){
                            //成功
                            Toast.makeText(this@RealNameAuthenticationActivity, "操作成功", Toast.LENGTH_SHORT).show()
                            // After a successful submit the screen is refetched, so it switches to
                            // whatever state the new sfz_status selects.
                            this@RealNameAuthenticationActivity.refresh()
                        } else {
                            Toast.makeText(this@RealNameAuthenticationActivity, result.getString("msg"), Toast.LENGTH_SHORT).show()
                        }
                    }
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@RealNameAuthenticationActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })

    }

    private fun showLearnMore (){
        // Shown from refresh only when sfz_status is 1. LearnMoreBuilder supplies the dialog
        // content.
        alert(Appcompat, "小客服跟你介绍一下~", "您还没了解掌上师傅吧", LearnMoreBuilder(this)).show()
    }

    /* *************** 刷新实名认证情况 *************/
    @SuppressLint("SetTextI18n")
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.M)
    private fun refresh () {
        // Requests action sfz_rz_info and redraws the screen from the reply. With code "0",
        // photos, name, ID number and the switch are always applied. Status 1 or -1 then builds
        // the editable form, while status 2 or 3 builds the read-only summary; any other status
        // stops after the common fields. A non-zero code only shows a toast.
        val map: MutableMap<String, String> = HashMap()
        map["action"] = "sfz_rz_info"
        val observable = RetrofitManager.instance.service.sfz_rz_info(map)
                .compose(NetworkScheduler.compose())
        observable
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this) {
                    override fun success(data: String) {
                        val result = JSON.parseObject(data)
                        // Only the code: the reply holds the name and ID number.
                        Log.i("aaaaaaaa", result.getString("code").toString())
                        if (result.getString("code").toString() == "0"){
                            //成功
                            Toast.makeText(this@RealNameAuthenticationActivity, "获取成功", Toast.LENGTH_SHORT).show()
                            // 渲染
                            // [基本信息] 证件照片
                            val certified_picture_one_image_str = result.getJSONObject("data").getString("sfz_pic1").toString()
                            // An empty string leaves both the field and the image untouched, so a
                            // value set by an earlier upload survives the refetch.
                            if (certified_picture_one_image_str != ""){
                                certified_picture_one_image = certified_picture_one_image_str
                                Glide.with(this@RealNameAuthenticationActivity).load(certified_picture_one_image).into(certified_picture_one)
                            }
                            val certified_picture_two_image_str = result.getJSONObject("data").getString("sfz_pic2").toString()
                            if (certified_picture_two_image_str != ""){
                                certified_picture_two_image = certified_picture_two_image_str
                                Glide.with(this@RealNameAuthenticationActivity).load(certified_picture_two_image).into(certified_picture_two)
                            }
                            val certified_picture_three_image_str = result.getJSONObject("data").getString("sfz_pic3").toString()
                            if (certified_picture_three_image_str != ""){
                                certified_picture_three_image = certified_picture_three_image_str
                                Glide.with(this@RealNameAuthenticationActivity).load(certified_picture_three_image).into(certified_picture_three)
                            }
                            val userHeadPortraitBtnImageStr = result.getJSONObject("data").getString("headPic").toString()
                            if (userHeadPortraitBtnImageStr != ""){
                                userHeadPortraitBtnImage = userHeadPortraitBtnImageStr
                            Glide.with(this@RealNameAuthenticationActivity).load(userHeadPortraitBtnImage).into(userHeadPortraitBtn)
                            }
                            // Name and ID number are always overwritten, even with empty strings.
                            realName.text = Editable.Factory.getInstance().newEditable(result.getJSONObject("data").getString("sfz_name").toString())
                            idCard.text = Editable.Factory.getInstance().newEditable(result.getJSONObject("data").getString("sfz_no").toString())
                            // [基本信息] 接单模式（手动）/（自动）
                            autoTakeOrder.isChecked = result.getJSONObject("data").getBoolean("isJieDan")
                            // 根据认证状态渲染
                            if (result.getJSONObject("data").getIntValue("sfz_status") == 1 || result.getJSONObject("data").getIntValue("sfz_status") == -1){
                                // 没有提交或者异常信息
                                if (result.getJSONObject("data").getIntValue("sfz_status") == 1){
                                    //第一次提交弹窗《了解掌上师傅》
                                    this@RealNameAuthenticationActivity.showLearnMore()
                                }
                                // A non-empty sfz_statusRemark is shown as a toast and in the tip
                                // bar. Otherwise the tip bar is hidden.
                                if (result.getJSONObject("data").getString("sfz_statusRemark") != ""){
                                    Toast.makeText(this@RealNameAuthenticationActivity, result.getJSONObject("data").getString("sfz_statusRemark"), Toast.LENGTH_SHORT).show()
                                    tipLab.text = "认证失败："+ result.getJSONObject("data").getString("sfz_statusRemark").toString()
                                    tipLabView.visibility = View.VISIBLE
                                } else {
                                    tipLabView.visibility = View.GONE
                                }

                                // [专业资料] 技能证书
                                val otherSkillOneImageStr = result.getJSONObject("data").getString("skill_pic1").toString()
                                if (otherSkillOneImageStr != ""){
                                    otherSkillOneImage = otherSkillOneImageStr
                                    Glide.with(this@RealNameAuthenticationActivity).load(otherSkillOneImage).into(otherSkillOne)
                                }
                                val otherSkillTwoImageStr = result.getJSONObject("data").getString("skill_pic2").toString()
                                if (otherSkillTwoImageStr != ""){
                                    otherSkillTwoImage = otherSkillTwoImageStr
                                    Glide.with(this@RealNameAuthenticationActivity).load(otherSkillTwoImage).into(otherSkillTwo)
                                }
                                val otherSkillThreeImageStr = result.getJSONObject("data").getString("skill_pic3").toString()
                                if (otherSkillThreeImageStr != ""){
                                    otherSkillThreeImage = otherSkillThreeImageStr
                                    Glide.with(this@RealNameAuthenticationActivity).load(otherSkillThreeImage).into(otherSkillThree)
                                }
                                // [具备技能] 渲染技能列表
                                skillArr = mutableListOf()
                                // Builds skillArr from entType1List. type1ID is stored as a String
                                // so the toString comparisons elsewhere line up.
                                for (i in 0 until result.getJSONObject("data").getJSONArray("entType1List").size){
                                    val map: MutableMap<String, Any> = HashMap()
                                    map["type1ID"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getIntValue("type1ID").toString()
                                    map["isDelete"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getBoolean("isDelete")
                                    map["addTime"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getString("addTime").toString()
                                    map["type1Pic"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getString("type1Pic").toString()
                                    map["type1Name"] = result.getJSONObject("data").getJSONArray("entType1List").getJSONObject(i).getString("type1Name").toString()
                                    skillArr.add(map)
                                }
                                // The first category starts highlighted, and the skillDetailArr
                                // filter below uses its type1ID.
                                skillArr[0]["isDelete"] = true
                                reloadSkillView()
                                // [可以立即接单] 服务列表（所有服务）
                                skillDetailAllArr = mutableListOf()
                                for (index in 0 until result.getJSONObject("data").getJSONArray("entFuWuList").size){
                                    // Services with type1ID 0 are skipped; fastjson's getIntValue
                                    // also returns 0 when the key is missing, so those are skipped
                                    // too.
                                    if (result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getIntValue("type1ID") != 0){
                                        val map: MutableMap<String, Any> = HashMap()
                                        // Every value is stored as a String except isDelete, which
                                        // stays a Boolean because the reload methods cast it with
                                        // as Boolean.
                                        map["type1ID"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getIntValue("type1ID").toString()
                                        map["admin_isIndex"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getBoolean("admin_isIndex").toString()
                                        map["goodsPic5"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("goodsPic5").toString()
                                        map["fuwuName"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("fuwuName").toString()
                                        map["goodsPic2"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("goodsPic2").toString()
                                        map["goodsPic3"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("goodsPic3").toString()
                                        map["goodsPic4"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("goodsPic4").toString()
                                        map["content_yewujieshao"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("content_yewujieshao").toString()
                                        map["weight"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getIntValue("weight").toString()
                                        map["goodsPic1"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("goodsPic1").toString()
                                        map["isDelete"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getBoolean("isDelete")
                                        map["addTime"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("addTime").toString()
                                        map["fuwuLogo"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("fuwuLogo").toString()
                                        map["type1Pic"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("type1Pic").toString()
                                        map["seeNum"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getIntValue("seeNum").toString()
                                        map["fuwuID"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getIntValue("fuwuID").toString()
                                        map["goodsPic6"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("goodsPic6").toString()
                                        map["type1Name"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getString("type1Name").toString()
                                        map["saleNum"] = result.getJSONObject("data").getJSONArray("entFuWuList").getJSONObject(index).getIntValue("saleNum").toString()
                                        skillDetailAllArr.add(map)
                                    }

                                }
                                skillDetailArr = mutableListOf()
                                for (item in skillDetailAllArr){
                                    // The editable path adds the same map objects here, so toggles
                                    // in the grid and in the chip row stay in step.
                                    if (item["type1ID"].toString() == skillArr[0]["type1ID"].toString()){
                                        skillDetailArr.add(item)
                                    }
                                }
                                reloadSkillDetailView()
                                reloadChooseView()

                                // [辖区选择] 服务地区
                                addressArr = mutableListOf()

                                // Rebuilds addressArr from myFuWuDiQuList with every value as a
                                // String, matching the blank row that addNewAddress appends.
                                for (i in 0 until result.getJSONObject("data").getJSONArray("myFuWuDiQuList").size){
                                    val map: MutableMap<String, Any> = HashMap()
                                    map["shifuID"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getIntValue("shifuID").toString()
                                    map["qu"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("qu").toString()
                                    map["addTime"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("addTime").toString()
                                    map["shi"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("shi").toString()
                                    map["ID"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getIntValue("ID").toString()
                                    map["sheng"] = result.getJSONObject("data").getJSONArray("myFuWuDiQuList").getJSONObject(i).getString("sheng").toString()
                                    addressArr.add(map)
                                }
                                this@RealNameAuthenticationActivity.reloadAddressView()
                                // This label makes the next tap call submit. The views below are
                                // shown and enabled so the form can be edited.
                                submitBtn.text = "提交认证资料"
                                certified_picture_tip.visibility = View.VISIBLE
                                user_info_tip.text = "请填写本人真实信息"
                                realName.isEnabled = true
                                idCard.isEnabled = true
                                head_portrait_tip.text = "请上传头像"
                                professional_documents_tip.visibility = View.VISIBLE
                                professional_documents.visibility = View.VISIBLE
                                max_skill_tip.visibility = View.VISIBLE
                                repair_skill_tip.visibility = View.VISIBLE
                                skillRelativeLayout.visibility = View.VISIBLE
                                skillDetailRelativeLayout.visibility = View.VISIBLE
                                skill_detail_tip.visibility = View.VISIBLE
                                address_add .visibility = View.VISIBLE
                                // Re-enables photo taps after a read-only state disabled them.
                                certified_picture_one.isClickable = true
                                certified_picture_two.isClickable = true
                                certified_picture_three.isClickable = true
                                userHeadPortraitBtn.isClickable = true


                            } else if (result.getJSONObject("data").getIntValue("sfz_status") == 2 || result.getJSONObject("data").getIntValue("sfz_status") == 3){
                                // 待审核，已经审核

                                tipLabView.visibility = View.VISIBLE
                                // [可以立即接单] 服务列表（所有服务）
                                skillDetailAllArr = mutableListOf()
                                // fastjson's JSONObject implements Map<String, Object>, so the raw
                                // server objects are kept and cast rather than copied. They keep
                                // the server's own value types, and reloadChooseViewState casts
                                // their isDelete to Boolean.
                                for (item in result.getJSONObject("data").getJSONArray("entFuWuList")){
                                    skillDetailAllArr.add(item as MutableMap<String, Any>)
                                }
                                this@RealNameAuthenticationActivity.reloadChooseViewState()

                                // [辖区选择] 服务地区
                                addressArr = mutableListOf()

                                for (item in result.getJSONObject("data").getJSONArray("myFuWuDiQuList")){
                                    addressArr.add(item as MutableMap<String, Any>)
                                }
                                this@RealNameAuthenticationActivity.reloadAddressViewState()

                                // Hides the editing controls and locks the inputs. The tip bar was
                                // already made visible at the start of this branch.
                                certified_picture_tip.visibility = View.GONE
                                user_info_tip.text = "本人真实信息"
                                realName.isEnabled = false
                                idCard.isEnabled = false
                                head_portrait_tip.text = "头像信息"
                                professional_documents_tip.visibility = View.GONE
                                professional_documents.visibility = View.GONE
                                max_skill_tip.visibility = View.GONE
                                repair_skill_tip.visibility = View.GONE
                                skillRelativeLayout.visibility = View.GONE
                                skillDetailRelativeLayout.visibility = View.GONE
                                skill_detail_tip.visibility = View.GONE
                                address_add .visibility = View.GONE
                                // This runs after the listeners were attached in onCreate, so the
                                // false value sticks and these views ignore taps.
                                certified_picture_one.isClickable = false
                                certified_picture_two.isClickable = false
                                certified_picture_three.isClickable = false
                                userHeadPortraitBtn.isClickable = false

                                // Status 2 sets the label that makes the button call refresh
                                // again. Status 3 sets the label that makes it finish and
                                // broadcast.
                                if (result.getJSONObject("data").getIntValue("sfz_status") == 2){
                                    tipLab.setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_yellow_light))
                                    tipLab.textColor = MyApplication.context.resources.getColor(R.color.color_red)
                                    tipLab.text = "认证审核中，请耐心等候"
                                    submitBtn.text = "刷新审核情况"

                                } else {
                                    tipLab.setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_green_light))
                                    tipLab.textColor = MyApplication.context.resources.getColor(R.color.color_green_dark)
                                    tipLab.text = "您的资料已经审核通过"
                                    submitBtn.text = "实名认证已通过，立即去接单吧"
                                }
                            }
                        } else {
                            // A non-zero code leaves the screen as it was and only shows a failure
                            // toast.
                            Toast.makeText(this@RealNameAuthenticationActivity, "获取失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Transport or API errors show the message from ApiErrorModel and change
                    // nothing else.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        Toast.makeText(this@RealNameAuthenticationActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })

    }
}
