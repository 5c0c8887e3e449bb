/*
 * Fills the order detail screen from the server's JSON reply to an order detail request, and shows
 * request failures as a toast. success parses the reply and acts only when its code is "0". It
 * then reads the entOrder and entDealLog objects, writes text fields, loads picture thumbnails
 * with Glide and attaches a viewer listener to each. Next it rebuilds the activity's device list
 * from entBaoXiuDanList, picks which action bars and sections to show from the order status, and
 * adds the complaint and warranty panels. Last it lays out a row of status tags. The steps run in
 * a fixed order because later ones override visibilities that earlier ones set.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.RequestCallback

/**
 * Keeps a reference to the activity and passes the context to RequestCallback; every view and list
 * this callback writes is a member of that activity.
 */
class OrderDetailRefreshCallback(private val activity: OrderDetailActivity, context: Context) : RequestCallback<Any>(context) {
    @SuppressLint("SetTextI18n", "NewApi")
    override fun success(data: String) {
        val result = JSON.parseObject(data)
        // Logs the whole parsed reply at info level before any check is made.
        Log.i("aaaaaaaaa",result.toString())
        // getString returns the value as text, so both a numeric 0 and the string "0" pass this
        // check.
        if (result.getString("code").toString() == "0") {
            // These casts are unchecked, so values keep their JSON types; every read below goes
            // through a string template, which turns numbers and booleans into text and a missing
            // key into the text null.
            val entOrder = result.getJSONObject("data").getJSONObject("entOrder") as MutableMap<String, String>
            val entDealLog = result.getJSONObject("data").getJSONObject("entDealLog") as MutableMap<String, String>
            activity.orderNumLab.text = "订单编号：" + entOrder["orderCode"] // 订单号
            activity.serverProjectLab.text = "维修项目：" + entOrder["fuwuName"]        // 维修项目

            activity.phoneNumber.text = "${entOrder["sjr_mobile"]}"                       // 联系方式
            // The four sjr_ parts are joined in this order with no separator between them.
            activity.addressLab.text = "" + entOrder["sjr_sheng"] + entOrder["sjr_shi"] + entOrder["sjr_qu"] + entOrder["sjr_address"] // 用户地址
            activity.bookingTimeLab.text = "${entOrder["yyTime"]}"                                                  // 预约时间
            activity.userDescription.text = "${entOrder["sjr_remark"]}"                                             // 用户描述
            // Whether the user-photo block shows depends on xd_pic1 alone; once it shows, each of
            // the six slots is filled on its own test, so a slot whose key is empty keeps whatever
            // image and listener it already had.
            if ("${entOrder["xd_pic1"]}" != "") {
                activity.order_detail_rl_user_photo.visibility = View.VISIBLE
                val userPicOne_str = "${entOrder["xd_pic1"]}"
                val userPicTwo_str = "${entOrder["xd_pic2"]}"
                val userPicThree_str = "${entOrder["xd_pic3"]}"
                val userPicFour_str = "${entOrder["xd_pic4"]}"
                val userPicFive_str = "${entOrder["xd_pic5"]}"
                val userPicSix_str = "${entOrder["xd_pic6"]}"
                if (userPicOne_str != "") {
                    // Each loaded thumbnail also gets a ShowBigImageClickListener built with the
                    // same URL, so the image and its click target always match.
                    Glide.with(activity).load(userPicOne_str).into(activity.userPicOne) // 用户第一张图
                    activity.userPicOne.setOnClickListener(ShowBigImageClickListener(activity, userPicOne_str))
                }
                if (userPicTwo_str != "") {
                    Glide.with(activity).load(userPicTwo_str).into(activity.userPicTwo) // 用户第二张图
                    activity.userPicTwo.setOnClickListener(ShowBigImageClickListener(activity, userPicTwo_str))
                }
                if (userPicThree_str != "") {
                    Glide.with(activity).load(userPicThree_str).into(activity.userPicThree) // 用户第三张图
                    activity.userPicThree.setOnClickListener(ShowBigImageClickListener(activity, userPicThree_str))
                }
                if (userPicFour_str != "") {
                    Glide.with(activity).load(userPicFour_str).into(activity.userPicFour) // 用户第四张图
                    activity.userPicFour.setOnClickListener(ShowBigImageClickListener(activity, userPicFour_str))
                }
                if (userPicFive_str != "") {
                    Glide.with(activity).load(userPicFive_str).into(activity.userPicFive) // 用户第五张图
                    activity.userPicFive.setOnClickListener(ShowBigImageClickListener(activity, userPicFive_str))
                }
                if (userPicSix_str != "") {
                    Glide.with(activity).load(userPicSix_str).into(activity.userPicSix) // 用户第六张图
                    activity.userPicSix.setOnClickListener(ShowBigImageClickListener(activity, userPicSix_str))
                }
            } else {
                activity.order_detail_rl_user_photo.visibility = View.GONE
            }

            // The old_pic, new_pic and whole_pic sections follow the user-photo rule: each is
            // keyed on its first picture and has three slots, and the status block further down
            // can still hide all three.
            if ("${entDealLog["old_pic1"]}" != "") {
                activity.order_detail_rl_old_pic.visibility = View.VISIBLE
                val picOldOne_str = "${entDealLog["old_pic1"]}"
                val picOldTwo_str = "${entDealLog["old_pic2"]}"
                val picOldThree_str = "${entDealLog["old_pic3"]}"
                if (picOldOne_str != "") {
                    Glide.with(activity).load(picOldOne_str).into(activity.picOldOne)
                    activity.picOldOne.setOnClickListener(ShowBigImageClickListener(activity, picOldOne_str))
                }
                if (picOldTwo_str != "") {
                    Glide.with(activity).load(picOldTwo_str).into(activity.picOldTwo)
                    activity.picOldTwo.setOnClickListener(ShowBigImageClickListener(activity, picOldTwo_str))
                }
                if (picOldThree_str != "") {
                    Glide.with(activity).load(picOldThree_str).into(activity.picOldThree)
                    activity.picOldThree.setOnClickListener(ShowBigImageClickListener(activity, picOldThree_str))
                }
            } else {
                activity.order_detail_rl_old_pic.visibility = View.GONE
            }

            if ("${entDealLog["new_pic1"]}" != "") {
                activity.order_detail_rl_new_pic.visibility = View.VISIBLE
                val picNewOne_str = "${entDealLog["new_pic1"]}"
                val picNewTwo_str = "${entDealLog["new_pic2"]}"
                val picNewThree_str = "${entDealLog["new_pic3"]}"
                if (picNewOne_str != "") {
                    Glide.with(activity).load(picNewOne_str).into(activity.picNewOne)
                    activity.picNewOne.setOnClickListener(ShowBigImageClickListener(activity, picNewOne_str))
                }
                if (picNewTwo_str != "") {
                    Glide.with(activity).load(picNewTwo_str).into(activity.picNewTwo)
                    activity.picNewTwo.setOnClickListener(ShowBigImageClickListener(activity, picNewTwo_str))
                }
                if (picNewThree_str != "") {
                    Glide.with(activity).load(picNewThree_str).into(activity.picNewThree)
                    activity.picNewThree.setOnClickListener(ShowBigImageClickListener(activity, picNewThree_str))
                }
            } else {
                activity.order_detail_rl_new_pic.visibility = View.GONE
            }
            if ("${entDealLog["whole_pic1"]}" != "") {
                activity.order_detail_rl_whole_pic.visibility = View.VISIBLE
                val picRepairOne_str = "${entDealLog["whole_pic1"]}"
                val picRepairTwo_str = "${entDealLog["whole_pic2"]}"
                val picRepairThree_str = "${entDealLog["whole_pic3"]}"
                if (picRepairOne_str != "") {
                    Glide.with(activity).load(picRepairOne_str).into(activity.picRepairOne)
                    activity.picRepairOne.setOnClickListener(ShowBigImageClickListener(activity, picRepairOne_str))
                }
                if (picRepairTwo_str != "") {
                    Glide.with(activity).load(picRepairTwo_str).into(activity.picRepairTwo)
                    activity.picRepairTwo.setOnClickListener(ShowBigImageClickListener(activity, picRepairTwo_str))
                }
                if (picRepairThree_str != "") {
                    Glide.with(activity).load(picRepairThree_str).into(activity.picRepairThree)
                    activity.picRepairThree.setOnClickListener(ShowBigImageClickListener(activity, picRepairThree_str))
                }
            } else {
                activity.order_detail_rl_whole_pic.visibility = View.GONE
            }
            
            // A fresh list replaces the old one, so a repeated refresh does not append duplicate
            // rows; each element of entBaoXiuDanList becomes one map with the keys name,
            // description, number and price, all stored as text.
            activity.deviceInfoArr = ArrayList<MutableMap<String, String>>()
            val jsonArray = result.getJSONObject("data").getJSONArray("entBaoXiuDanList")
            val list = jsonArray.toMutableList()
            for (item in list) {
                var data = HashMap<String, String>()
                // Each array element is cast to a map; an element that is not a JSON object would
                // fail this cast.
                data["name"] = "${(item as Map<String, Any>)["bxd_shebeiName"]}"
                data["description"] = "${(item)["bxd_remark"]}"
                data["number"] = "${(item)["bxd_shebeiNum"]}"
                data["price"] = "${(item)["bxd_price"]}"
                activity.deviceInfoArr.add(data)
            }
            
            // The status is compared by its text before the first dot, so 3.0 and 3 select the
            // same branch. Statuses 3 and 4 show the bottom action bar and hide the three
            // repair-photo sections, the repair panel and the warranty tip, overriding what the
            // picture blocks above set; every other status shows the finished-repair panel
            // instead.
            if ("${entOrder["fuwuOrderStatus"]}".split(".")[0] == "3" || "${entOrder["fuwuOrderStatus"]}".split(".")[0] == "4") {
                if ("${entOrder["fuwuOrderStatus"]}".split(".")[0] == "3") {
                    activity.bottomBgView.visibility = View.VISIBLE
                    activity.takeOrderBgView.visibility = View.VISIBLE
                    // Status 3 shows only the take-order button; the activity is passed as both
                    // arguments of ConfirmOrderClickListener.
                    activity.takeOrderBtn.setOnClickListener(ConfirmOrderClickListener(activity, activity)) //  接单
                    activity.waitServerBgView.visibility = View.GONE
                } else {
                    // Status 4 turns on the address row and chat icon with listeners built from
                    // entOrder, and shows the fail and success buttons in place of the take-order
                    // button.
                    activity.chatImageView.visibility = View.VISIBLE
                    activity.addressRightArrow.visibility = View.VISIBLE
                    activity.addressBtn.isClickable = true
                    activity.addressBtn.setOnClickListener(NavViewClickListener(activity, entOrder))   // 查看地图
                    activity.chatImageView.setOnClickListener(ChatClickListener(activity, entOrder))
                    activity.bottomBgView.visibility = View.VISIBLE
                    activity.takeOrderBgView.visibility = View.GONE
                    activity.waitServerBgView.visibility = View.VISIBLE
                    activity.serverFailBtn.setOnClickListener(ServerFailClickListener(activity))
                    activity.serverSuccessBtn.setOnClickListener(ServerSuccessClickListener(activity))
                }
                activity.order_detail_rl_old_pic.visibility = View.GONE
                activity.order_detail_rl_new_pic.visibility = View.GONE
                activity.order_detail_rl_whole_pic.visibility = View.GONE
                activity.repairBgView.visibility = View.GONE
                activity.baoxiuTipView.visibility = View.GONE
            } else {
                // shifuID likewise keeps only the part before the dot, so 1024.0 is shown as 1024.
                activity.gongHaoLab.text = "工号：" + "${entOrder["shifuID"]}".split(".")[0]        // 工号
                activity.danHaoLab.text = "单号：" + entOrder["orderCode"]                                                      // 订单号
                activity.repairTotal.text = "${entDealLog["sumPrice"]}"                                                         //  维修总计
                activity.remark.text = "${entDealLog["remark"]}"                                                                //  备注
                activity.chooseServerOverTimeBtn.text = "${entOrder["successTime"]}"                              //  维修完成时间
                activity.chooseRepairTimeBtn.text = "${entOrder["baoxiuEndTime"]}"                              //  保修到期时间
                activity.bottomBgView.visibility = View.GONE
                activity.repairBgView.visibility = View.VISIBLE
                activity.baoxiuTipView.visibility = View.VISIBLE
                // Called last in this branch, after deviceInfoArr has been rebuilt above.
                activity.uploadDeviceInfo()
            }
            // Only the exact text true opens the complaint panel. It also hides the bottom action
            // bar, so this block must run after the status block. entShenSu is read only in this
            // case.
            if ("${entOrder["isShenSu"]}" == "true") {
                activity.shenSuBgView.visibility = View.VISIBLE
                activity.bottomBgView.visibility = View.GONE
                val entShenSu = result.getJSONObject("data").getJSONObject("entShenSu") as MutableMap<String, String>
                val shenSuOne_str  = "${entShenSu["isShenSu_pic1"]}"
                val shenSuTwo_str = "${entShenSu["isShenSu_pic2"]}"
                val shenSuThree_str = "${entShenSu["isShenSu_pic3"]}"
                if (shenSuOne_str != "") {
                    Glide.with(activity).load(shenSuOne_str).into(activity.shenSuOne) // 申诉图片one
                    activity.shenSuOne.setOnClickListener(ShowBigImageClickListener(activity, shenSuOne_str))
                }
                if (shenSuTwo_str != "") {
                    Glide.with(activity).load(shenSuTwo_str).into(activity.shenSuTwo) // 申诉图片two
                    activity.shenSuTwo.setOnClickListener(ShowBigImageClickListener(activity, shenSuTwo_str))
                }
                if (shenSuThree_str != "") {
                    Glide.with(activity).load(shenSuThree_str).into(activity.shenSuThree) // 申诉图片three
                    activity.shenSuThree.setOnClickListener(ShowBigImageClickListener(activity, shenSuThree_str))
                }
                activity.shenSuReasonLab.text = "${entShenSu["isShenSu_yuanyin"]}"
                // The result line shows only when isShenSu_jieguo is non-empty; otherwise it is
                // hidden rather than left holding older text.
                if ("${entShenSu["isShenSu_jieguo"]}" != "") {
                    activity.shenSuResLab.text = "申诉结果：" + entShenSu["isShenSu_jieguo"]
                    activity.shenSuResLab.visibility = View.VISIBLE
                } else {
                    activity.shenSuResLab.visibility = View.GONE
                }
            } else {
                activity.shenSuBgView.visibility = View.GONE
            }
            // The warranty panel mirrors the complaint panel: it opens only for the exact text
            // true, reads entBaoXiu only in that case, and shows its result line only when
            // isBaoXiu_jieguo is non-empty. Unlike the complaint panel, it leaves the bottom bar
            // as the status block set it.
            if ("${entOrder["isBaoXiu"]}" == "true") {
                activity.baoXiuBgView.visibility = View.VISIBLE
                val entBaoXiu = result.getJSONObject("data").getJSONObject("entBaoXiu") as MutableMap<String, String>
                val baoXiuOne_str = "${entBaoXiu["isBaoXiu_pic1"]}"
                val baoXiuTwo_str = "${entBaoXiu["isBaoXiu_pic2"]}"
                val baoXiuThree_str = "${entBaoXiu["isBaoXiu_pic3"]}"
                if (baoXiuOne_str != "") {
                    Glide.with(activity).load(baoXiuOne_str).into(activity.baoXiuOne) // 保修拍照图片one
                    activity.baoXiuOne.setOnClickListener(ShowBigImageClickListener(activity, baoXiuOne_str))
                }
                if (baoXiuTwo_str != "") {
                    Glide.with(activity).load(baoXiuTwo_str).into(activity.baoXiuTwo) // 保修拍照图片two
                    activity.baoXiuTwo.setOnClickListener(ShowBigImageClickListener(activity, baoXiuTwo_str))
                }
                if (baoXiuThree_str != "") {
                    Glide.with(activity).load(baoXiuThree_str).into(activity.baoXiuThree) // 保修拍照图片three
                    activity.baoXiuThree.setOnClickListener(ShowBigImageClickListener(activity, baoXiuThree_str))
                }
                activity.baoXiuReasonLab.text = "${entBaoXiu["isBaoXiu_yuanyin"]}"

                if ("${entBaoXiu["isBaoXiu_jieguo"]}" != "") {
                    activity.baoXiuResLab.text = "保修结果：" + entBaoXiu["isBaoXiu_jieguo"]
                    activity.baoXiuResLab.visibility = View.VISIBLE
                } else {
                    activity.baoXiuResLab.visibility = View.GONE
                }
            } else {
                activity.baoXiuBgView.visibility = View.GONE
            }
            // Tags are built in a fixed order: the fuwuName value, the label from orderState, then
            // one tag for each flag below that applies.
            var chooseItemArr = ArrayList<String>()
            chooseItemArr.add("${entOrder["fuwuName"]}")
            // toInt on the text before the dot throws NumberFormatException if that part is not a
            // whole number, and then no tags are built.
            chooseItemArr.add(activity.orderState("${entOrder["fuwuOrderStatus"]}".split(".")[0].toInt()))
            // toBoolean is true only for the text true in any letter case. A missing
            // isCanChangeYYTime is rendered as null, counts as false and adds the delay tag, while
            // each of the three flags below needs true to add its tag.
            if (!"${entOrder["isCanChangeYYTime"]}".toBoolean()) {
                chooseItemArr.add("客户已延迟")
            }
            if ("${entOrder["isBaoXiuQiYongJin_MoShou"]}".toBoolean()) {
                chooseItemArr.add("保修期押金已没收")
            }
            if ("${entOrder["isBaoXiu"]}".toBoolean()) {
                chooseItemArr.add("保修中")
            }
            if ("${entOrder["isShenSu"]}".toBoolean()) {
                chooseItemArr.add("客户申诉中")
            }
            // Old tags are removed first, so a repeated refresh does not stack a second set.
            activity.tagBgView.removeAllViews()
            var left: Int = 0 // 每个item距离父布局左边的距离
            var width: Int = 0 // 上一个item的宽度
            for (i in 0..chooseItemArr.size - 1) {
                // Width is 34 per character plus 40, and each tag starts 20 past the right edge of
                // the one before. For tags of 2 and 3 characters, the first gets width 108 at left
                // 20 and the second width 142 at left 20 + 108 + 20 = 148.
                var itemWidth = chooseItemArr[i].length*34+ 40
                left += width + 20
                // The index i is passed along with the text, width and left offset.
                var item = activity.tagItem(chooseItemArr[i], itemWidth,left, i)
                width = itemWidth
                activity.tagBgView.addView(item)
            }
        }
    }

    /**
     * Shows the error model's message as a short toast; no view changes, so the screen keeps
     * whatever it showed before.
     */
    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        Toast.makeText(activity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
    }
}
