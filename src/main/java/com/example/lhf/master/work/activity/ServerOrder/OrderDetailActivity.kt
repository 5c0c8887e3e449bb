/*
 * Loads one service order from the server and shows it in a screen whose view tree is built in
 * code by OrderDetailActivityUI. onCreate reads the order id from the launching Intent and calls
 * refresh, which requests the order detail and hands the reply to OrderDetailRefreshCallback. The
 * many lateinit view fields and deviceInfoArr are the state that this screen shares with its UI
 * builder and callback. Helper methods build pill-shaped tag views, lay out the device and parts
 * rows, offer a choice of map apps for navigation, open photos full screen and turn numeric order
 * states into display labels.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.PhotoViewActivity
import com.example.lhf.master.work.base.BaseNormalActivity
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RetrofitManager
import com.ruffian.library.widget.RRelativeLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent


import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.customView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

/**
 * Every view field below is lateinit, so it must be assigned before it is first read; reading one
 * earlier throws UninitializedPropertyAccessException.
 */
class OrderDetailActivity : BaseNormalActivity() {
    /**
     * Stays empty when the Intent carries no "orderId" extra, and refresh then sends an empty
     * orderID.
     */
    var orderId = ""
    /**
     * Kept as a String, not an Int; "-1" is the value when the launching Intent has no
     * "serverListItemIndex" extra.
     */
    var serverListItemIndex = "-1"

    lateinit var orderNumLab: TextView
    lateinit var gongHaoLab: TextView
    lateinit var danHaoLab: TextView
    lateinit var serverProjectLab: TextView
    lateinit var bookingTimeLab: TextView
    lateinit var phoneNumber: TextView
    lateinit var addressLab: TextView
    lateinit var addressBtn: RelativeLayout
    lateinit var addressRightArrow: ImageView
    lateinit var repairTotal: TextView
    lateinit var remark: TextView
    lateinit var userDescription: TextView
    lateinit var userPicOne: ImageView
    lateinit var userPicTwo: ImageView
    lateinit var userPicThree: ImageView
    lateinit var userPicFour: ImageView
    lateinit var userPicFive: ImageView
    lateinit var userPicSix: ImageView
    lateinit var deviceBgView: RelativeLayout
    lateinit var chooseServerOverTimeBtn: TextView
    lateinit var picNewOne: ImageView
    lateinit var picNewTwo: ImageView
    lateinit var picNewThree: ImageView
    lateinit var picOldOne: ImageView
    lateinit var picOldTwo: ImageView
    lateinit var picOldThree: ImageView
    lateinit var baoxiuTipView: RelativeLayout
    lateinit var chatImageView: ImageView
    lateinit var waitServerBgView: RelativeLayout
    lateinit var takeOrderBgView: RelativeLayout
    lateinit var shenSuBgView: RelativeLayout
    lateinit var baoXiuBgView: RelativeLayout
    lateinit var shenSuResLab: TextView
    lateinit var shenSuReasonLab: TextView
    lateinit var shenSuOne: ImageView
    lateinit var shenSuTwo: ImageView
    lateinit var shenSuThree: ImageView
    lateinit var baoXiuResLab: TextView
    lateinit var baoXiuReasonLab: TextView
    lateinit var baoXiuOne: ImageView
    lateinit var baoXiuTwo: ImageView
    lateinit var baoXiuThree: ImageView
    lateinit var order_detail_rl_whole_pic: RelativeLayout
    lateinit var picRepairOne: ImageView
    lateinit var picRepairTwo: ImageView
    lateinit var picRepairThree: ImageView
    lateinit var serverSuccessBtn: Button
    lateinit var serverFailBtn: Button
    lateinit var takeOrderBtn: Button
    lateinit var chooseRepairTimeBtn: TextView
    lateinit var bottomBgView: RelativeLayout
    lateinit var repairBgView: RelativeLayout
    lateinit var order_detail_rl_new_pic: RelativeLayout
    lateinit var order_detail_rl_user_photo: RelativeLayout
    lateinit var order_detail_rl_old_pic: RelativeLayout
    lateinit var tagBgView: RelativeLayout
    /**
     * Each map is one device or part row; uploadDeviceInfo reads its "name", "description",
     * "number" and "price" keys.
     */
    var deviceInfoArr: MutableList<MutableMap<String, String>> = arrayListOf()

    /**
     * The UI must be set before refresh runs, so that the view fields exist when the detail reply
     * is shown.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets this activity's content to the view tree built by OrderDetailActivityUI.
        OrderDetailActivityUI().setContentView(this)
        val intentData = intent
        // Each extra is checked for null before it is assigned, because the fields are non-null
        // Strings and so keep their defaults when the extra is missing.
        if (intentData.getStringExtra("orderId") != null) {
            orderId = intentData.getStringExtra("orderId")
        }
        Log.i("orderdetail-orderid:", orderId)
        if (intentData.getStringExtra("serverListItemIndex") != null) {
            serverListItemIndex = intentData.getStringExtra("serverListItemIndex")
        }

        // Starts the first load of the order as soon as the screen is created.
        refresh()

    }

    /**
     * The request map carries the action name and the order id; the reply goes to
     * OrderDetailRefreshCallback, which receives this activity as both of its arguments.
     */
    private fun refresh() {
        val map = hashMapOf<String, String>("action" to "my_fuwu_order_detail",
                                           "orderID" to orderId)
        // bindUntilEvent ties the subscription to the DESTROY event, so a reply that arrives after
        // the activity is destroyed is not delivered to the callback.
        RetrofitManager.instance.service.my_fuwu_order_detail(map).compose(NetworkScheduler.compose()).bindUntilEvent(this, ActivityEvent.DESTROY).subscribe(OrderDetailRefreshCallback(this, this))
    }

    /**
     * Builds one bordered, rounded tag of the given width, 70 px tall, placed lastItemX px from
     * the left; index selects both its border and text colour from Constants.colors, so it must be
     * a valid index into that array.
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    fun tagItem(text: String, width: Int, lastItemX: Int, index: Int): RRelativeLayout {
        val chooseItem = RRelativeLayout(MyApplication.context)
        // The border uses the same colour as the text, giving an outlined tag with no fill set.
        chooseItem.helper.setCornerRadius(5.0f)
        chooseItem.helper.setBorderColorNormal(Constants.colors[index])
        chooseItem.helper.setBorderWidthNormal(1)

        val layoutParams = RelativeLayout.LayoutParams(
                width, 70
        )
        // The tag is positioned by its left margin only, so the caller passes the running x offset
        // to place tags side by side, for example 0, then the first width plus any gap.
        layoutParams.leftMargin = lastItemX
        layoutParams.topMargin = 10
        chooseItem.layoutParams = layoutParams

        val nameTextView = TextView(MyApplication.context)
        nameTextView.text = text
        nameTextView.setTextColor(Constants.colors[index])
        nameTextView.textSize = 12.0f
        nameTextView.gravity = Gravity.CENTER
        val itemNameLayoutParams = RelativeLayout.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The label is as wide as the tag but has 10 px margins on both sides, so its text is
        // centred in an area inset from the border.
        itemNameLayoutParams.leftMargin = 10
        itemNameLayoutParams.rightMargin = 10
        nameTextView.layoutParams = itemNameLayoutParams
        chooseItem.addView(nameTextView)
        return chooseItem
    }

    //设备/配件信息列表
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.M)
    fun uploadDeviceInfo() {
        // Rebuilds the device list from scratch. It first removes the old rows, then adds one 360
        // px block for each entry in deviceInfoArr. Each block has a name row, a description row,
        // and a last row split into quantity and price halves. Every block is placed with an
        // absolute top margin, so all blocks share deviceBgView as their parent.
        deviceBgView.removeAllViews()
        val otherWidth = 70
        val leftWidth = 300
        // The screen width is split into 70 px of padding, a 300 px key column and a value column;
        // for a 1080 px screen the value width is 1080 - 300 - 70 = 710. The !! throws if
        // screenWidth is null.
        val rightWidth = screenWidth!! - leftWidth - otherWidth
        val itemHeight = 120
        val size = deviceInfoArr.size
        for (index in 0 until size) {
            val data = deviceInfoArr[index]
            val item = RelativeLayout(MyApplication.context)
            item.backgroundColor = MyApplication.context.resources.getColor(R.color.color_white_light)
            val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 3
            )
            // Each block is three rows of 120 px plus a 20 px gap, so block 2 starts at 2 * 360 +
            // 2 * 20 = 760 px.
            layoutParams.topMargin = itemHeight * 3 * index + index * 20
            item.layoutParams = layoutParams
            val name_rl = RelativeLayout(MyApplication.context)
            name_rl.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val name_rl_layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight
            )
            // The name row sits at the top of the block, the description row is pushed down 120
            // px, and the quantity/price row down 240 px.
            name_rl_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            name_rl.layoutParams = name_rl_layoutParams
            val name_key = TextView(MyApplication.context)
            name_key.text = "设备/配件"
            name_key.textSize = 14.0f
            name_key.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            name_key.gravity = Gravity.CENTER_VERTICAL
            name_key.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemNameKeyLayoutParams = RelativeLayout.LayoutParams(
                    leftWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            itemNameKeyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            itemNameKeyLayoutParams.leftMargin = 20
            name_key.layoutParams = itemNameKeyLayoutParams
            val name_value = TextView(MyApplication.context)
            name_value.text = data["name"].toString()
            name_value.textSize = 14.0f
            name_value.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            name_value.gravity = Gravity.CENTER_VERTICAL
            name_value.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemNameValueLayoutParams = RelativeLayout.LayoutParams(
                    rightWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The value starts where the 300 px key column ends, so the keys and values line up in
            // two columns.
            itemNameValueLayoutParams.leftMargin = leftWidth
            name_value.layoutParams = itemNameValueLayoutParams
            name_rl.addView(name_key)
            name_rl.addView(name_value)

            val description_rl = RelativeLayout(MyApplication.context)
            description_rl.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val description_rl_layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight
            )
            // Places the description row directly under the 120 px name row.
            description_rl_layoutParams.topMargin = itemHeight
            description_rl.layoutParams = description_rl_layoutParams
            val description_key = TextView(MyApplication.context)
            description_key.text = "描述"
            description_key.textSize = 14.0f
            description_key.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            description_key.gravity = Gravity.CENTER_VERTICAL
            description_key.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemDesciprionKeyLayoutParams = RelativeLayout.LayoutParams(
                    leftWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            itemDesciprionKeyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            itemDesciprionKeyLayoutParams.leftMargin = 20
            description_key.layoutParams = itemDesciprionKeyLayoutParams
            val description_value = TextView(MyApplication.context)
            description_value.text = data["description"].toString()
            description_value.textSize = 14.0f
            description_value.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            description_value.gravity = Gravity.CENTER_VERTICAL
            description_value.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemDescriptionValueLayoutParams = RelativeLayout.LayoutParams(
                    rightWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            itemDescriptionValueLayoutParams.leftMargin = leftWidth
            description_value.layoutParams = itemDescriptionValueLayoutParams
            description_rl.addView(description_key)
            description_rl.addView(description_value)


            val number_rl = RelativeLayout(MyApplication.context)
            number_rl.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            // The third row is split in two halves of (screenWidth - 70) / 2; for a 1080 px screen
            // each half is 505 px.
            val number_rl_layoutParams = RelativeLayout.LayoutParams(
                    (screenWidth!! - otherWidth) / 2, itemHeight
            )
            // The quantity half and the price half share a top margin of 240 px, so they sit side
            // by side on the third row.
            number_rl_layoutParams.topMargin = itemHeight * 2
            number_rl.layoutParams = number_rl_layoutParams
            val number_key = TextView(MyApplication.context)
            number_key.text = "数量"
            number_key.textSize = 14.0f
            number_key.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            number_key.gravity = Gravity.CENTER_VERTICAL
            number_key.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemNumberKeyLayoutParams = RelativeLayout.LayoutParams(
                    leftWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            itemNumberKeyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            itemNumberKeyLayoutParams.leftMargin = 20
            number_key.layoutParams = itemNumberKeyLayoutParams
            val number_value = TextView(MyApplication.context)
            number_value.text = data["number"].toString()
            number_value.textSize = 14.0f
            number_value.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            number_value.gravity = Gravity.CENTER_VERTICAL
            number_value.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            // The quantity value gets what is left of its half after the 300 px key, for example
            // 505 - 300 = 205 px on a 1080 px screen.
            val itemNumberValueLayoutParams = RelativeLayout.LayoutParams(
                    (screenWidth!! - otherWidth) / 2 - leftWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            itemNumberValueLayoutParams.leftMargin = leftWidth
            number_value.layoutParams = itemNumberValueLayoutParams
            number_rl.addView(number_key)
            number_rl.addView(number_value)

            val price_rl = RelativeLayout(MyApplication.context)
            price_rl.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val price_rl_layoutParams = RelativeLayout.LayoutParams(
                    (screenWidth!! - otherWidth) / 2, itemHeight
            )
            price_rl_layoutParams.topMargin = itemHeight * 2
            // The left margin of one half-width moves the price half to the right of the quantity
            // half.
            price_rl_layoutParams.leftMargin = (screenWidth!! - otherWidth) / 2
            price_rl.layoutParams = price_rl_layoutParams
            val price_key = TextView(MyApplication.context)
            price_key.text = "价格"
            price_key.textSize = 14.0f
            price_key.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            price_key.gravity = Gravity.CENTER_VERTICAL
            price_key.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemPriceKeyLayoutParams = RelativeLayout.LayoutParams(leftWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            itemPriceKeyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            itemPriceKeyLayoutParams.leftMargin = 20
            price_key.layoutParams = itemPriceKeyLayoutParams
            val price_value = TextView(MyApplication.context)
            price_value.text = data["price"].toString()
            price_value.textSize = 14.0f
            price_value.setTextColor(MyApplication.context.resources.getColor(R.color.color_black))
            price_value.gravity = Gravity.CENTER_VERTICAL
            price_value.backgroundColor = MyApplication.context.resources.getColor(R.color.color_translucent)
            val itemPriceValueLayoutParams = RelativeLayout.LayoutParams(
                    (screenWidth!! - otherWidth) / 2 - leftWidth, ViewGroup.LayoutParams.MATCH_PARENT
            )
            itemPriceValueLayoutParams.leftMargin = 140
            price_value.layoutParams = itemPriceValueLayoutParams
            price_rl.addView(price_key)
            price_rl.addView(price_value)

            item.addView(name_rl)
            item.addView(description_rl)
            item.addView(number_rl)
            item.addView(price_rl)
            // Each finished block is added to the shared container; because the blocks are placed
            // by margin, their order of addition does not change where they appear.
            deviceBgView.addView(item)
        }
    }


    //导航弹框
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    internal fun showNavView(destination: String, latitude: String, longitude: String) {
        // Shows a dialog with four navigation choices and a cancel button. Each of the first three
        // choices checks that its map app's package is installed before passing the destination
        // name and coordinates to MapHelper, and shows a toast when the app is missing. The web
        // choice has no install check.
        alert(Appcompat, "请选择", "") {
            customView {
                verticalLayout {
                    backgroundColor = Color.WHITE
                    /**高德地图*/
                    textView("高德地图") {
                        setOnClickListener {
                            // Package names are matched exactly, so another build of the map app
                            // with a different package name counts as not installed.
                            if (isInstalled("com.autonavi.minimap")) {
                                MapHelper.goGaoDeNavigation(destination, latitude, longitude)
                            } else {
                                toast("请先下载高德地图")
                            }
                        }
                    }
                    /**百度地图*/
                    textView("百度地图") {
                        setOnClickListener {
                            if (isInstalled("com.baidu.BaiduMap")) {
                                MapHelper.goBaiduNavigation(destination, latitude, longitude)
                            } else {
                                toast("请先下载百度地图")
                            }
                        }
                    }
                    /**腾讯地图*/
                    textView("腾讯地图") {
                        setOnClickListener {
                            if (isInstalled("com.tencent.map")) {
                                MapHelper.goTencentNavigation(destination, latitude, longitude)
                            } else {
                                toast("请先下载腾讯地图")
                            }
                        }
                    }
                    /**网页版导航*/
                    textView("网页版导航") {
                        setOnClickListener {
                            // Needs no installed app, so this choice is offered without any
                            // package check.
                            MapHelper.goWebNavigation(destination, latitude, longitude)
                        }
                    }
                }
            }
            /**取消*/
            negativeButton("取消") { }
        }.show()
    }

    //app是否安装
    internal fun isInstalled(packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is turned into false; any other exception is not caught here.
        return try { packageManager.getPackageInfo(packageName, 0); true } catch (e: PackageManager.NameNotFoundException) { false }
    }



    /**
     * Passes the photo string to PhotoViewActivity as the "photo" extra; it is not checked here,
     * so an empty string is passed as is.
     */
    fun showBigImage(photo: String) {
        val intent = Intent(this, PhotoViewActivity::class.java)
        intent.putExtra("photo", photo)
        startActivity(intent)
    }


    //订单状态
    internal fun orderState(state: Int): String {
        // Maps the server's numeric order state to a display label. Both -2 and 6 give the same
        // finished label, and any code not listed gives an empty string, so callers can show a
        // blank rather than failing on a new state.
        when (state) {
            3 -> return "待接单"
            2 -> return "派单中"
            4 -> return "待师傅上门服务"
            -2 -> return "服务完毕"
            5 -> return "待付款"
            -1 -> return "用户取消"
            1 -> return "待支付预约金"
            -3 -> return "师傅服务失败_待重新派单"
            6 -> return "服务完毕"
            else -> return ""
        }
    }


}
