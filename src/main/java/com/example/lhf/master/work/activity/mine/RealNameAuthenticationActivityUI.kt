/*
 * Builds, with Anko, the whole real-name verification screen in code. The screen has a header bar
 * fixed at the top and a scroll view below it. Inside the scroll view, one RelativeLayout stacks
 * every section of the form. Each section is placed with below() against the id of the section
 * before it, so the ids form one chain from the top tip strip down to the submit button. While the
 * tree is built, every view that other code needs (text fields, image slots, empty containers, the
 * switch and the button) is written into a field of the owning activity. The code here reads no
 * input and handles no clicks.
 */
package com.example.lhf.master.work.activity.mine

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout

import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.ButtonView
import com.example.lhf.master.work.customView.HeadNavView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Holds no state of its own. Every view reference is stored on the RealNameAuthenticationActivity
 * passed in as the AnkoContext owner. The annotation requires callers to run on API 23 or later.
 */
@RequiresApi(Build.VERSION_CODES.M)
class RealNameAuthenticationActivityUI : AnkoComponent<RealNameAuthenticationActivity> {
    /**
     * Returns the root RelativeLayout. Each assignment to ui.owner happens during this call, in
     * the order the views are declared. The activity's view fields are therefore unset until the
     * call returns, and they point at the new views if it is called again.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<RealNameAuthenticationActivity>) = ui.relativeLayout {
        backgroundColor = resources.getColor(R.color.color_base_bg)
        // Under the default before-descendants focus order, a focusable root can take the first
        // focus ahead of the name and ID-card EditText fields further down.
        isFocusable = true
        isFocusableInTouchMode = true
        val head_nav_view = HeadNavView("实名认证")
        // The header is pinned to the top of the root with a fixed height of Constants.NAV_HEIGHT
        // dp; the scroll view further down is placed relative to it by id.
        head_nav_view.getHeaderView(this).lparams(matchParent, dip(Constants.NAV_HEIGHT)) {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
        // Only this part scrolls; the header above stays put. ScrollView allows a single direct
        // child, so all sections live in the one RelativeLayout opened on the next line.
        ui.owner.realNameScrollView = scrollView{
            backgroundColor = resources.getColor(R.color.color_base_bg)
            relativeLayout{
                // This 50 dp strip, whose text starts empty, heads the below() chain. Changing its
                // height, margin or id moves or detaches every later section.
                ui.owner.tipLabView = relativeLayout {
                    id = R.id.real_name_rl_top_view
                    ui.owner.tipLab = textView {
                        backgroundColor = resources.getColor(R.color.color_yellow_light)
                        textColor = resources.getColor(R.color.color_red)
                        gravity = Gravity.CENTER
                        // textSize is read as sp, but dip(4) returns a pixel count for 4 dp, so
                        // the text grows with screen density. At density 3.0, dip(4) is 12 and the
                        // text is 12 sp; at density 2.0 it is 8 sp. Every text size in this layout
                        // follows the same pattern.
                        textSize = dip(4).toFloat()
                        text = ""
                    }.lparams(matchParent,matchParent)
                }.lparams(matchParent, dip(50)) {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    bottomMargin = dip(10)
                }
                // Section captions share one shape: 50 dp tall, vertically centred, 20 dp in from
                // the left. Each has its own id so the next block can hang below it.
                ui.owner.certified_picture_tip = textView {
                    textColor = resources.getColor(R.color.color_gray_text)
                    gravity = Gravity.CENTER_VERTICAL
                    textSize = dip(4).toFloat()
                    id = R.id.real_name_tv_certified_picture_tip
                    text = "请拍摄身份证正反面照片"
                }.lparams(wrapContent, dip(50)) {
                    leftMargin = dip(20)
                    below(R.id.real_name_rl_top_view)
                }
                // The first photo row is 120 dp tall and white. Its id is what the second photo
                // row attaches to.
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.real_name_rl_certified_picture_contain_view_one
                    // zero-size anchor in the middle that splits the row into a left and a right half
                    view{
                        id = R.id.real_name_v_certified_picture_contain_view_one
                    }.lparams(dip(0), dip(0)){
                        centerInParent()
                    }
                    // With width matchParent, ALIGN_PARENT_LEFT plus LEFT_OF the zero-size anchor
                    // makes this image fill the left half of the row. certified_picture_two
                    // mirrors it on the right half.
                    ui.owner.certified_picture_one = imageView {
                        imageResource = R.drawable.certified_picture_one
                    }.lparams(matchParent, matchParent){
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        addRule(RelativeLayout.LEFT_OF,R.id.real_name_v_certified_picture_contain_view_one)
                    }
                    ui.owner.certified_picture_two = imageView {
                        imageResource = R.drawable.certified_picture_two
                    }.lparams(matchParent, matchParent){
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.RIGHT_OF,R.id.real_name_v_certified_picture_contain_view_one)
                    }
                }.lparams(matchParent, dip(120)){
                    below(R.id.real_name_tv_certified_picture_tip)
                }
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.real_name_rl_certified_picture_contain_view_two
                    // zero-size anchor in the middle; the image sits in the left half
                    view{
                        id = R.id.real_name_v_certified_picture_contain_view_two
                    }.lparams(dip(0), dip(0)){
                        centerInParent()
                    }
                    // Only one image sits in this row. It is bounded on the right by the centre
                    // anchor, and the right half of the row shows plain white.
                    ui.owner.certified_picture_three = imageView {
                        imageResource = R.drawable.certified_picture_three
                    }.lparams(wrapContent, wrapContent){
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        addRule(RelativeLayout.LEFT_OF,R.id.real_name_v_certified_picture_contain_view_two)
                    }
                }.lparams(matchParent, dip(120)){
                    below(R.id.real_name_rl_certified_picture_contain_view_one)
                }
                // This caption follows the second photo row, so the two photo rows cannot be
                // reordered without also changing the id named here.
                ui.owner.user_info_tip = textView {
                    textColor = resources.getColor(R.color.color_gray_text)
                    gravity = Gravity.CENTER_VERTICAL
                    textSize = dip(4).toFloat()
                    id = R.id.real_name_tv_user_info_tip
                    text = "请填写本人真实信息"
                }.lparams(wrapContent, dip(50)) {
                    leftMargin = dip(20)
                    below(R.id.real_name_rl_certified_picture_contain_view_two)
                }
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.real_name_rl_user_info_name
                    // Both form rows use a fixed 80 dp label column. The EditText sits RIGHT_OF
                    // the label, so the name field and the ID-card field start at the same
                    // horizontal offset.
                    textView {
                        textColor = resources.getColor(R.color.color_gray_text)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(5).toFloat()
                        id = R.id.real_name_tv_user_info_name_key
                        text = "姓名："
                    }.lparams(dip(80), matchParent){
                        leftPadding = dip(20)
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    // realName and idCard are plain text class fields. The ID-card field therefore
                    // gets the ordinary keyboard, not a numeric one. The transparent background
                    // replaces the default EditText background drawable.
                    ui.owner.realName = editText {
                        textSize = dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        inputType = InputType.TYPE_CLASS_TEXT
                        backgroundResource = android.R.color.transparent
                        hintResource = R.string.input_real_name
                    }.lparams(matchParent, matchParent) {
                        addRule(RelativeLayout.RIGHT_OF, R.id.real_name_tv_user_info_name_key)
                    }
                    // divider line at the bottom of the row
                    view {
                        backgroundColor = resources.getColor(R.color.color_base_bg)
                    }.lparams(matchParent, dip(1)){
                        leftMargin = dip(20)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }.lparams(matchParent, dip(50)) {
                    below(R.id.real_name_tv_user_info_tip)
                }
                // The ID-card row has no divider line below it; only the name row draws one.
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.real_name_rl_user_info_idcard
                    textView {
                        textColor = resources.getColor(R.color.color_gray_text)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(5).toFloat()
                        id = R.id.real_name_tv_user_info_idcard_key
                        text = "身份证号："
                    }.lparams(dip(80), matchParent){
                        leftPadding = dip(20)
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    ui.owner.idCard = editText {
                        textSize = dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        inputType = InputType.TYPE_CLASS_TEXT
                        backgroundResource = android.R.color.transparent
                        hintResource = R.string.input_id_card
                    }.lparams(matchParent, matchParent) {
                        addRule(RelativeLayout.RIGHT_OF,R.id.real_name_tv_user_info_idcard_key)
                    }
                }.lparams(matchParent, dip(50)) {
                    below(R.id.real_name_rl_user_info_name)
                }
                // The avatar caption attaches to the ID-card row's id, which ends the form-field
                // part of the chain.
                ui.owner.head_portrait_tip = textView {
                    textColor = resources.getColor(R.color.color_gray_text)
                    gravity = Gravity.CENTER_VERTICAL
                    textSize = dip(4).toFloat()
                    id = R.id.real_name_tv_upload_head_portrait_tip
                    text = "请上传头像"
                }.lparams(wrapContent, dip(50)) {
                    leftMargin = dip(20)
                    below(R.id.real_name_rl_user_info_idcard)
                }
                // A horizontal LinearLayout (Anko's default orientation) with 10 dp padding and
                // three cells. Each cell's weight is dip(1) as a float, for example 3f at density
                // 3.0. Because all three weights are equal, each cell still gets one third of the
                // spare width on any density.
                linearLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    padding = dip(10)
                    id = R.id.real_name_ll_upload_head_portrait
                    relativeLayout {
                        // Only this first cell's image is stored on the owner, as
                        // userHeadPortraitBtn. The other two cells hold image views with no
                        // picture and no owner field. They only take up space, so this slot keeps
                        // the same width as each slot in the skill-document row.
                        ui.owner.userHeadPortraitBtn = imageView {
                            imageResource = R.drawable.addpic
                        }.lparams(matchParent, matchParent)
                    }.lparams (wrapContent, wrapContent) {
                        weight = dip(1).toFloat()
                        margin = dip(5)
                    }
                    relativeLayout {
                        imageView {
                        }.lparams(matchParent, matchParent)
                    }.lparams (wrapContent, wrapContent) {
                        weight = dip(1).toFloat()
                        margin = dip(5)
                    }
                    relativeLayout {
                        imageView {
                        }.lparams(matchParent, matchParent)
                    }.lparams (wrapContent, wrapContent) {
                        weight = dip(1).toFloat()
                        margin = dip(5)
                    }
                }.lparams (matchParent, dip(130)) {
                    below(R.id.real_name_tv_upload_head_portrait_tip)
                }
                // This caption hangs below the avatar row's LinearLayout id.
                ui.owner.professional_documents_tip = textView {
                    textColor = resources.getColor(R.color.color_gray_text)
                    gravity = Gravity.CENTER_VERTICAL
                    textSize = dip(4).toFloat()
                    id = R.id.real_name_tv_professional_documents_tip
                    text = "其他职业技能证件"
                }.lparams(wrapContent, dip(50)) {
                    leftMargin = dip(20)
                    below(R.id.real_name_ll_upload_head_portrait)
                }
                // Same three-cell shape as the avatar row, but all three slots start with the
                // addpic image. Each slot is stored on the owner as otherSkillOne, otherSkillTwo
                // or otherSkillThree, and the row itself is stored as professional_documents.
                ui.owner.professional_documents = linearLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    padding = dip(10)
                    id = R.id.real_name_ll_professional_documents
                    relativeLayout {
                        ui.owner.otherSkillOne = imageView {
                            imageResource = R.drawable.addpic
                        }.lparams(matchParent, matchParent)
                    }.lparams (wrapContent, wrapContent) {
                        weight = dip(1).toFloat()
                        margin = dip(5)
                    }
                    relativeLayout {
                        ui.owner.otherSkillTwo = imageView {
                            imageResource = R.drawable.addpic
                        }.lparams(matchParent, matchParent)
                    }.lparams (wrapContent, wrapContent) {
                        weight = dip(1).toFloat()
                        margin = dip(5)
                    }
                    relativeLayout {
                        ui.owner.otherSkillThree = imageView {
                            imageResource = R.drawable.addpic
                        }.lparams(matchParent, matchParent)
                    }.lparams (wrapContent, wrapContent) {
                        weight = dip(1).toFloat()
                        margin = dip(5)
                    }
                }.lparams (matchParent, dip(130)) {
                    below(R.id.real_name_tv_professional_documents_tip)
                }
                // This is the header of the chosen-skills block. A title is pinned to the left and
                // max_skill_tip to the right on one row, both 30 dp tall after a 10 dp top margin.
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.skill_setting_rl_choose_skill_tip
                    textView {
                        textColor = resources.getColor(R.color.color_black)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(5).toFloat()
                        text = "已选技能"
                    }.lparams(wrapContent, dip(30)) {
                        leftPadding = dip(10)
                        topMargin = dip(10)
                        alignParentLeft()
                    }
                    ui.owner.max_skill_tip = textView {
                        textColor = resources.getColor(R.color.color_gray_text)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(4).toFloat()
                        text = "请选择技能，最多10个"
                    }.lparams(wrapContent, dip(30)) {
                        rightPadding = dip(10)
                        topMargin = dip(10)
                        alignParentRight()
                    }
                }.lparams(matchParent, wrapContent) {
                    below(R.id.real_name_ll_professional_documents)
                    topMargin = dip(10)
                }
                // hasChooseSkillRelativeLayout, skillRelativeLayout and skillDetailRelativeLayout
                // get no children here. Until views are added through the owner's fields, each
                // shows only its 10 dp bottom padding on white. Their wrapContent height lets them
                // grow with added content, and the chain keeps later sections below them.
                ui.owner.hasChooseSkillRelativeLayout = relativeLayout {
                    id = R.id.skill_setting_rl_choose_skill
                    bottomPadding = dip(10)
                    backgroundColor = resources.getColor(R.color.color_white)
                }.lparams (matchParent,wrapContent) {
                    below(R.id.skill_setting_rl_choose_skill_tip)
                }
                // The whole caption row, not just its text, is stored on the owner as
                // repair_skill_tip. skill_detail_tip further down is built the same way and shows
                // the same text.
                ui.owner.repair_skill_tip = relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.skill_setting_rl_repair_skill_tip
                    textView {
                        textColor = resources.getColor(R.color.color_gray_text)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(4).toFloat()
                        text = "请选择您的维修技能"
                    }.lparams(wrapContent, dip(30)) {
                        leftPadding = dip(10)
                        topMargin = dip(10)
                        alignParentLeft()
                    }
                }.lparams(matchParent,wrapContent) {
                    below(R.id.skill_setting_rl_choose_skill)
                    topMargin = dip(10)
                }
                ui.owner.skillRelativeLayout = relativeLayout {
                    id = R.id.skill_setting_rl_repair_skill
                    bottomPadding = dip(10)
                    backgroundColor = resources.getColor(R.color.color_white)
                }.lparams (matchParent,wrapContent) {
                    below(R.id.skill_setting_rl_repair_skill_tip)
                }
                // Unlike the two caption rows above it, this one has no top margin, so it sits
                // directly under skillRelativeLayout.
                ui.owner.skill_detail_tip = relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.skill_setting_rl_repair_skill_detail_tip
                    textView {
                        textColor = resources.getColor(R.color.color_gray_text)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(4).toFloat()
                        text = "请选择您的维修技能"
                    }.lparams(wrapContent, dip(30)) {
                        leftPadding = dip(10)
                        topMargin = dip(10)
                        alignParentLeft()
                    }
                }.lparams(matchParent,wrapContent) {
                    below(R.id.skill_setting_rl_repair_skill)
                }
                ui.owner.skillDetailRelativeLayout = relativeLayout {
                    id = R.id.skill_setting_rl_repair_skill_detail
                    bottomPadding = dip(10)
                    backgroundColor = resources.getColor(R.color.color_white)
                }.lparams (matchParent,wrapContent) {
                    below(R.id.skill_setting_rl_repair_skill_detail_tip)
                }
                // This container has no background and no children, so its height is zero until
                // content is added. The 10 dp top margin still separates it from the skill-detail
                // block.
                ui.owner.addressRelativeLayout = relativeLayout {
                    id = R.id.skill_setting_rl_address_contain
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(10)
                    below(R.id.skill_setting_rl_repair_skill_detail)
                }
                // A 30 dp text with the main colour as background, centred in a 50 dp white row.
                // The row is stored on the owner as address_add and the text as addNewAddress.
                ui.owner.address_add = relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.skill_setting_rl_address_add
                    ui.owner.addNewAddress = textView {
                        leftPadding = dip(10)
                        rightPadding = dip(10)
                        textSize = dip(5).toFloat()
                        gravity = Gravity.CENTER
                        textColor = resources.getColor(R.color.color_white)
                        backgroundColor = resources.getColor(R.color.color_main)
                        text = "新增服务区域"
                    }.lparams(wrapContent, dip(30)) {
                        centerInParent()
                    }
                }.lparams(matchParent, dip(50)) {
                    below(R.id.skill_setting_rl_address_contain)
                }
                // This row is hidden with GONE. When a below() rule names a GONE view,
                // RelativeLayout follows that view's own below() rule instead. With both
                // auto-dispatch rows gone, the submit button therefore lines up under address_add,
                // and the margins of the gone rows do not apply.
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.skill_setting_rl_send_order
                    visibility = View.GONE
                    textView {
                        textColor = resources.getColor(R.color.color_black)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(4).toFloat()
                        text = "自动派单功能"
                    }.lparams(wrapContent, dip(30)) {
                        leftPadding = dip(10)
                        alignParentLeft()
                    }
                    // The switch is captured inside its own block rather than from the return
                    // value. ui.owner.autoTakeOrder holds it even though its row starts hidden.
                    switch {
                        ui.owner.autoTakeOrder = this
                    }.lparams(wrapContent, wrapContent){
                        alignParentRight()
                        rightMargin = dip(10)
                    }
                }.lparams(matchParent, wrapContent) {
                    below(R.id.skill_setting_rl_address_add)
                    topMargin = dip(10)
                }
                // The hint row also starts GONE and hangs below the switch row. The two rows would
                // have to be made visible together to appear as a pair.
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)
                    id = R.id.skill_setting_rl_send_order_tip
                    visibility = View.GONE
                    textView {
                        textColor = resources.getColor(R.color.color_gray_text)
                        gravity = Gravity.CENTER_VERTICAL
                        textSize = dip(3).toFloat()
                        text = "开启后系统会自动分配附近订单给你"
                    }.lparams(wrapContent, dip(30)) {
                        leftPadding = dip(10)
                        alignParentLeft()
                    }
                }.lparams(matchParent, wrapContent) {
                    below(R.id.skill_setting_rl_send_order)
                }
                // The button is the last link of the below() chain. Its 20 dp bottom margin sets
                // how far the inner layout's wrapContent height reaches past it, and its side
                // margins inset it 20 dp from each edge.
                ui.owner.submitBtn = ButtonView("提交认证资料", dip(5).toFloat()).getButton(this).lparams(matchParent, dip(Constants.BUTTON_VIEW_HEIGHT)) {
                    topMargin = dip(20)
                    bottomMargin = dip(20)
                    below(R.id.skill_setting_rl_send_order_tip)
                    leftMargin = dip(20)
                    rightMargin = dip(20)
                }
            }.lparams(matchParent, wrapContent)
        }.lparams(matchParent, wrapContent) {
            // If no child of the root carries nav_rl_head_view, RelativeLayout ignores this rule.
            // The scroll view would then start at the top of the root, underneath the header.
            below(R.id.nav_rl_head_view)
        }
    }
}
