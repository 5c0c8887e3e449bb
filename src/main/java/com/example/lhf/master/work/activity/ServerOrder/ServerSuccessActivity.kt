/*
 * Implements the screen for completing a service order: it loads the order's details, lets the
 * user fill nine photo slots in three groups, pick a completion date and a warranty-end date, edit
 * a list of device/part rows, and submit everything in one request. onCreate builds the views
 * through ServerSuccessActivityUI, wires every listener, then calls refresh to fill the labels and
 * default dates. A photo tap records the slot name in currentChooseImage and opens a chooser
 * dialog. Camera or gallery results come back through onActivityResult, which passes a File to
 * uploadImg. Device rows keep their values in deviceArr and their live EditTexts in deviceViewArr;
 * uploadDeviceInfo rebuilds both the views and deviceViewArr from deviceArr, and submit reads the
 * EditTexts directly.
 */
package com.example.lhf.master.work.activity.ServerOrder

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
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.appConfig.AppManager
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.utils.ImageUtils
import com.example.lhf.master.work.utils.TimeUtilsTransform
import com.example.lhf.master.work.utils.UtilsManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.appcompat.v7.Appcompat

/**
 * Nothing in this class assigns the lateinit views, so
 * ServerSuccessActivityUI().setContentView(this) must run before any listener or callback touches
 * them.
 */
class ServerSuccessActivity: BaseNormalActivity() {
    //服务完成
    lateinit var baoxiuTipView: RelativeLayout
    lateinit var orderNumLab: TextView//订单编号
    lateinit var serverProjectLab: TextView//维修项目
    lateinit var addressLab: TextView//地址
    lateinit var bookingTimeLab: TextView//预约时间
    lateinit var gongHaoLab: TextView//工号
    lateinit var danHaoLab: TextView//单号
    lateinit var deviceBgView: RelativeLayout//修改、添加设备 背景试图
    lateinit var repairBgView: RelativeLayout//保修单背景
    lateinit var picOldOne: ImageView//故障图一
    lateinit var picOldTwo: ImageView//故障图二
    lateinit var picOldThree: ImageView//故障图三
    lateinit var picNewOne: ImageView//维修后图片一
    lateinit var picNewTwo: ImageView//维修后图片二
    lateinit var picNewThree: ImageView//维修后图片三
    lateinit var picRepairOne: ImageView//整机图一
    lateinit var picRepairTwo: ImageView//整机图二
    lateinit var picRepairThree: ImageView//整机图三
    lateinit var server_success_rl_old_pic: RelativeLayout//添加故障图
    lateinit var server_success_rl_new_pic: RelativeLayout//添加修后图
    lateinit var server_success_rl_whole_pic: RelativeLayout//整机图片
    lateinit var chooseServerOverTimeBtn: TextView//选择服务完成时间
    lateinit var chooseRepairTimeBtn: TextView//选择保修截止时间
    lateinit var addDeviceBtn: TextView//添加设备配件按钮
    lateinit var repairTotal: TextView//修理费总计
    lateinit var remark: TextView//备注
    lateinit var submitBtn: Button//提交按钮
    lateinit var bottomBgView: RelativeLayout//底部背景
    lateinit var chatImageView: ImageView//聊天id
    /**
     * RESULT_LOAD_IMAGE and RESULT_TAKE_PHOTO are the request codes passed to
     * startActivityForResult, and onActivityResult branches on them.
     */
    companion object {
        val RESULT_LOAD_IMAGE=3
        val RESULT_TAKE_PHOTO=4
        val RESULT_CROP_PHOTO=5
    }
    /**
     * Stays empty when the intent has no "orderId" extra, and refresh and submit still send it as
     * orderID.
     */
    var orderId: String=""//订单ID
    /**
     * "-1" means the caller gave no list position; submit sends its removal broadcast only when
     * this differs from "-1". It is kept as a String because it is read with getStringExtra and
     * forwarded unchanged.
     */
    var serverListItemIndex:String="-1"
    /**
     * Holds the name of the tapped photo slot. The value must match a branch of
     * ServerSuccessUploadImgCallback, or the uploaded path is dropped.
     */
    var currentChooseImage: String=""
    /**
     * Each slot field starts empty, and submit sends every one of them, so an untouched slot goes
     * to the server as an empty value.
     */
    var picOldOneImage: String=""
    var picOldTwoImage: String=""
    var picOldThreeImage: String=""
    var picNewOneImage: String=""
    var picNewTwoImage: String=""
    var picNewThreeImage: String=""
    var picRepairOneImage: String=""//整机图片1
    var picRepairTwoImage: String=""//整机图片2
    var picRepairThreeImage: String=""//整机图片3

    /**
     * Holds "ServerOverTime" or "RepairTime", set by the two date buttons just before they show
     * the shared picker, so the picker's single callback knows which label to update.
     */
    var currentChooseTime: String=""
    lateinit var alertView: AlertDialog
    /**
     * Nullable, but initLunarPicker assigns it in onCreate before any click listener exists, which
     * is what the !! calls in the date listeners depend on.
     */
    var pvCustomLunar: TimePickerView?=null
    /**
     * A snapshot of row values, one map per row with the keys name, description, number and price;
     * the add-device handler rebuilds it from deviceViewArr on each tap.
     */
    var deviceArr: MutableList<Map<String,String>> = mutableListOf()//记录添加的设备配件
    /**
     * One map of live EditTexts per drawn row, in on-screen order; submit relies on this order for
     * the 1-based suffix of each bxd_ key.
     */
    var deviceViewArr: MutableList<Map<String,EditText>> = mutableListOf()//记录所有设备配件试图
    /**
     * Order matters here: the content view is set first because the listeners use lateinit views,
     * the picker is built before the date listeners can call show, and refresh runs last so
     * orderId has already been read from the intent.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServerSuccessActivityUI().setContentView(this)
        initLunarPicker()
        // getStringExtra returns null for a missing extra; this check keeps the empty default in
        // that case.
        if (intent.getStringExtra("orderId") != null) {
            orderId = intent.getStringExtra("orderId")
        }
        Log.i("orderdetail-orderid:",orderId)
        if (intent.getStringExtra("serverListItemIndex") != null) {
            serverListItemIndex = intent.getStringExtra("serverListItemIndex")
        }
        // The nine photo listeners differ only in the slot name they store. The name is recorded
        // before the dialog opens so that the later upload result can be matched to this slot.
        picOldOne.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picOldOne"
                showAlertView()
            }

        })
        picOldTwo.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picOldTwo"
                showAlertView()
            }

        })

        picOldThree.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picOldThree"
                showAlertView()
            }

        })
        picNewOne.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picNewOne"
                showAlertView()
            }

        })
        picNewTwo.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picNewTwo"
                showAlertView()
            }

        })
        picNewThree.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picNewThree"
                showAlertView()
            }

        })
        picRepairOne.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picRepairOne"
                showAlertView()
            }

        })
        picRepairTwo.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picRepairTwo"
                showAlertView()
            }

        })
        picRepairThree.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseImage = "picRepairThree"
                showAlertView()
            }

        })
        // Both date buttons share one picker, so the target label must be chosen through
        // currentChooseTime before show is called.
        chooseServerOverTimeBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseTime = "ServerOverTime"
                pvCustomLunar!!.show()
            }

        })
        chooseRepairTimeBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                currentChooseTime = "RepairTime"
                pvCustomLunar!!.show()
            }

        })
        // Copies the current text of every drawn row into a fresh deviceArr first, so a redraw
        // keeps what was typed. It then decides whether to add a blank row. With no rows, it adds
        // one blank and redraws. With 8 captured rows, it shows a toast and adds nothing.
        // Otherwise it adds a blank only when no row has an empty name. Example: with two rows
        // where the second name is empty, nothing happens until that name is filled in.
        addDeviceBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                // Replaced rather than cleared, so the snapshot contains only the rows that are
                // currently drawn.
                deviceArr= arrayListOf()                //重置默认为空
                for (it in deviceViewArr){
                    var item_name_value: EditText = it["name"] as EditText
                    var item_description_value: EditText = it["description"] as EditText
                    var item_number_value: EditText = it["number"] as EditText
                    var item_price_value: EditText = it["price"] as EditText
                    deviceArr.add(mutableMapOf("name" to item_name_value.text.toString(),"description" to item_description_value.text.toString(),"number" to item_number_value.text.toString(),"price" to item_price_value.text.toString()))
                }
                //总的设备数是0
                if (deviceArr.size==0){
                    deviceArr.add(mutableMapOf("name" to "","description" to "","number" to "","price" to ""))
                    uploadDeviceInfo()
                }else if(deviceArr.size==8){
                    Toast.makeText(this@ServerSuccessActivity, "设备/配件信息最多只能添加8个",Toast.LENGTH_SHORT).show()
                }else{
                    //记录是否有空对空的情况出现，如不存在就添加一个用于输入的
                    var isHasEmptyRl= false
                    // A row counts as blank only by its name; a row with a description but no name
                    // still blocks adding another.
                    for (it in deviceArr){
                        var name_value= it["name"]
                        if ("${name_value}" == ""){
                            isHasEmptyRl= true
                        }
                    }
                    // When a blank row already exists, no redraw happens, and deviceArr simply
                    // holds the captured values.
                    if (!isHasEmptyRl){
                        deviceArr.add(mutableMapOf("name" to "","description" to "","number" to "","price" to ""))
                        uploadDeviceInfo()
                    }
                }
            }
        })
        submitBtn.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v:View) {
                submit()
            }

        })
        // Fetches the order only after orderId has been set from the intent.
        refresh()
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss". Every caller splits on the space and keeps index 0, so the
     * labels show only "yyyy-MM-dd".
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(date)
    }
    /**
     * Builds the single date picker once. Its initial selection is the current time, and it is
     * limited to the range between startDate and endDate. Calendar.set with three fields changes
     * only the date and leaves each Calendar's time of day as it was.
     */
    private fun  initLunarPicker(){
        val selectedDate = Calendar.getInstance()//系统当前时间
        val startDate = Calendar.getInstance()
        startDate.set(2014, 1, 23)
        val endDate = Calendar.getInstance()
        endDate.set(2069, 2, 28)
        // If currentChooseTime matches neither value, the selected date is ignored. The setType
        // flags that follow show only the year, month and day wheels.
        pvCustomLunar= TimePickerBuilder(this,OnTimeSelectListener { date, v ->if (currentChooseTime=="RepairTime"){
            chooseRepairTimeBtn.setText(getTime(date).split(" ")[0])
        }else if (currentChooseTime=="ServerOverTime"){
            chooseServerOverTimeBtn.setText(getTime(date).split(" ")[0])
        } })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar, LunarPickerCustomListener(this)) //自定义布局：确认与取消按钮
                .setType(booleanArrayOf(true, true, true, false, false, false)) //只显示年月日
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.RED)
                .build()
    }
    /**
     * Builds one flat form map and posts it. Device fields are read from the EditTexts in
     * deviceViewArr, not from deviceArr, so text typed since the last add tap is included. The
     * dates are sent as the label text, in the "yyyy-MM-dd" form the picker or refresh wrote.
     * sumPrice and remark are sent exactly as typed, with no check here.
     */
    private fun submit(){
        var params_map=hashMapOf<String, String>()
        // The action value selects the server operation for this request; refresh uses a different
        // action on the same map layout.
        params_map["action"]="my_fuwu_order_success"
        params_map["old_pic1"]="$picOldOneImage"
        params_map["old_pic2"]="$picOldTwoImage"
        params_map["old_pic3"]="$picOldThreeImage"
        params_map["new_pic1"]="$picNewOneImage"
        params_map["new_pic2"]="$picNewTwoImage"
        params_map["new_pic3"]="$picNewThreeImage"
        params_map["whole_pic1"]="$picRepairOneImage"//整机图1
        params_map["whole_pic2"]="$picRepairTwoImage"//整机图2
        params_map["whole_pic3"]="$picRepairThreeImage"//整机图3
        
        // The suffix starts at 1. For example, two rows produce bxd_shebeiName1 and
        // bxd_shebeiName2, and the same pattern applies to the remark, count and price keys. With
        // no rows, no bxd_ keys are sent.
        for (i in 0 until deviceViewArr.size){
            params_map["bxd_shebeiName${i+1}"]="${(deviceViewArr[i]["name"] as EditText).text}"
            params_map["bxd_remark${i+1}"]="${(deviceViewArr[i]["description"] as EditText).text}"
            params_map["bxd_shebeiNum${i+1}"]="${(deviceViewArr[i]["number"] as EditText).text}"
            params_map["bxd_price${i+1}"]="${(deviceViewArr[i]["price"] as EditText).text}"
        }
        
        // These labels already hold a date string from refresh's defaults or from the picker, so
        // they are never blank once refresh has succeeded.
        params_map["successTime"]="${chooseServerOverTimeBtn.text}"//服务完成时间
        params_map["baoxiuEndTime"]="${chooseRepairTimeBtn.text}"//保修截止时间
        params_map["sumPrice"]="${repairTotal.text}"//修理总费用

        params_map["remark"]="${remark.text}"


        params_map["orderID"]=orderId

        Log.i("aaaaaaaaaaaa",params_map.toString())

        // bindUntilEvent disposes the subscription when the activity is destroyed, so the
        // callbacks below do not run against a destroyed screen.
        RetrofitManager.instance.service
                .my_fuwu_order_success(params_map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this){
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun success(data:String){

                        Log.i("aaaaaaaaa",JSON.parseObject(data).toString())
                        // Only code "0" counts as success. Any other code shows the server's msg.
                        if(JSON.parseObject(data).getString("code").toString()=="0") {
                            // On success, navigation, the optional removal broadcast and the tip
                            // screen follow in that order.
                            Toast.makeText(this@ServerSuccessActivity, "操作成功",Toast.LENGTH_SHORT).show()
                            AppManager().getAppManager().backToIndexActivity(0)
                            // The removal broadcast is sent only when the caller passed a list
                            // position. The receiver gets the list name "waitServer" and the index
                            // as the original string.
                            if (serverListItemIndex != "-1") {//删除判断依据
                                // LocalBroadcastManager delivers only inside this process, to
                                // receivers registered for "removeServerListItem".
                                var localBroadcastManager:LocalBroadcastManager  = LocalBroadcastManager.getInstance(context)
                                var removeIntent:Intent = Intent("removeServerListItem")
                                removeIntent.putExtra("item","waitServer")
                                removeIntent.putExtra("index",serverListItemIndex)
                                localBroadcastManager.sendBroadcast(removeIntent)
                            }
                            // Hands the same orderId to the tip screen.
                            startActivity<ServerSuccessTipActivity>("orderId"  to  orderId)
                        }else{
                            // Any code other than "0" shows the server's msg, and the form stays
                            // as it is so the user can correct it and submit again.
                            Toast.makeText(this@ServerSuccessActivity, JSON.parseObject(data).getString("msg").toString(), Toast.LENGTH_SHORT).show()
                        }

                    }
                    // On a transport or API failure, only the error message is shown, and nothing
                    // on the form is reset.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel){
                        Toast.makeText(this@ServerSuccessActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }
    /**
     * Draws one block per deviceArr entry inside deviceBgView, placed with absolute margins. Each
     * block is three lines of 120 px: name at 0, description at 120, and number and price side by
     * side at 240. A field with an empty value shows the R.string.input hint instead of text.
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.M)
    fun uploadDeviceInfo(){
        // Clears all rows first, so deviceArr alone decides what is shown and what submit reads.
        deviceBgView.removeAllViews()
        // deviceViewArr is rebuilt in step with the views, so stale EditTexts from an earlier draw
        // are never read by submit.
        deviceViewArr.clear()
        // These widths and heights are raw pixels used directly, while topPadding goes through
        // dip, so only the padding scales with density.
        val itemRightKeyWidth=300//px
        val itemRightOtherWidth=70//px
        // The value column gets the width left after the 300 px key column and a 70 px reserve.
        // For example, a 1080 px screen leaves 1080 - 300 - 70 = 710 px.
        val itemRightValueWidth=getScreenWidth()-itemRightKeyWidth-itemRightOtherWidth
        val commLableHeight=120//px
        for (i in 0 until deviceArr.size){
            val it=deviceArr[i]
            var  item_rl= RelativeLayout(MyApplication.context)
            item_rl .setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_white_light))
            val item_params = RelativeLayout.LayoutParams(matchParent, commLableHeight*3)
            // Each block is 360 px tall with a 20 px gap, so block i starts at 380 * i. For
            // example, i = 2 starts at 760.
            item_params.topMargin=3*i*commLableHeight+20*i
            item_rl.layoutParams= item_params
            //第一条layout
            var  item_name_rl= RelativeLayout(MyApplication.context)
            item_name_rl .setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_translucent))
            val item__name_params = RelativeLayout.LayoutParams(matchParent, commLableHeight)
            item__name_params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            item_name_rl.layoutParams= item__name_params

            //设备套件\配件名称key
            var item_name_key=TextView(MyApplication.context)
            item_name_key.text="设备/配件"
            item_name_key.textSize=14f
            item_name_key.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_name_key.gravity= Gravity.CENTER_VERTICAL
            item_name_key.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_name_key_params=RelativeLayout.LayoutParams(itemRightKeyWidth, matchParent)
            item_name_key_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            item_name_key_params.leftMargin=20
            item_name_key.layoutParams= item_name_key_params
            //设置设备套件\配件名称value
            var item_name_value=EditText(MyApplication.context)
            // The template turns a missing key into the text "null", which is not empty. The rows
            // built in this class always carry all four keys, so this branch sees real values.
            if ("${it["name"]}" != ""){
                item_name_value.text=Editable.Factory.getInstance().newEditable("${it["name"]}")
            }else{
                item_name_value.setHint(R.string.input)
            }

            item_name_value.topPadding=dip(8)
            item_name_value.maxLines=1
            item_name_value.lines=1
            item_name_value.setHintTextColor(MyApplication.context.resources.getColor(R.color.color_gray_text))
            item_name_value.inputType= InputType.TYPE_CLASS_TEXT
            item_name_value.singleLine=true
            item_name_value.textSize=14f
            item_name_value.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_name_value.gravity= Gravity.CENTER_VERTICAL
            item_name_value.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_name_value_params=RelativeLayout.LayoutParams(itemRightValueWidth, matchParent)
            item_name_value_params.leftMargin=itemRightKeyWidth
            item_name_value.layoutParams= item_name_value_params
            item_name_rl.addView(item_name_key)
            item_name_rl.addView(item_name_value)
            //第二条description
            var  item_description_rl= RelativeLayout(MyApplication.context)
            item_description_rl .setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_translucent))
            val item_description_params = RelativeLayout.LayoutParams(matchParent, commLableHeight)
            item_description_params.topMargin=commLableHeight
            item_description_rl.layoutParams= item_description_params
            //描述key
            var item_description_key=TextView(MyApplication.context)
            item_description_key.text="描述"
            item_description_key.textSize=14f
            item_description_key.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_description_key.gravity= Gravity.CENTER_VERTICAL
            item_description_key.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_description_key_params=RelativeLayout.LayoutParams(itemRightKeyWidth, matchParent)
            item_description_key_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            item_description_key_params.leftMargin=20
            item_description_key.layoutParams= item_description_key_params
            //设置描述value
            var item_description_value=EditText(MyApplication.context)
            if ("${it["description"]}" != ""){
                item_description_value.text=Editable.Factory.getInstance().newEditable("${it["description"]}")
            }else{
                item_description_value.setHint(R.string.input)
            }
            item_description_value.topPadding=dip(8)
            item_description_value.maxLines=1
            item_description_value.lines=1
            item_description_value.setHintTextColor(MyApplication.context.resources.getColor(R.color.color_gray_text))
            item_description_value.inputType= InputType.TYPE_CLASS_TEXT
            item_description_value.singleLine=true
            item_description_value.textSize=14f
            item_description_value.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_description_value.gravity= Gravity.CENTER_VERTICAL
            item_description_value.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_description_value_params=RelativeLayout.LayoutParams(itemRightValueWidth, matchParent)
            item_description_value_params.leftMargin=itemRightKeyWidth
            item_description_value.layoutParams= item_description_value_params
            item_description_rl.addView(item_description_key)
            item_description_rl.addView(item_description_value)
            //第三条number\price
            //数量调节组件
            var  item_number_rl= RelativeLayout(MyApplication.context)
            item_number_rl .setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_translucent))
            // Each half of the third line is half the screen width minus the 70 px reserve. For
            // example, a 1080 px screen gives (1080 - 70) / 2 = 505 px.
            val item_number_params = RelativeLayout.LayoutParams((getScreenWidth()-itemRightOtherWidth)/2, commLableHeight)
            item_number_params.topMargin=2*commLableHeight
            item_number_rl.layoutParams= item_number_params
            //数量key
            var item_number_key=TextView(MyApplication.context)
            item_number_key.text="数量"
            item_number_key.textSize=14f
            item_number_key.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_number_key.gravity= Gravity.CENTER_VERTICAL
            item_number_key.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_number_key_params=RelativeLayout.LayoutParams(itemRightKeyWidth, matchParent)
            item_number_key_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            item_number_key_params.leftMargin=20
            item_number_key.layoutParams= item_number_key_params
            //设置数量value
            var item_number_value=EditText(MyApplication.context)
            if ("${it["number"]}" != ""){
                item_number_value.text= Editable.Factory.getInstance().newEditable("${it["number"]}")
            }else{
                item_number_value.setHint(R.string.input)
            }
            item_number_value.topPadding=dip(8)
            item_number_value.maxLines=1
            item_number_value.lines=1
            item_number_value.setHintTextColor(MyApplication.context.resources.getColor(R.color.color_gray_text))
            item_number_value.inputType= InputType.TYPE_CLASS_TEXT
            item_number_value.singleLine=true
            item_number_value.textSize=14f
            item_number_value.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_number_value.gravity= Gravity.CENTER_VERTICAL
            item_number_value.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            // The count field is the half width minus the key column. For example, 505 - 300 = 205
            // px.
            val item_number_value_params=RelativeLayout.LayoutParams((getScreenWidth()-itemRightOtherWidth)/2-itemRightKeyWidth, matchParent)
            item_number_value_params.leftMargin=itemRightKeyWidth
            item_number_value.layoutParams= item_number_value_params
            item_number_rl.addView(item_number_key)
            item_number_rl.addView(item_number_value)
            //价格调节组件
            var  item_price_rl= RelativeLayout(MyApplication.context)
            item_price_rl .setBackgroundColor(MyApplication.context.resources.getColor(R.color.color_translucent))
            val item_price_params = RelativeLayout.LayoutParams((getScreenWidth()-itemRightOtherWidth)/2, commLableHeight)
            item_price_params.topMargin=2*commLableHeight
            // The price half begins where the count half ends, at 505 px on a 1080 px screen.
            item_price_params.leftMargin=(getScreenWidth()-itemRightOtherWidth)/2
            item_price_rl.layoutParams= item_price_params
            //价格key
            var item_price_key=TextView(MyApplication.context)
            item_price_key.text="价格"
            item_price_key.textSize=14f
            item_price_key.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_price_key.gravity= Gravity.CENTER_VERTICAL
            item_price_key.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_price_key_params=RelativeLayout.LayoutParams(itemRightKeyWidth, matchParent)
            item_price_key_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            item_price_key_params.leftMargin=20
            item_price_key.layoutParams= item_price_key_params
            //设置价格value
            var item_price_value=EditText(MyApplication.context)
            if ("${it["price"]}" != ""){
                item_price_value.text= Editable.Factory.getInstance().newEditable("${it["price"]}")
            }else{
                item_price_value.setHint(R.string.input)
            }
            item_price_value.topPadding=dip(8)
            item_price_value.maxLines=1
            item_price_value.lines=1
            item_price_value.setHintTextColor(MyApplication.context.resources.getColor(R.color.color_gray_text))
            item_price_value.inputType= InputType.TYPE_CLASS_TEXT
            item_price_value.singleLine=true
            item_price_value.textSize=14f
            item_price_value.textColor=MyApplication.context.resources.getColor(R.color.color_black)
            item_price_value.gravity= Gravity.CENTER_VERTICAL
            item_price_value.backgroundColor=MyApplication.context.resources.getColor(R.color.color_translucent)
            val item_price_value_params=RelativeLayout.LayoutParams((getScreenWidth()-itemRightOtherWidth)/2-itemRightKeyWidth, matchParent)
            item_price_value_params.leftMargin=140
            item_price_value.layoutParams= item_price_value_params
            item_price_rl.addView(item_price_key)
            item_price_rl.addView(item_price_value)
            //将所有组件进行添加

            item_rl.addView(item_name_rl)
            // The three lines are added to the block, and then the block is added to deviceBgView,
            // in screen order.
            item_rl.addView(item_description_rl)
            item_rl.addView(item_number_rl)
            item_rl.addView(item_price_rl)
            deviceBgView.addView(item_rl)
            // Every drawn row is recorded, so deviceViewArr holds exactly the fields on screen.
            deviceViewArr.add(mutableMapOf("name" to item_name_value,"description" to item_description_value,"number" to item_number_value,"price" to item_price_value))
        }
    }
    /**
     * alertView is assigned only here, so any code that reads it must run after a photo tap has
     * opened the dialog.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showAlertView(){
        alertView= alert (Appcompat,"请选择", "", AlertViewBuilder(this)).show()
    }

    /**
     * 拍照
     */
    private var imageUri: Uri?=null
    /**
     * Prepares a timestamp-named JPEG target and starts the camera with EXTRA_OUTPUT set. The
     * target Uri is kept in imageUri because onActivityResult needs it after the camera returns.
     */
    internal fun startTakePhoto(){
        val currentapiVersion= Build.VERSION.SDK_INT
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
        val filename = simpleDateFormat.format(Date())
        // On N and above, this File only supplies the display name; the image is written through
        // the MediaStore Uri instead.
        val outputImage = File(Environment.getExternalStorageDirectory(), "${filename}.jpg")
        if(currentapiVersion< Build.VERSION_CODES.N){
            imageUri = Uri.fromFile(outputImage)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, outputImage.name)
            // insert can return null. imageUri is then null, and onActivityResult's null check
            // skips the upload.
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        // The result is routed back through RESULT_TAKE_PHOTO.
        startActivityForResult(intent, RESULT_TAKE_PHOTO)
    }

    /**
     * 相册
     */
    internal fun startImageChoose(){
        // ACTION_PICK on the image collection returns the chosen item's Uri in data.data.
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    /**
     * A gallery pick with no data, no Uri or no readable file is skipped. The camera path reads the
     * Uri saved before launch, because the camera writes to EXTRA_OUTPUT; a cancelled camera
     * uploads nothing and drops the empty media row made for it.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?){
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode== RESULT_LOAD_IMAGE){
            if(data!=null){
                // Both a missing Uri and a null file from getFileByUri end without an upload.
                val file = data.data?.let { ImageUtils().getFileByUri(it, this) }
                if (file != null) uploadImg(file)
            }
        }else if (requestCode== RESULT_TAKE_PHOTO){
            // Uploads only when the camera reports RESULT_OK; a cancelled capture falls through to
            // the delete branch.
            if (resultCode == RESULT_OK && imageUri!=null){
                val file= ImageUtils().getFileByUri(imageUri!!,this)!!
                uploadImg(file)
            }else if (imageUri?.scheme == ContentResolver.SCHEME_CONTENT) contentResolver.delete(imageUri!!, null, null)
        }else{
            // Results for any other request code are only logged.
            Log.e("TAG", "123")
        }
    }
    /**
     * 上传图片
     */
    private fun uploadImg(file:File){
        // Shows a loading HUD, then posts the file as a multipart part named "file" under its own
        // file name. The response, the HUD and the activity are handed to
        // ServerSuccessUploadImgCallback; this method itself never dismisses the HUD.
        val loadingHud= UtilsManager().showHud(this)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        RetrofitManager.instance.service.updateImage(body)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(ServerSuccessUploadImgCallback(this, loadingHud, this))
    }
    /**
     * 更新界面
     */


    private fun refresh(){
        // Loads the order detail and fills the header labels. It also sets both date buttons to
        // defaults: today for completion, and 90 days later for the warranty end.
        var params_map=hashMapOf<String, String>()
        params_map["action"]="my_fuwu_order_detail"
        params_map["orderID"]=orderId

        RetrofitManager.instance.service
                .my_fuwu_order_detail(params_map)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : RequestCallback<Any>(this){
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun success(data:String){

                        Log.i("aaaaaaaaa",JSON.parseObject(data).toString())
                        // Any code other than "0" leaves the labels unchanged and shows nothing.
                        if(JSON.parseObject(data).getString("code").toString()=="0"){

                             // Fields are read from data.entOrder. A key that is absent renders as
                             // the text "null" in the concatenated labels.
                             var entOrderData= JSON.parseObject(data).getJSONObject("data").getJSONObject("entOrder")
                              as MutableMap<String, String>
                            orderNumLab.text="订单编号："+entOrderData["orderCode"]
                            serverProjectLab.text="维修项目："+entOrderData["fuwuName"]
                            // The four address parts are joined with no separator.
                            addressLab.text=""+entOrderData["sjr_sheng"]+entOrderData["sjr_shi"]+entOrderData["sjr_qu"]+entOrderData["sjr_address"]

                            bookingTimeLab.text="${entOrderData["yyTime"]}"
                            // Keeps only the part before the first dot, so a value of "12.0" shows
                            // as "12".
                            gongHaoLab.text="工号："+("${entOrderData["shifuID"]}".split(".")[0])
                            danHaoLab.text="单号："+entOrderData["orderCode"]


                            // A Unix time in seconds, which is the string form passed to
                            // TimeUtilsTransform.getStrTime.
                            val timestampServerOverTime= System.currentTimeMillis()/1000;//获取时间戳
                            chooseServerOverTimeBtn.setText(TimeUtilsTransform.getStrTime("$timestampServerOverTime").split(" ")[0])
                            // 90 * 24 * 3600 = 7,776,000 seconds are added, so the default
                            // warranty end is 90 days after the completion date, trimmed to the
                            // date part like the line above.
                            chooseRepairTimeBtn.setText(TimeUtilsTransform.getStrTime("${timestampServerOverTime+90*24*3600}").split(" ")[0])

                        }

                    }
                    // A failed detail load leaves the labels and dates empty but keeps the form
                    // usable.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel){
                        Toast.makeText(this@ServerSuccessActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }


}
