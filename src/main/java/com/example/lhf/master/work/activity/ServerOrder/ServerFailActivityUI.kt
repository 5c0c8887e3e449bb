/*
 * Builds the failed-service screen in code with the Anko layout DSL and returns its root view for
 * ServerFailActivity. A header sits at the top. Below it, a scroll view holds four blocks that
 * RelativeLayout id rules stack in order: an order info card, a row of three photo slots, a
 * failure reason text box and a submit button. Each block is placed below the previous block's id,
 * so those ids form a chain the layout depends on. Views that show data or take input are stored
 * on the owning activity as they are created, so those fields point at these views only once
 * createView has run.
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
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

@RequiresApi(Build.VERSION_CODES.M)
class ServerFailActivityUI:  AnkoComponent<ServerFailActivity> {
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<ServerFailActivity>): View = with(ui) {

        // The return inside the with(ui) lambda exits createView, so the value returned is this
        // root RelativeLayout.
        return relativeLayout {
            // Letting the root take focus, including in touch mode, gives the default focus search
            // a target ahead of its descendants. The reason EditText therefore does not take focus
            // and raise the keyboard as soon as the screen opens.
            isFocusable = true
            isFocusableInTouchMode = true
            backgroundColor = context.resources.getColor(R.color.color_base_bg)
            //导航栏
            HeadNavView("服务失败").getHeaderView(this).lparams(width = matchParent, height = dip(Constants.NAV_HEIGHT)) {
                alignParentTop()
            }
            // A ScrollView accepts a single direct child, so every section lives inside the one
            // RelativeLayout below. Its wrap_content height lets the scrolled content grow with
            // the sections.
            scrollView {
                backgroundColor = context.resources.getColor(R.color.color_base_bg)
                relativeLayout {

                    // The 10dp side padding insets every section from the screen edges. Rows then
                    // add their own 10dp left margin or padding for icons and text.
                    leftPadding = dip(10)
                    rightPadding = dip(10)
                    //工单信息区
                    relativeLayout {
                        // The photo block is positioned with below() on this id. If the id changes
                        // without that rule, RelativeLayout finds no anchor, ignores the rule and
                        // places the photo block at the top over this card.
                        id = R.id.server_fail_rl_order_info
                        backgroundColor = context.resources.getColor(R.color.color_translucent)

                        //订单编号
                        relativeLayout {
                            id =R.id.server_fail_rl_order_num
                            backgroundColor = context.resources.getColor(R.color.color_white)
                            leftPadding = dip(10)
                            // lparams returns the view it is called on, so the owner's field
                            // receives the TextView itself. It starts with only the label text and
                            // fills the whole 60dp row, centered vertically.
                            owner.orderNumLab = textView {
                                // dip(6) is already a pixel count, and the textSize setter reads
                                // its float as sp, so density is applied twice. At density 2,
                                // dip(6) is 12 and the text draws at about 24 pixels. The dip(5)
                                // sizes below scale the same way.
                                textSize = dip(6).toFloat()
                                textColor = context.resources.getColor(R.color.color_gray_text)
                                gravity = Gravity.CENTER_VERTICAL
                                text = "订单编号："
                            }.lparams(width = matchParent, height = matchParent)

                        }.lparams(width = matchParent, height = dip(60)) {
                            alignParentTop()
                        }
                        //服务项目
                        relativeLayout {
                            id = R.id.server_fail_rl_server_type
                            backgroundColor = context.resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.question
                                id = R.id.server_fail_iv_server_type_icon
                            }.lparams(width = dip(20), height = dip(20)) {
                                alignParentLeft()
                                centerVertically()
                                leftMargin = dip(10)
                            }

                            owner.serverProjectLab = textView {
                                textSize = dip(5).toFloat()
                                textColor = context.resources.getColor(R.color.color_gray_text)
                                text = "维修项目："
                            }.lparams(width = wrapContent, height = wrapContent) {
                                // The label is placed right of the icon by id, so the icon's id
                                // and this rule have to change together.
                                rightOf(R.id.server_fail_iv_server_type_icon)
                                leftMargin = dip(10)
                                centerVertically()
                            }
                        }.lparams(width = matchParent, height = dip(60)) {
                            below(R.id.server_fail_rl_order_num)
                            // Rows are white inside a container colored color_translucent. This
                            // 1dp top margin leaves a strip of the container's background showing
                            // as a separator between rows, and the same pattern repeats in every
                            // block below.
                            topMargin = dip(1)
                        }
                        //位置
                        relativeLayout {
                            id =R.id.server_fail_rl_location
                            backgroundColor = context.resources.getColor(R.color.color_white)
                            isClickable = false

                            imageView {
                                backgroundResource = R.drawable.location
                                id = R.id.server_fail_iv_location_icon
                            }.lparams(width = dip(15), height = dip(23)
                            ) {
                                alignParentLeft()
                                centerVertically()
                                leftMargin = dip(10)
                            }

                            // The address starts empty and is stored on the owner alongside the
                            // other value labels.
                            owner.addressLab = textView {
                                textSize = dip(5).toFloat()
                                textColor = context.resources.getColor(R.color.color_gray_text)
                                gravity = Gravity.CENTER_VERTICAL
                                text = ""
                            }.lparams(width = wrapContent, height = matchParent) {
                                rightOf(R.id.server_fail_iv_location_icon)
                                leftMargin = dip(10)
                                // Matching the row height with vertical-center gravity keeps a
                                // wrapped address centered in the row. The 30dp right margin stops
                                // it from running to the row's right edge.
                                rightMargin = dip(30)
                            }
                        }.lparams(width = matchParent, height = dip(60)) {
                            below(R.id.server_fail_rl_server_type)
                            topMargin = dip(1)
                        }
                        //预约时间
                        relativeLayout {
                            id =R.id.server_fail_rl_booking
                            backgroundColor = context.resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.booking
                                id = R.id.server_fail_iv_booking_icon
                            }.lparams(width = dip(20), height = dip(20)) {
                                alignParentLeft()
                                centerVertically()
                                leftMargin = dip(10)
                            }

                            textView {
                                textSize = dip(5).toFloat()
                                textColor = context.resources.getColor(R.color.color_gray_text)
                                // This key label carries an id only because the booking value is
                                // positioned from it.
                                id = R.id.server_fail_tv_booking_key
                                text = "预约上门时间"
                            }.lparams(width = wrapContent, height = wrapContent) {
                                rightOf(R.id.server_fail_iv_booking_icon)
                                leftMargin = dip(10)
                                centerVertically()
                            }

                            // The value sits right of the key label rather than the icon, so it
                            // shifts with the key text's width. The main color sets the value
                            // apart from the gray labels.
                            owner.bookingTimeLab = textView {
                                textSize = dip(5).toFloat()
                                textColor = context.resources.getColor(R.color.color_main)
                                text = ""
                            }.lparams(width = wrapContent, height = wrapContent) {
                                rightOf(R.id.server_fail_tv_booking_key)
                                leftMargin = dip(10)
                                centerVertically()
                            }
                        }.lparams(width = matchParent, height = dip(60)) {
                            below(R.id.server_fail_rl_location)
                            topMargin = dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        alignParentTop()
                        topMargin = dip(10)
                    }
                    //上传图片区
                    relativeLayout {
                        // The reason block anchors below this id, continuing the chain from the
                        // order info card.
                        id =R.id.server_fail_rl_photo
                        backgroundColor = context.resources.getColor(R.color.color_translucent)

                        relativeLayout {
                            id = R.id.server_fail_rl_photo_header
                            backgroundColor = context.resources.getColor(R.color.color_white)
                            imageView {
                                backgroundResource = R.drawable.picture
                                id = R.id.server_fail_iv_photo_header_icon
                            }.lparams(width = dip(24), height = dip(20)) {
                                alignParentLeft()
                                centerVertically()
                                leftMargin = dip(10)
                            }

                            textView {
                                textSize = dip(5).toFloat()
                                textColor = context.resources.getColor(R.color.color_gray_text)
                                text = "上传图片"
                            }.lparams(width = wrapContent, height = wrapContent) {
                                rightOf(R.id.server_fail_iv_photo_header_icon)
                                leftMargin = dip(10)
                                centerVertically()
                            }
                        }.lparams(width =matchParent, height = dip(60)) {
                            alignParentTop()
                        }

                        linearLayout {
                            backgroundColor = context.resources.getColor(R.color.color_white)
                            orientation = LinearLayout.HORIZONTAL
                            // The three slots share this 120dp-high white row, laid out left to
                            // right.
                            id =R.id.server_fail_ll_photo_view_one
                            relativeLayout {
                                // Each slot starts with the addpic drawable. picOne, picTwo and
                                // picThree are the owner's handles to the three images, and each
                                // fills its wrapping RelativeLayout.
                                owner.picOne = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                // All three slots get the same weight, so width left over after
                                // wrap_content sizing is split evenly. Only the ratio of weights
                                // matters, so the density-scaled value still yields equal shares,
                                // for example 3:3:3 at density 3.
                                weight = dip(1).toFloat()
                                margin= dip(5)
                            }
                            relativeLayout {
                                owner.picTwo = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                weight = dip(1).toFloat()
                                margin= dip(5)
                            }
                            relativeLayout {
                                owner.picThree = imageView {
                                    imageResource = R.drawable.addpic
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = wrapContent, height = wrapContent) {
                                weight = dip(1).toFloat()
                                margin= dip(5)
                            }
                        }.lparams(width = matchParent, height = dip(120)) {
                            // The photo row hangs below the photo header by id inside this block,
                            // with the same 1dp separator gap.
                            below(R.id.server_fail_rl_photo_header)
                            topMargin = dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        below(R.id.server_fail_rl_order_info)
                        topMargin = dip(10)
                    }
                    //失败原因
                    relativeLayout {
                        // The submit button is placed below this id, making this block the last
                        // section anchor before the button.
                        id =R.id.server_fail_rl_reason
                        backgroundColor = context.resources.getColor(R.color.color_translucent)
                        relativeLayout {
                            id = R.id.server_fail_rl_reason_head
                            backgroundColor = context.resources.getColor(R.color.color_white)

                            imageView {
                                backgroundResource = R.drawable.fail
                                id = R.id.server_fail_iv_reason_head_icon
                            }.lparams(width = dip(20), height = dip(20)) {
                                alignParentLeft()
                                centerVertically()
                                leftMargin = dip(10)
                            }

                            textView {
                                textSize = dip(5).toFloat()
                                textColor = context.resources.getColor(R.color.color_gray_text)
                                text = "失败原因"
                            }.lparams(width = wrapContent, height = wrapContent) {
                                rightOf(R.id.server_fail_iv_reason_head_icon)
                                leftMargin = dip(10)
                                centerVertically()
                            }
                        }.lparams(width =matchParent, height = dip(60)) {
                            alignParentTop()
                        }
                        // The EditText is stored on the owner as failReason so the entered text
                        // can be read from it. The hint comes from the input_fail_reason string
                        // resource.
                        owner.failReason = editText {
                            hintResource = R.string.input_fail_reason
                            textColor = context.resources.getColor(R.color.color_black)
                            textSize = dip(5).toFloat()
                            // Order matters here. Setting singleLine to false afterwards adds the
                            // multi-line flag to this text input type, so the box accepts line
                            // breaks. If inputType were assigned after singleLine, that flag would
                            // be replaced by plain text input.
                            inputType = InputType.TYPE_CLASS_TEXT
                            // A plain white background replaces the default EditText background,
                            // so the box blends with the white header row above it.
                            backgroundResource = android.R.color.white
                            // Top gravity starts the text at the top of the fixed 100dp box
                            // instead of its vertical center.
                            gravity = Gravity.TOP
                            padding = dip(10)
                            singleLine = false
                        }.lparams(width =matchParent, height = dip(100)) {
                            below(R.id.server_fail_rl_reason_head)
                            topMargin = dip(1)
                        }
                    }.lparams(width = matchParent, height = wrapContent) {
                        below(R.id.server_fail_rl_photo)
                        topMargin = dip(10)
                    }

                    //提交工单信息 按钮
                    owner.submitBtn = ButtonView("提交", dip(6).toFloat()).getButton(this).lparams(width = matchParent, height = dip(Constants.BUTTON_VIEW_HEIGHT)) {
                        topMargin = dip(20)
                        // The bottom margin leaves 20dp of space under the button at the end of
                        // the scrolled content.
                        bottomMargin = dip(20)
                        // Anchoring below the reason block completes the chain: order info,
                        // photos, reason, then the button.
                        below(R.id.server_fail_rl_reason)

                    }
                }.lparams(matchParent, wrapContent)
            }.lparams(width = matchParent, height = wrapContent) {
                // RelativeLayout resolves this rule only against a sibling with id
                // nav_rl_head_view. The header view added above must carry that id; otherwise the
                // rule is ignored and the scroll view starts at the top, under the header.
                below(R.id.nav_rl_head_view)
            }
        }
    }
}
