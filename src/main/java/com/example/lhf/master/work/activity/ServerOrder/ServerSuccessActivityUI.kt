/*
 * Builds the whole screen of ServerSuccessActivity in code with Anko builders. A header bar sits
 * on top, and below it one scroll view holds stacked sections: order details, three rows of three
 * photo slots, a warranty form and a submit button. createView runs once and stores each widget
 * the activity needs later into a property of ui.owner, so those properties hold views only after
 * createView has returned. Every section is a RelativeLayout placed by a below() rule naming the
 * id of the section before it. The ids therefore form one chain from the top of the scroll content
 * down to the submit row.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.ButtonView
import com.example.lhf.master.work.customView.HeadNavView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Marks the class as needing API level 23 or higher, so lint reports any use of it from code that
 * may run on older versions.
 */
@RequiresApi(Build.VERSION_CODES.M)
class ServerSuccessActivityUI: AnkoComponent<ServerSuccessActivity>{
    /**
     * Turns off lint's resource type check for createView, which assigns many R.id values to views
     * and reads colors and drawables directly from resources.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<ServerSuccessActivity>): View {
        // The root is added through ui, which makes it the view that ui.view returns at the end;
        // the header and the scroll view are its only two children.
        val layout = ui.relativeLayout {
            // A root that is focusable in touch mode can take focus itself, so the two edit text
            // fields further down do not grab focus, and raise the keyboard, as soon as the screen
            // opens.
            this.isFocusable = true
            this.isFocusableInTouchMode = true
            // resources.getColor with one argument returns the color without a theme; the same
            // call supplies every background and text color in this method.
            backgroundColor = resources.getColor(R.color.color_base_bg)
            // HeadNavView builds the title bar for this root, and its height is
            // Constants.NAV_HEIGHT converted from dp to pixels by dip().
            HeadNavView("服务成功").getHeaderView(this).lparams(width = matchParent, height = context.dip(Constants.NAV_HEIGHT)){
                alignParentTop()
            }

            // A ScrollView accepts only one direct child, which is why every section goes into the
            // single relativeLayout below; when that child is taller than the screen, the user
            // scrolls through it.
            scrollView {
                backgroundColor = resources.getColor(R.color.color_base_bg)

                // Sole child of the scroll view; every section is a child of it and is placed
                // relative to its siblings by id, not by order of creation.
                this.relativeLayout{

                    // The 10dp padding on both sides insets every section from the screen edges;
                    // each section is matchParent wide, so all of them end up as wide as the
                    // screen minus 20dp.
                    leftPadding = context.dip(10)
                    rightPadding = context.dip(10)

                    // Order info section: four white rows of 60dp each, stacked by below() as
                    // order number, service type, location and booking time. The section has a
                    // translucent background and each lower row has a 1dp top margin, so a 1dp
                    // strip of the section color shows between rows as a divider. In total the
                    // section is 60 + 3 × 61 = 243dp tall.
                    relativeLayout {
                        id = R.id.server_success_rl_order_info
                        backgroundColor = resources.getColor(R.color.color_translucent)

                        relativeLayout {
                            id = R.id.server_success_rl_order_num
                            backgroundColor = resources.getColor(R.color.color_white)

                            // The activity keeps this text view as orderNumLab to fill in the
                            // order number; it fills the row, and CENTER_VERTICAL gravity keeps
                            // the text in the middle of the 60dp height.
                            ui.owner.orderNumLab = textView {
                                // textSize is read as scaled pixels, but dip() already returns
                                // device pixels, so the size grows with screen density. On a
                                // density 2 screen dip(6) is 12 and the text is set to 12sp; on a
                                // density 3 screen it becomes 18sp. Every text size in this method
                                // is built this way.
                                textSize  = context.dip(6).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                                gravity = Gravity.CENTER_VERTICAL
                                text = "订单编号："
                            }.lparams(width = matchParent, height = matchParent){
                                // padding of the enclosing order number row
                                leftPadding  = context.dip(10)
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            // Anchors the first row to the top of the section, so the other three
                            // rows can chain below it by id.
                            alignParentTop()
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_server_type
                            backgroundColor = resources.getColor(R.color.color_white)
                            // The icon is a fixed 20dp square and has an id, because the label
                            // beside it is placed with rightOf that id.
                            imageView {
                                backgroundResource = R.drawable.question
                                id = R.id.server_success_iv_server_type_icon
                            }.lparams(width = context.dip(20), height = context.dip(20)){
                                alignParentLeft()
                                centerVertically()
                                leftMargin = context.dip(10)
                            }

                            // The text set here is only a starting value; the view is kept as
                            // serverProjectLab on the activity, so its text can be replaced from
                            // there.
                            ui.owner.serverProjectLab = textView {
                                text = "维修项目：广东省佛山市南海区"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                            }.lparams(width = wrapContent, height = wrapContent){
                                rightOf(R.id.server_success_iv_server_type_icon)
                                leftMargin = context.dip(10)
                                centerVertically()
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            // Placed by the id of the order number row. If that id changed,
                            // RelativeLayout would ignore the rule and this row would sit at the
                            // top of the section, over the first row.
                            below(R.id.server_success_rl_order_num)
                            topMargin = context.dip(1)
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_location
                            backgroundColor = resources.getColor(R.color.color_white)
                            // Set to false explicitly; attaching an OnClickListener to this row
                            // later would switch it back to clickable.
                            isClickable = false

                            imageView {
                                backgroundResource = R.drawable.location
                                id = R.id.server_success_iv_location_icon
                            }.lparams(width = context.dip(15), height = context.dip(23)){
                                alignParentLeft()
                                centerVertically()
                                leftMargin = context.dip(10)
                            }

                            // addressLab wraps its width, but it is bounded by rightOf the icon
                            // and by a 30dp right margin, so a long address wraps inside the row
                            // instead of running to the edge. Its height matches the row, and its
                            // gravity centers the lines vertically.
                            ui.owner.addressLab = textView {
                                text = "广东省佛山市南海区"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                                gravity   = Gravity.CENTER_VERTICAL
                            }.lparams(width = wrapContent, height = matchParent){
                                rightOf(R.id.server_success_iv_location_icon)
                                leftMargin = context.dip(10)
                                rightMargin = context.dip(30)
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            // Third row of the chain; it hangs from the service type row by that
                            // row's id, with the 1dp divider gap above it.
                            below(R.id.server_success_rl_server_type)
                            topMargin = context.dip(1)
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_booking
                            backgroundColor = resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.booking
                                id = R.id.server_success_iv_booking_icon
                            }.lparams(width = context.dip(20), height = context.dip(20)){
                                alignParentLeft()
                                centerVertically()
                                leftMargin = context.dip(10)
                            }

                            // Fixed label with an id, so the booking time value can be placed to
                            // its right.
                            textView {
                                text = "预约上门时间"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                                id = R.id.server_success_tv_booking_key
                            }.lparams(width = wrapContent, height = wrapContent){
                                rightOf(R.id.server_success_iv_booking_icon)
                                leftMargin = context.dip(10)
                                centerVertically()
                            }

                            // bookingTimeLab starts 10dp right of the label and begins with the
                            // same placeholder text as the label.
                            ui.owner.bookingTimeLab = textView {
                                text = "预约上门时间"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_main)
                            }.lparams(width = wrapContent, height = wrapContent){
                                rightOf(R.id.server_success_tv_booking_key)
                                leftMargin = context.dip(10)
                                centerVertically()
                            }

                            // The chat icon starts GONE, so it takes no space and draws nothing.
                            // It is pinned 10dp from the right edge of the row, and the activity
                            // can change its visibility through chatImageView.
                            ui.owner.chatImageView = imageView {
                                visibility = View.GONE
                                backgroundResource = R.drawable.chat
                            }.lparams(width = context.dip(30), height = context.dip(30)){
                                alignParentRight()
                                centerVertically()
                                rightMargin = context.dip(10)
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            // Last row of the order info section; its 1dp top margin gives the
                            // third divider.
                            below(R.id.server_success_rl_location)
                            topMargin = context.dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent){
                        // The order info section is the head of the chain: it sits at the top of
                        // the scroll content, 10dp down from the top.
                        alignParentTop()
                        topMargin = context.dip(10)
                    }

                    // Old part photo section: a 60dp header row with an icon and caption, then a
                    // 120dp strip of three photo slots below it. The container is kept on the
                    // activity as server_success_rl_old_pic, and the new part section below uses
                    // its id as its anchor.
                    ui.owner.server_success_rl_old_pic = relativeLayout {
                        id = R.id.server_success_rl_old_pic
                        backgroundColor = resources.getColor(R.color.color_translucent)

                        relativeLayout {
                            id = R.id.server_success_rl_old_pic_header
                            backgroundColor = resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.picture
                                id = R.id.server_success_iv_old_pic_header_icon
                            }.lparams(width = context.dip(24), height = context.dip(20)){
                                alignParentLeft()
                                centerVertically()
                                leftMargin = context.dip(10)
                            }

                            textView {
                                text = "上传旧零件图片"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                            }.lparams(width = wrapContent, height = wrapContent){
                                // The caption sits 10dp to the right of the picture icon, which is
                                // 24 by 20dp and centered vertically like the caption.
                                rightOf(R.id.server_success_iv_old_pic_header_icon)
                                leftMargin = context.dip(10)
                                centerVertically()
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            alignParentTop()
                        }

                        // Horizontal strip holding three slots; each slot is a RelativeLayout
                        // wrapping one ImageView that starts with the add picture drawable.
                        linearLayout {
                            backgroundColor = resources.getColor(R.color.color_white)
                            orientation = LinearLayout.HORIZONTAL
                            id = R.id.server_success_ll_old_pic_photo_view

                            relativeLayout {
                                // picOldOne, picOldTwo and picOldThree are handed to the activity
                                // in left to right order.
                                ui.owner.picOldOne = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                // All three slots get the same weight, so the width left over
                                // after their own widths is split evenly among them. dip(1) gives
                                // a number that depends on density, but since the three weights
                                // are always equal, only their ratio of 1:1:1 matters. With
                                // density 2, for example, each weight is 2 and each slot gets a
                                // third of the spare width.
                                weight = context.dip(1).toFloat()
                                // margin sets all four margins to 5dp, so neighboring slots are
                                // 10dp apart and the outer slots sit 5dp from the edges of the
                                // strip.
                                margin = context.dip(5)
                            }

                            relativeLayout {
                                ui.owner.picOldTwo = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                            relativeLayout{
                                ui.owner.picOldThree = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                        }.lparams(width = matchParent, height = context.dip(120)){
                            // The strip hangs below the header by id with a 1dp gap that shows the
                            // section background as a divider, so the section totals 60 + 1 + 120
                            // = 181dp.
                            below(R.id.server_success_rl_old_pic_header)
                            topMargin = context.dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent){
                        // Placed below the whole order info section, with 10dp of the scroll
                        // content's background between the two.
                        below(R.id.server_success_rl_order_info)
                        topMargin = context.dip(10)
                    }

                    // New part photo section, built exactly like the old part section but with ids
                    // of its own. It is kept as server_success_rl_new_pic, and its slots are kept
                    // as picNewOne to picNewThree.
                    ui.owner.server_success_rl_new_pic = relativeLayout {
                        id = R.id.server_success_rl_new_pic
                        backgroundColor = resources.getColor(R.color.color_translucent)

                        relativeLayout {
                            id = R.id.server_success_rl_new_pic_header
                            backgroundColor = resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.picture
                                id = R.id.server_success_iv_new_pic_header_icon
                            }.lparams(width = context.dip(24), height = context.dip(20)){
                                alignParentLeft()
                                centerVertically()
                                leftMargin = context.dip(10)
                            }

                            textView {
                                text = "上传新零件图片"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                            }.lparams(width = wrapContent, height = wrapContent){
                                rightOf(R.id.server_success_iv_new_pic_header_icon)
                                leftMargin = context.dip(10)
                                centerVertically()
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            alignParentTop()
                        }

                        linearLayout {
                            backgroundColor = resources.getColor(R.color.color_white)
                            orientation = LinearLayout.HORIZONTAL
                            id = R.id.server_success_ll_new_pic_photo_view

                            relativeLayout {
                                ui.owner.picNewOne = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                            relativeLayout {
                                ui.owner.picNewTwo = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                            relativeLayout {
                                ui.owner.picNewThree = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                        }.lparams(width = matchParent, height = context.dip(120)){
                            below(R.id.server_success_rl_new_pic_header)
                            topMargin = context.dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent){
                        // Chained to the old part section by that section's id, 10dp below it.
                        below(R.id.server_success_rl_old_pic)
                        topMargin = context.dip(10)
                    }

                    // Photo section for the whole repaired device, with the same structure as the
                    // two part sections; its three slots are kept as picRepairOne to
                    // picRepairThree.
                    ui.owner.server_success_rl_whole_pic = relativeLayout {
                        id = R.id.server_success_rl_whole_pic
                        backgroundColor = resources.getColor(R.color.color_translucent)

                        relativeLayout {
                            id = R.id.server_success_rl_whole_pic_header
                            backgroundColor = resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.picture
                                id = R.id.server_success_iv_whole_pic_header_icon
                            }.lparams(width = context.dip(24), height = context.dip(20)){
                                alignParentLeft()
                                centerVertically()
                                leftMargin = context.dip(10)
                            }

                            textView {
                                text = "故障设备维修后的整体图片"
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                            }.lparams(width = wrapContent, height = wrapContent){
                                rightOf(R.id.server_success_iv_whole_pic_header_icon)
                                leftMargin = context.dip(10)
                                centerVertically()
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            alignParentTop()
                        }

                        linearLayout {
                            backgroundColor = resources.getColor(R.color.color_white)
                            orientation = LinearLayout.HORIZONTAL
                            id = R.id.server_success_ll_whole_pic_photo_view

                            relativeLayout {
                                ui.owner.picRepairOne = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                            relativeLayout {
                                ui.owner.picRepairTwo = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                            relativeLayout {
                                ui.owner.picRepairThree = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent){
                                weight = context.dip(1).toFloat()
                                margin = context.dip(5)
                            }

                        }.lparams(width = matchParent, height = context.dip(120)){
                            below(R.id.server_success_rl_whole_pic_header)
                            topMargin = context.dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent){
                        // Chained below the new part section, so the three photo sections appear
                        // in the order old part, new part, whole device.
                        below(R.id.server_success_rl_new_pic)
                        topMargin = context.dip(10)
                    }

                    ui.owner.baoxiuTipView = relativeLayout {
                        id = R.id.server_success_rl_baoxiu_tip

                        // The caption has an id only so that the two lines can be placed against
                        // it.
                        textView {
                            id = R.id.server_success_tv_baoxiu_tip_text
                            text = "保修单"
                            textSize = context.dip(5).toFloat()
                            textColor = resources.getColor(R.color.color_black)
                            gravity = Gravity.CENTER
                        }.lparams(width = wrapContent, height = wrapContent){
                            // centerInParent puts the caption in the middle of the full width row,
                            // and the row's height wraps the caption.
                            centerInParent()
                        }

                        view {
                            backgroundColor = resources.getColor(R.color.color_black)
                        }.lparams(width = context.dip(30), height = context.dip(1)){
                            leftOf(R.id.server_success_tv_baoxiu_tip_text)
                            rightMargin = context.dip(5)
                            centerVertically()
                        }

                        view {
                            backgroundColor = resources.getColor(R.color.color_black)
                        }.lparams(width = context.dip(30), height = context.dip(1)){
                            rightOf(R.id.server_success_tv_baoxiu_tip_text)
                            leftMargin = context.dip(5)
                            centerVertically()
                        }
                    }.lparams(width = matchParent, height = wrapContent){
                        below(R.id.server_success_rl_whole_pic)
                        topMargin = context.dip(30)
                    }

                    // Warranty form container, kept as repairBgView. Inside it the rows chain by
                    // id in this order: info block, device area, add button row, notice row,
                    // service end time, warranty end time, total cost and remark. Each row is
                    // placed below the one before it.
                    ui.owner.repairBgView = relativeLayout {
                        id = R.id.server_success_rl_repair_bg_view

                        // The outer info layout wraps a 70dp white inner layout, so it ends up
                        // 70dp tall and its own translucent background is covered.
                        relativeLayout {
                            backgroundColor = resources.getColor(R.color.color_translucent)
                            id = R.id.server_success_rl_baoxiu_info

                            relativeLayout {
                                backgroundColor = resources.getColor(R.color.color_white)

                                // gongHaoLab sits 13dp from the top and danHaoLab 4dp under it,
                                // both 10dp from the left edge of the 70dp block.
                                ui.owner.gongHaoLab = textView {
                                    text = "工号："
                                    textSize = context.dip(5).toFloat()
                                    textColor = resources.getColor(R.color.color_black)
                                    id = R.id.server_success_tv_baoxiu_gonghao_info
                                }.lparams{
                                    topMargin = context.dip(13)
                                    leftMargin = context.dip(10)
                                }
                                ui.owner.danHaoLab = textView {
                                    text = "单号："
                                    textSize = context.dip(5).toFloat()
                                    textColor = resources.getColor(R.color.color_black)
                                    id = R.id.server_success_tv_baoxiu_danhao_info
                                }.lparams{
                                    below(R.id.server_success_tv_baoxiu_gonghao_info)
                                    leftMargin = context.dip(10)
                                    topMargin = context.dip(4)
                                }
                            }.lparams(width = matchParent, height = context.dip(70)){
                                alignParentTop()
                            }
                        }.lparams(width = matchParent, height = wrapContent){
                            alignParentTop()
                        }

                        // deviceBgView has no children here, so with wrapContent it has zero
                        // height. Until views are added through deviceBgView, the add button row
                        // sits directly under the info block.
                        ui.owner.deviceBgView = relativeLayout {
                            id = R.id.server_success_rl_device_view
                            backgroundColor = resources.getColor(R.color.color_white)
                        }.lparams(width = matchParent, height = wrapContent){
                            // The device area follows the info block with no gap, and the add
                            // button and notice rows below it follow the same way. Only the rows
                            // from the service end time onward use 1dp divider margins.
                            below(R.id.server_success_rl_baoxiu_info)
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_device_add
                            backgroundColor = resources.getColor(R.color.color_white)

                            // addDeviceBtn is a text view styled as a button: main color
                            // background, white centered text, 10dp side padding and 30dp height,
                            // centered in its 60dp row.
                            ui.owner.addDeviceBtn = textView("添加设备/配件信息") {
                                backgroundColor = resources.getColor(R.color.color_main)
                                gravity = Gravity.CENTER
                                textSize = context.dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_white)
                                leftPadding = context.dip(10)
                                rightPadding = context.dip(10)
                            }.lparams(width = wrapContent, height = context.dip(30)){
                                centerInParent()
                            }
                        }.lparams(width = matchParent, height = context.dip(60)){
                            below(R.id.server_success_rl_device_view)
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_tip
                            backgroundColor = resources.getColor(R.color.color_white)

                            // Notice text, 50dp tall with 10dp padding above and below, which
                            // leaves 30dp for the centered text. Its 10dp margin on all sides
                            // makes the wrapContent row 50 + 10 + 10 = 70dp tall.
                            textView("同样配件保修90日！切勿接私单，平台严肃追究") {
                                textColor = resources.getColor(R.color.color_main)
                                textSize = context.dip(5).toFloat()
                                topPadding = context.dip(10)
                                bottomPadding = context.dip(10)
                                backgroundColor = resources.getColor(R.color.color_blue_light)
                                gravity = Gravity.CENTER
                            }.lparams(width = matchParent, height = context.dip(50)){
                                margin = context.dip(10)
                            }
                        }.lparams(width = matchParent, height = wrapContent){
                            below(R.id.server_success_rl_device_add)
                        }

                        // Service end time row: a fixed 100dp label on the left, a value view
                        // filling the rest, and a right arrow icon pinned at the right edge.
                        relativeLayout {
                            id = R.id.server_success_rl_server_over_time

                            backgroundColor = resources.getColor(R.color.color_white)

                            textView {
                                id = R.id.server_success_tv_server_over_time_key
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                                leftPadding = context.dip(10)
                                text = "服务完毕时间"
                            }.lparams(width = context.dip(100), height = matchParent){
                                alignParentLeft()
                            }

                            // chooseServerOverTimeBtn starts with empty text and fills the width
                            // to the right of the label. Its 30dp right margin keeps it clear of
                            // the arrow, which takes 10dp margin plus 7dp width, 17dp in total,
                            // from the right edge.
                            ui.owner.chooseServerOverTimeBtn = textView {
                                text = ""
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                            }.lparams(width = matchParent, height = matchParent){
                                rightOf(R.id.server_success_tv_server_over_time_key)
                                leftMargin  = context.dip(10)
                                rightMargin = context.dip(30)
                            }

                            // The arrow has no id and nothing is placed against it; only the value
                            // view's right margin keeps the two from overlapping.
                            imageView {
                                backgroundResource = R.drawable.right_arrow
                            }.lparams(width = context.dip(7), height = context.dip(15)){
                                centerVertically()
                                rightMargin = context.dip(10)
                                alignParentRight()
                            }
                        }.lparams(width = matchParent, height = context.dip(50)){
                            // The 1dp top margin leaves a gap above this row that shows whatever
                            // lies behind the form container, which sets no background of its own.
                            below(R.id.server_success_rl_tip)
                            topMargin = context.dip(1)
                        }

                        // Warranty end time row, laid out the same way as the service end time row
                        // and chained below it; its value view is kept as chooseRepairTimeBtn.
                        relativeLayout {
                            id = R.id.server_success_rl_repair_over_time

                            backgroundColor = resources.getColor(R.color.color_white)

                            textView {
                                id = R.id.server_success_tv_repair_over_time_key
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                                leftPadding = context.dip(10)
                                text = "保修截止时间"
                            }.lparams(width = context.dip(100), height = matchParent){
                                alignParentLeft()
                            }

                            ui.owner.chooseRepairTimeBtn = textView {
                                text = ""
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                            }.lparams(width = matchParent, height = matchParent){
                                rightOf(R.id.server_success_tv_repair_over_time_key)
                                leftMargin  = context.dip(10)
                                rightMargin = context.dip(30)
                            }

                            imageView {
                                backgroundResource = R.drawable.right_arrow
                            }.lparams(width = context.dip(7), height = context.dip(15)){
                                centerVertically()
                                rightMargin = context.dip(10)
                                alignParentRight()
                            }
                        }.lparams(width = matchParent, height = context.dip(50)){
                            below(R.id.server_success_rl_server_over_time)
                            topMargin = context.dip(1)
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_repair_total

                            backgroundColor = resources.getColor(R.color.color_white)

                            textView {
                                // This label carries the same id as the warranty end time label.
                                // Each row is its own RelativeLayout, so rightOf on the edit text
                                // below is resolved within this row and finds this label.
                                id = R.id.server_success_tv_repair_over_time_key
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                                leftPadding = context.dip(10)
                                text = "总维修费用"
                            }.lparams(width = context.dip(100), height = matchParent){
                                alignParentLeft()
                            }

                            // The unit label is pinned 10dp from the right edge and has an id, so
                            // the edit text can end leftOf it.
                            textView {
                                id = R.id.server_success_tv_repair_total_unit
                                text = "元"
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                            }.lparams(width = wrapContent, height = matchParent){
                                alignParentRight()
                                rightMargin  = context.dip(10)
                            }

                            // repairTotal is bounded on both sides, rightOf the 100dp label and
                            // leftOf the unit label, with 10dp margins on each side, so its width
                            // is whatever space remains between the two. singleLine keeps input on
                            // one line, and the transparent background removes the underline drawn
                            // by the default edit text background.
                            ui.owner.repairTotal = editText {
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                                // The hint comes from a string resource rather than a literal,
                                // unlike the other texts in this method.
                                hintResource = R.string.input_service_total
                                singleLine = true
                                inputType = InputType.TYPE_CLASS_TEXT
                                backgroundResource = android.R.color.transparent
                            }.lparams(width = matchParent, height = matchParent){
                                leftOf(R.id.server_success_tv_repair_total_unit)
                                rightOf(R.id.server_success_tv_repair_over_time_key)
                                leftMargin = context.dip(10)
                                rightMargin = context.dip(10)
                            }
                        }.lparams(width = matchParent, height = context.dip(50)){
                            below(R.id.server_success_rl_repair_over_time)
                            topMargin = context.dip(1)
                        }

                        relativeLayout {
                            id = R.id.server_success_rl_remark

                            backgroundColor = resources.getColor(R.color.color_white)

                            textView {
                                id = R.id.server_success_tv_remark_key
                                text = "备注"
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                                leftPadding = context.dip(10)
                            }.lparams(width = context.dip(100), height = matchParent){
                                alignParentLeft()
                            }

                            // remark is the second edit text, single line with a transparent
                            // background like repairTotal. It has no unit label, so it runs from
                            // the label to 10dp short of the right edge.
                            ui.owner.remark = editText {
                                textColor = resources.getColor(R.color.color_black)
                                textSize  = context.dip(5).toFloat()
                                gravity   = Gravity.CENTER_VERTICAL
                                inputType = InputType.TYPE_CLASS_TEXT
                                backgroundResource = android.R.color.transparent
                                hintResource = R.string.input_remark
                                singleLine = true
                            }.lparams(width = matchParent, height = matchParent){
                                rightOf(R.id.server_success_tv_remark_key)
                                leftMargin = context.dip(10)
                                rightMargin = context.dip(10)
                            }
                        }.lparams(width = matchParent, height = context.dip(50)){
                            below(R.id.server_success_rl_repair_total)
                            topMargin = context.dip(1)
                        }

                    }.lparams(width = matchParent, height = wrapContent){
                        // The form sits below the warranty caption row by that row's id, with 10dp
                        // above and 10dp below.
                        below(R.id.server_success_rl_baoxiu_tip)
                        topMargin = context.dip(10)
                        bottomMargin = context.dip(10)
                    }

                    // Submit row, kept as bottomBgView: 45dp tall with 20dp above and below,
                    // placed after the form by the form's id, which makes it the last item in the
                    // scroll content.
                    ui.owner.bottomBgView = relativeLayout {
                        backgroundColor = resources.getColor(R.color.color_translucent)
                        id = R.id.server_success_rl_bottom

                        relativeLayout {

                            // ButtonView receives the caption and a text size of dip(6) as a
                            // float.
                            val button = ButtonView("提交", context.dip(6).toFloat())

                            // getButton receives this layout; the view it returns is given
                            // matchParent params, so it fills the 45dp row, and is kept as
                            // submitBtn.
                            ui.owner.submitBtn = button.getButton(this).lparams(width = matchParent, height = matchParent)
                        }.lparams(width = matchParent, height = matchParent)
                    }.lparams(width = matchParent, height = context.dip(45)){
                        topMargin = context.dip(20)
                        bottomMargin = context.dip(20)
                        below(R.id.server_success_rl_repair_bg_view)
                    }

                }.lparams {
                    // The scroll child is matchParent wide and wrapContent tall, so its height is
                    // the sum of the chained sections and their margins, and the scroll view
                    // scrolls only when that sum exceeds its own height.
                    width = matchParent
                    height = wrapContent
                }
            }.lparams(width = matchParent, height = wrapContent){
                // The root's only other child is the header, so this rule works only if the header
                // view carries the id nav_rl_head_view. Without that id, RelativeLayout ignores
                // the rule and the scroll view starts at the top of the root, over the header.
                below(R.id.nav_rl_head_view)
            }
        }

        // ui.view is the root relative layout added through ui at the start, the same object held
        // in layout.
        return ui.view
    }
}
