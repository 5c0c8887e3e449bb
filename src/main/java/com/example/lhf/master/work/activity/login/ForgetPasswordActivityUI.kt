/*
 * Builds the forgot-password screen with Anko as a single RelativeLayout, stacking a header, phone
 * input, verification-code row, password input, submit button and a register/login pair from top
 * to bottom through BELOW rules keyed on view ids. While building, it hands the interactive views
 * to the owning activity through ui.owner (phone and password edits, code field, the "获取验证码" text
 * stored as timer, and the submit, register and login buttons). createView must therefore run
 * before the activity touches those fields. Each input's id is set before a later sibling
 * positions itself below that input.
 */
package com.example.lhf.master.work.activity.login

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
import com.example.lhf.master.work.customView.InputView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

@RequiresApi(Build.VERSION_CODES.M)
class ForgetPasswordActivityUI : AnkoComponent<ForgetPasswordActivity> {
    /**
     * Suppresses lint's ResourceType check, which the plain integer ids 100 to 102 used below as
     * view ids would otherwise trigger.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<ForgetPasswordActivity>): View {
        with(ui) {
            relativeLayout {
                // Making the root focusable in touch mode lets it hold the initial focus, so the
                // first edit text does not take it when the screen opens.
                isFocusable = true
                isFocusableInTouchMode = true
                backgroundColor = context.resources.getColor(R.color.color_white)//设置页面背景颜色
                //标题栏
                HeadNavView("忘记密码", true).apply {
                    getHeaderView(this@relativeLayout).apply {
                        layoutParams = RelativeLayout.LayoutParams(
                            matchParent,
                            dip(Constants.NAV_HEIGHT)
                        ).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        }
                    }
                }
                // The verify condition accepts only text of exactly 11 characters, so a 10-digit
                // entry such as 1380013800 fails it.
                var phoneView=InputView(
                        headImageResource = R.drawable.phone,
                        hintResourceInt = R.string.input_user_phone_hint_text,
                        editVerifyCondition = { text -> text.length == 11 }
                )
                phoneView.getInputEdit(this@relativeLayout).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        matchParent,
                        dip(45)
                    ).apply {
                        topMargin = dip(60)
                        addRule(RelativeLayout.BELOW, R.id.nav_rl_head_view)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
                    // Exposes the phone field to the activity, which reads the number from
                    // owner.phoneNumber.
                    owner.phoneNumber=phoneView.edit
                }
                // Anko's below(view) reads the view's id when it is called, so this id must be set
                // before the code row's below(phoneView.inputEdit) further down.
                phoneView.inputEdit.id=R.id.invi_ll_input_view_one
                relativeLayout {
                    // The password input refers to this literal id 100 through BELOW 100, and the
                    // icon and timer ids 101 and 102 anchor the code field between them.
                    id = 100
                    imageView {
                        id = 101
                        imageResource =R.drawable.code
                    }.lparams(dip(25), dip(25)) {
                        gravity = Gravity.CENTER_VERTICAL
                        addRule(RelativeLayout.CENTER_VERTICAL)
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        leftMargin = dip(10)
                        rightMargin = dip(10)
                    }
                    // this@relativeLayout resolves to the innermost relativeLayout lambda, so the
                    // timer is added to the code row and pinned to its right edge at full row
                    // height.
                    owner.timer = this@relativeLayout.textView {
                        id = 102
                        text = "获取验证码"
                        textColor = context.resources.getColor(R.color.color_main)//文本颜色
                        backgroundColor = context.resources.getColor(R.color.color_translucent)//背景色
                        textSize = dip(6).toFloat()
                        gravity = Gravity.CENTER
                        leftPadding = dip(10)
                        rightPadding = dip(10)
                    }.lparams(wrapContent, matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }
                    // The code field fills the space right of icon 101 and left of timer 102, so
                    // it shrinks as the timer text grows.
                    owner.code = this@relativeLayout.editText {
                        textSize = 16f
                        inputType = InputType.TYPE_CLASS_TEXT
                        setBackgroundResource(android.R.color.transparent);
                        setHint(R.string.input_user_code_hint_text)
                        gravity = Gravity.CENTER_VERTICAL
                        singleLine = true
                    }.lparams(matchParent, matchParent){
                        addRule(RelativeLayout.LEFT_OF, 102)
                        addRule(RelativeLayout.RIGHT_OF, 101)
                    }
                    //下方的灰线
                    view {
                        backgroundResource = R.color.color_grey_line
                    }.lparams(matchParent, 1) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }.apply {
                    // These params replace the row's default ones and set its height to 45 dp, 10
                    // dp below the phone input; below() uses the id assigned just after that input
                    // was built.
                    layoutParams = RelativeLayout.LayoutParams(
                        matchParent,
                        dip(45)
                    ).apply {
                        topMargin = dip(10)
                        below(phoneView.inputEdit)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
                }
                // The password variation masks the typed characters, and the condition accepts
                // eight or more characters, so a 7-character entry fails it.
                var pwdView=InputView(
                        headImageResource = R.drawable.password,
                        inputTypeEdit = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                        hintResourceInt = R.string.input_user_password_hint_text,
                        editVerifyCondition = { text -> text.length >= 8 }
                )
                pwdView.getInputEdit(this@relativeLayout).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        matchParent,
                        dip(45)
                    ).apply {
                        topMargin = dip(10)
                        // Anchors to the code row through its literal id 100 rather than a view
                        // reference.
                        addRule(RelativeLayout.BELOW, 100)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
                    owner.password=pwdView.edit
                }
                // Set before below(pwdView.inputEdit) on the submit button, which copies this id
                // when it is called.
                pwdView.inputEdit.id=R.id.invi_ll_input_view_three
                //提交按钮
                var submitBtnView=ButtonView("重置密码")
                submitBtnView.getButton(this@relativeLayout).apply {
                    layoutParams=RelativeLayout.LayoutParams(
                            matchParent, dip(Constants.BUTTON_VIEW_HEIGHT)
                    ).apply {
                        topMargin=dip(30)
                        below(pwdView.inputEdit)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
                }
                // The register/login row refers to this id through BELOW R.id.custom_btn, so the
                // id must stay unique within the root.
                submitBtnView.btn.id=R.id.custom_btn
                owner.submitBtn=submitBtnView.btn
                this@relativeLayout.relativeLayout {
                    //中心分割线
                    view {
                        backgroundColor = context.resources.getColor(R.color.color_gray)
                        id = R.id.dividing_line
                    }.lparams(1, dip(20)){
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    var registerBtn=button("立即注册") {
                        textColor = context.resources.getColor(R.color.color_gray)
                        backgroundColor = context.resources.getColor(R.color.color_translucent)
                        textSize = dip(5).toFloat()
                        gravity = Gravity.CENTER
                    }.lparams(matchParent, matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)//居左边
                        addRule(RelativeLayout.LEFT_OF, R.id.dividing_line )//在分割线的左边
                    }
                    // The activity attaches its register navigation through owner.registerBtn; the
                    // login button is handed over the same way below.
                    owner.registerBtn = registerBtn
                    var loginBtn=button("立即登录") {
                        textColor = context.resources.getColor(R.color.color_gray)
                        backgroundColor = context.resources.getColor(R.color.color_translucent)
                        textSize = dip(5).toFloat()
                        gravity = Gravity.CENTER
                    }.lparams(matchParent, matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)//居右边
                        addRule(RelativeLayout.RIGHT_OF, R.id.dividing_line)//在分割线的右边
                    }
                    owner.loginBtn = loginBtn
                }.lparams(dip(180),dip(40)){
                    addRule(RelativeLayout.BELOW,R.id.custom_btn)
                    topMargin=dip(30)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)//横向居中
                }
            }
        }
        // Returns the root relativeLayout that Anko added to ui during the with(ui) block.
        return ui.view
    }
}
