/*
 * Builds the confirm-order screen in code with Anko and passes the views that later need data or
 * clicks to the owning ConfirmOrderActivity by assigning them to its properties. The root
 * RelativeLayout holds a header pinned to the top and a scroll view placed below it. The scroll
 * view's single child stacks six blocks through a chain of below() rules: order info, customer
 * photos, description, order details, payment agreements and the accept button. Nothing here loads
 * order data: texts start empty or as fixed labels, and the activity reaches the views only
 * through the references stored on owner.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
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
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

/**
 * Lint treats this annotation as a contract, so any code that uses this class must be able to show
 * it runs on API 23 (M) or higher.
 */
@RequiresApi(Build.VERSION_CODES.M)
/**
 * 确认订单页面UI类
 */
class ConfirmOrderActivityUI : AnkoComponent<ConfirmOrderActivity> {
    /**
     * Turns off lint's ResourceType check for the whole method, so integer values assigned where
     * resource ids are expected are not flagged anywhere in this builder.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<ConfirmOrderActivity>): View {
        // apply runs the builder with the AnkoContext as receiver. The first view added inside it,
        // the root relativeLayout, becomes ui.view, which is what createView returns.
        return ui.apply {
            // Root container. Its two children are positioned against each other: the header is
            // aligned to the top and the scroll view is placed below the header's id.
            relativeLayout {

                // Making the root focusable, in touch mode too, lets the root itself hold focus
                // when the screen opens. Focus then does not have to land on one of the inner
                // views.
                isFocusable = true
                isFocusableInTouchMode = true
                // 背景色
                backgroundColor = context.resources.getColor(R.color.color_base_bg)

                // The header title is fixed to the confirm-order text. HeadNavView builds the
                // view, and getHeaderView(this) attaches it to this root so that lparams can
                // position it.
                val navView = HeadNavView("确认订单")

                // The height comes from Constants.NAV_HEIGHT converted through dip, so the header
                // keeps the same physical size at any screen density.
                navView.getHeaderView(this).lparams(width = matchParent, height = dip(Constants.NAV_HEIGHT)) {
                    alignParentTop()
                }

                // Only the content below the header scrolls, so the header stays visible. A
                // ScrollView accepts a single direct child, which is why all sections are wrapped
                // in one relativeLayout.
                scrollView {
                    backgroundColor = context.resources.getColor(R.color.color_base_bg)

                    // Every section in this container is anchored to the previous one's id with
                    // below(). Renaming or removing a section id without updating the next
                    // section's rule makes RelativeLayout ignore that rule, and the next section
                    // jumps to the top and overlaps.
                    relativeLayout {

                        // The 10dp side padding insets every section card from the screen edges.
                        // The cards themselves use matchParent, so they fill the remaining width.
                        leftPadding = dip(10)
                        rightPadding = dip(10)

                        // Order info card. Its background is translucent while its rows are white,
                        // so the 1dp topMargin between rows lets the parent colour show through as
                        // a thin divider line.
                        relativeLayout {
                            backgroundColor = context.resources.getColor(R.color.color_translucent)
                            id = R.id.confirm_order_rl_order_info

                            relativeLayout {
                                id = R.id.confirm_order_rl_location
                                backgroundColor = context.resources.getColor(R.color.color_white)

                                // Location icon fixed at 15x23dp, vertically centred in the 60dp
                                // row and anchored by id so the address label can sit to its
                                // right.
                                imageView {
                                    backgroundResource = R.drawable.location
                                    id = R.id.confirm_order_iv_location_icon
                                }.lparams(width = dip(15), height = dip(23)) {
                                    alignParentLeft()
                                    centerVertically()
                                    leftMargin = dip(10)
                                }

                                // The address label starts empty and is handed to the activity to
                                // fill. matchParent height together with CENTER_VERTICAL centres
                                // one line of text inside the 60dp row.
                                owner.addressLab = textView {
                                    // dip(4) returns a pixel count for the current density, and
                                    // that number becomes the text size. For example, at density
                                    // 2.0 it yields 8. Sizes built from dip(5) elsewhere are one
                                    // step larger and are used for section headings.
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    gravity = Gravity.CENTER_VERTICAL
                                    text = ""
                                }.lparams(width = wrapContent, height = matchParent) {
                                    rightOf(R.id.confirm_order_iv_location_icon)
                                    leftMargin = dip(10)
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                alignParentTop()
                            }

                            // Booking row: icon, a fixed key label, then the time value. Each item
                            // is placed rightOf the one before it by id, so the ids on the icon
                            // and key label must stay.
                            relativeLayout {
                                id = R.id.confirm_order_rl_booking
                                backgroundColor = context.resources.getColor(R.color.color_white)

                                imageView {
                                    backgroundResource = R.drawable.booking
                                    id = R.id.confirm_order_iv_booking_icon
                                }.lparams(width = dip(18), height = dip(18)) {
                                    alignParentLeft()
                                    centerVertically()
                                    leftMargin = dip(10)
                                }

                                textView {
                                    id = R.id.confirm_order_tv_booking_key
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    text = "预约上门时间："
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_iv_booking_icon)
                                    leftMargin = dip(10)
                                    centerVertically()
                                }

                                // The booking time value starts empty and uses the main colour to
                                // stand apart from the grey key label before it. It has no id
                                // because nothing is anchored to it.
                                owner.bookingTimeLab = textView {
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_main)
                                    text = ""
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_tv_booking_key)
                                    leftMargin = dip(10)
                                    centerVertically()
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                // The booking row sits below the location row. The 1dp topMargin
                                // exposes the translucent card background as a separator.
                                below(R.id.confirm_order_rl_location)
                                topMargin = dip(1)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            // The first section aligns to the top of the scroll content, and its
                            // 10dp topMargin leaves a gap under the header.
                            alignParentTop()
                            topMargin = dip(10)
                        }

                        // The whole photo section is handed to the activity. If it is set to GONE,
                        // RelativeLayout follows a gone anchor's own below rule, so the
                        // description section would move up under the order info card.
                        owner.confirm_order_rl_user_photo = relativeLayout {
                            backgroundColor = context.resources.getColor(R.color.color_translucent)
                            id = R.id.confirm_order_rl_user_photo

                            // Section heading row. Later rows refer to it through the header id
                            // for placement.
                            relativeLayout {
                                id = R.id.confirm_order_rl_user_photo_header
                                backgroundColor = context.resources.getColor(R.color.color_white)

                                imageView {
                                    backgroundResource = R.drawable.picture
                                    id = R.id.confirm_order_rl_user_photo_header_icon
                                }.lparams(width = dip(24), height = dip(20)) {
                                    alignParentLeft()
                                    centerVertically()
                                    leftMargin = dip(10)
                                }

                                textView {
                                    text = "客户报障图片"
                                    textSize = dip(5).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_rl_user_photo_header_icon)
                                    leftMargin = dip(10)
                                    centerVertically()
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                alignParentTop()
                            }

                            // Two rows of three image slots follow. This first row carries an id
                            // so the second row can sit below it.
                            linearLayout {

                                backgroundColor = context.resources.getColor(R.color.color_white)
                                orientation = LinearLayout.HORIZONTAL
                                id = R.id.confirm_order_ll_user_photo_view_one

                                // Each slot is a relativeLayout whose image fills it, so any image
                                // set later stretches to the slot. The slots use wrapContent width
                                // with equal weight, so the leftover row width is split among
                                // them.
                                relativeLayout {
                                    // The image is created without a source and is handed to the
                                    // activity as userPicOne. The six slots are numbered One to
                                    // Six across the two rows, left to right.
                                    owner.userPicOne = imageView().lparams(width = matchParent, height = matchParent)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    // All three slots use the same weight, dip(1). Only the ratio
                                    // between weights matters, so the slots share the row equally
                                    // at any density. For example, with weights 2, 2, 2 at density
                                    // 2.0, each gets one third.
                                    weight = dip(1).toFloat()
                                    margin = dip(10)
                                }

                                relativeLayout {
                                    owner.userPicTwo = imageView().lparams(width = matchParent, height = matchParent)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    weight = dip(1).toFloat()
                                    margin = dip(10)
                                }

                                relativeLayout {
                                    owner.userPicThree = imageView().lparams(width = matchParent, height = matchParent)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    weight = dip(1).toFloat()
                                    margin = dip(10)
                                }

                            }.lparams(width = matchParent, height = dip(120)) {
                                below(R.id.confirm_order_rl_user_photo_header)
                                topMargin = dip(1)
                            }

                            // Second photo row. It has no id because no sibling is positioned
                            // below it.
                            linearLayout {

                                backgroundColor = context.resources.getColor(R.color.color_white)
                                orientation = LinearLayout.HORIZONTAL

                                relativeLayout {
                                    owner.userPicFour = imageView().lparams(width = matchParent, height = matchParent)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    weight = dip(1).toFloat()
                                    margin = dip(10)
                                }

                                relativeLayout {
                                    owner.userPicFive = imageView().lparams(width = matchParent, height = matchParent)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    weight = dip(1).toFloat()
                                    margin = dip(10)
                                }

                                relativeLayout {
                                    owner.userPicSix = imageView().lparams(width = matchParent, height = matchParent)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    weight = dip(1).toFloat()
                                    margin = dip(10)
                                }

                            }.lparams(width = matchParent, height = dip(120)) {
                                // No topMargin here, so the two photo rows join with no divider
                                // between them, unlike the 1dp gap under the heading.
                                below(R.id.confirm_order_ll_user_photo_view_one)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            below(R.id.confirm_order_rl_order_info)
                            topMargin = dip(10)
                        }

                        // Description section, anchored below the photo section's id. It uses the
                        // same translucent-card, white-row pattern as the cards above.
                        relativeLayout {
                            backgroundColor = context.resources.getColor(R.color.color_translucent)
                            id = R.id.confirm_order_rl_description

                            relativeLayout {
                                id = R.id.confirm_order_rl_description_header
                                backgroundColor = context.resources.getColor(R.color.color_white)

                                imageView {
                                    backgroundResource = R.drawable.fail
                                    id = R.id.confirm_order_rl_description_header_icon
                                }.lparams(width = dip(20), height = dip(20)) {
                                    alignParentLeft()
                                    centerVertically()
                                    leftMargin = dip(10)
                                }

                                textView {
                                    text = "客户描述"
                                    textSize = dip(5).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_rl_description_header_icon)
                                    leftMargin = dip(10)
                                    centerVertically()
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                alignParentTop()
                            }

                            // The description text starts as a fixed sample string until the
                            // activity replaces it. The view has a fixed 100dp height with 10dp
                            // padding on all sides, so text longer than the remaining space is cut
                            // off rather than growing the card.
                            owner.userDescription = textView {
                                textColor = context.resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                // This uses the platform's android.R.color.white rather than the
                                // app's color_white, which the other rows use as a background
                                // colour.
                                backgroundResource = android.R.color.white
                                leftPadding = dip(10)
                                rightPadding = dip(10)
                                topPadding = dip(10)
                                bottomPadding = dip(10)
                                text = "描述描述"
                            }.lparams(width = matchParent, height = dip(100)) {
                                below(R.id.confirm_order_rl_description_header)
                                topMargin = dip(1)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            below(R.id.confirm_order_rl_user_photo)
                            topMargin = dip(10)
                        }

                        // Order detail card: an order number row, a two-line info block on the
                        // base background, and a fixed notice row at the bottom.
                        relativeLayout {
                            backgroundColor = context.resources.getColor(R.color.color_translucent)
                            id = R.id.confirm_order_rl_order_detail

                            relativeLayout {
                                id = R.id.confirm_order_rl_order_detail_number
                                backgroundColor = context.resources.getColor(R.color.color_white)

                                // The order number label starts with only its key text. It fills
                                // the 60dp row, and CENTER_VERTICAL centres it vertically.
                                owner.orderNumLab = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    gravity = Gravity.CENTER_VERTICAL
                                    text = "订单编号："
                                }.lparams(width = matchParent, height = matchParent) {
                                    // 左内边距作用在外层布局上
                                    leftPadding = dip(10)
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                alignParentTop()
                            }

                            // The info block takes the page's base background instead of white,
                            // which sets it apart from the white rows above and below. Its fixed
                            // 60dp height has to hold both labels and their margins.
                            relativeLayout {
                                id = R.id.confirm_order_rl_order_detail_info
                                backgroundColor = context.resources.getColor(R.color.color_base_bg)

                                // The project label needs an id because the state label is placed
                                // below it. Removing the id would make the two labels overlap at
                                // the top.
                                owner.serverProjectLab = textView {
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    id = R.id.confirm_order_rl_order_detail_server_project
                                    text = "维修项目："
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    topMargin = dip(10)
                                    leftMargin = dip(10)
                                }

                                owner.orderStateLab = textView {
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    text = "订单状态："
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    below(R.id.confirm_order_rl_order_detail_server_project)
                                    leftMargin = dip(10)
                                    topMargin = dip(2)
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                below(R.id.confirm_order_rl_order_detail_number)
                            }

                            // Fixed notice row. It has no id and is the last row in this card, so
                            // nothing depends on its position.
                            relativeLayout {
                                backgroundColor = context.resources.getColor(R.color.color_white)

                                textView {
                                    text = "15分钟内不接单，系统将自动分配"
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_orange)
                                    gravity = Gravity.CENTER
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = matchParent, height = dip(50)) {
                                below(R.id.confirm_order_rl_order_detail_info)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            below(R.id.confirm_order_rl_description)
                            topMargin = dip(10)
                        }

                        relativeLayout {
                            backgroundColor = context.resources.getColor(R.color.color_translucent)
                            id = R.id.confirm_order_rl_pay_money

                            relativeLayout {
                                id = R.id.confirm_order_rl_ya_jin
                                backgroundColor = context.resources.getColor(R.color.color_white)
                                // padding is set on the block itself, so the tip text and the tick
                                // row are inset 10dp from the white edges.
                                padding = dip(10)

                                // The deposit tip is handed to the activity so its amount text can
                                // be replaced. The tick row below anchors to its id.
                                owner.totalTipLab = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    id = R.id.confirm_order_tv_ya_jin_tip
                                    text = "接单须支付0元押金"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    alignParentLeft()
                                }

                                // The tick image starts in the selected state and is handed to the
                                // activity, where the selection can be read or toggled. isSelected
                                // is view state that a state-list background can reflect.
                                owner.takeOrderProtocolImage = imageView {
                                    backgroundResource = R.drawable.agreement_consent_select
                                    isSelected = true
                                    id = R.id.confirm_order_iv_ya_jin
                                }.lparams(width = dip(18), height = dip(18)) {
                                    alignParentLeft()
                                    below(R.id.confirm_order_tv_ya_jin_tip)
                                    topMargin = dip(10)
                                }

                                // The agree label gets an id so the agreement title can sit to its
                                // right. The 5dp leftMargin separates it from the tick.
                                owner.takeOrderProtocol = textView {
                                    id = R.id.confirm_order_tv_ya_jin_key
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_black)
                                    text = "我已阅读并同意"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_iv_ya_jin)
                                    leftMargin = dip(5)
                                    topMargin = dip(10)
                                    below(R.id.confirm_order_tv_ya_jin_tip)
                                }

                                // The agreement title uses the main colour and has no left margin,
                                // so it reads as a continuation of the agree label. It is handed
                                // to the activity as its own view, separate from the label.
                                owner.takeOrderProtocolDetail = textView {
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_main)
                                    text = "《随手帮平台接单协议》"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_tv_ya_jin_key)
                                    topMargin = dip(10)
                                    below(R.id.confirm_order_tv_ya_jin_tip)
                                }
                            }.lparams(width = matchParent, height = wrapContent) {
                                alignParentTop()
                            }

                            // Insurance block. It follows the same layout as the deposit block, is
                            // anchored below the deposit block's id, and uses a 1dp gap as a
                            // divider.
                            relativeLayout {
                                id = R.id.confirm_order_rl_shi_gong
                                backgroundColor = context.resources.getColor(R.color.color_white)
                                padding = dip(10)

                                // The insurance tip is handed to the activity for its amount text.
                                // Its id is the anchor for the tick row beneath it.
                                owner.totalSafeTipLab = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    id = R.id.confirm_order_tv_shi_gong_tip
                                    text = "购买施工安全保险（0元）"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    alignParentLeft()
                                }

                                // The insurance tick also starts selected and is held by the
                                // activity as safeProtocolImage.
                                owner.safeProtocolImage = imageView {
                                    backgroundResource = R.drawable.agreement_consent_select
                                    isSelected = true
                                    id = R.id.confirm_order_iv_shi_gong
                                }.lparams(width = dip(18), height = dip(18)) {
                                    alignParentLeft()
                                    below(R.id.confirm_order_tv_shi_gong_tip)
                                    topMargin = dip(10)
                                }

                                // The insurance agree label carries the id that the insurance
                                // agreement title is placed to the right of.
                                owner.safeProtocol = textView {
                                    id = R.id.confirm_order_tv_shi_gong_key
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_black)
                                    text = "我已阅读并同意"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_iv_shi_gong)
                                    leftMargin = dip(5)
                                    topMargin = dip(10)
                                    below(R.id.confirm_order_tv_shi_gong_tip)
                                }

                                owner.safeProtocolDetail = textView {
                                    id = 324
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_main)
                                    text = "《施工安全保险内容》"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_tv_shi_gong_key)
                                    topMargin = dip(10)
                                    below(R.id.confirm_order_tv_shi_gong_tip)
                                }
                            }.lparams(width = matchParent, height = wrapContent) {
                                below(R.id.confirm_order_rl_ya_jin)
                                topMargin = dip(1)
                            }

                            // The entry-deposit block is handed to the activity as a whole. It is
                            // the last block in the card, and the card wraps its content, so
                            // hiding this block only shortens the card.
                            owner.confirm_order_rl_ru_zhu = relativeLayout {
                                id = R.id.confirm_order_rl_ru_zhu
                                backgroundColor = context.resources.getColor(R.color.color_white)
                                padding = dip(10)

                                // The entry-deposit tip is held by the activity. Its id anchors
                                // the tick, label and title row below it.
                                owner.totalRuZhuTipLab = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = context.resources.getColor(R.color.color_gray_text)
                                    id = R.id.confirm_order_tv_ru_zhu_tip
                                    text = "入驻平台需支付0元保证金"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    alignParentLeft()
                                }

                                // The entry tick starts selected like the other two. Each tick has
                                // its own id, so each row anchors to its own image.
                                owner.ruZhuProtocolImage = imageView {
                                    backgroundResource = R.drawable.agreement_consent_select
                                    isSelected = true
                                    id = R.id.confirm_order_iv_ru_zhu
                                }.lparams(width = dip(18), height = dip(18)) {
                                    alignParentLeft()
                                    below(R.id.confirm_order_tv_ru_zhu_tip)
                                    topMargin = dip(10)
                                }

                                // The entry agree label carries the id that the entry agreement
                                // title is placed to the right of.
                                owner.ruZhuProtocol = textView {
                                    id = R.id.confirm_order_tv_ru_zhu_key
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_black)
                                    text = "我已阅读并同意"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_iv_ru_zhu)
                                    leftMargin = dip(5)
                                    topMargin = dip(10)
                                    below(R.id.confirm_order_tv_ru_zhu_tip)
                                }

                                // The entry agreement title has no id because nothing in the block
                                // is anchored to it.
                                owner.ruZhuProtocolDetail = textView {
                                    textSize = dip(4).toFloat()
                                    textColor = context.resources.getColor(R.color.color_main)
                                    text = "《掌上师傅保证金协议》"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    rightOf(R.id.confirm_order_tv_ru_zhu_key)
                                    topMargin = dip(10)
                                    below(R.id.confirm_order_tv_ru_zhu_tip)
                                }
                            }.lparams(width = matchParent, height = wrapContent) {
                                below(R.id.confirm_order_rl_shi_gong)
                                topMargin = dip(1)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            below(R.id.confirm_order_rl_order_detail)
                            topMargin = dip(10)
                        }

                        // ButtonView builds the accept button with a fixed label and a text size
                        // taken from dip(5). getButton(this) attaches it to the scroll content so
                        // that lparams can place it.
                        val submitBtn = ButtonView("立即接单", dip(5).toFloat())
                        // The button is handed to the activity as submit. Its height comes from
                        // Constants.BUTTON_VIEW_HEIGHT through dip, and it sits below the payment
                        // card.
                        owner.submit = submitBtn.getButton(this).lparams(width = matchParent, height = dip(Constants.BUTTON_VIEW_HEIGHT)) {
                            topMargin = dip(20)
                            // The bottom margin leaves 20dp of space after the button, so it does
                            // not sit flush against the bottom edge when the content is scrolled
                            // to the end.
                            bottomMargin = dip(20)
                            below(R.id.confirm_order_rl_pay_money)
                        }

                    }.lparams(width = matchParent, height = wrapContent)

                }.lparams(width = matchParent, height = wrapContent) {
                    // RelativeLayout resolves below() only against siblings. The header view is
                    // the only other child of the root, so it must carry the nav_rl_head_view id,
                    // or the scroll view would start at the top, behind the header.
                    below(R.id.nav_rl_head_view)
                }
            }
        }.view
    }
}
