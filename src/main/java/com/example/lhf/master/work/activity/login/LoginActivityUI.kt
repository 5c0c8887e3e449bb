/*
 * Builds the login screen in code with Anko's layout DSL and hands its interactive widgets back to
 * the owning LoginActivity by assigning them to the activity's properties. A root RelativeLayout
 * holds, from the top, a header bar, a phone input, a verification-code row with a tappable text,
 * a password input, a login button, a forgot/register pair split by a divider, and a bottom-pinned
 * learn-more button. Each row is placed below the previous one by resource id, so every id must be
 * on its view before a rule that reads it. The activity's widget properties are filled only once
 * createView has run.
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
import org.jetbrains.anko.hintResource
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
class LoginActivityUI : AnkoComponent<LoginActivity> {
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<LoginActivity>): View {
        with(ui) {
            relativeLayout {
                // A focusable root in touch mode can take the initial focus, so the first input
                // field does not grab it when the screen opens.
                isFocusable = true
                isFocusableInTouchMode = true
                setBackgroundColor(ctx.resources.getColor(R.color.color_white))
                var nav = HeadNavView(isLoginView = true, titleStr = "登录")
                var headerView = nav.getHeaderView(this)
                // The header fills the width and is pinned to the top, with a height of
                // Constants.NAV_HEIGHT converted from dp to pixels.
                headerView.layoutParams = RelativeLayout.LayoutParams(matchParent, ctx.dip(Constants.NAV_HEIGHT)).apply { addRule(RelativeLayout.ALIGN_PARENT_TOP) }
                // phone number
                var inputPhone = InputView(headImageResource = R.drawable.phone, editVerifyCondition ={ it.length == 11 }, hintResourceInt = R.string.input_user_phone_hint_text)
                var phoneEdit = inputPhone.getInputEdit(this)
                phoneEdit.layoutParams = RelativeLayout.LayoutParams(matchParent, ctx.dip(45)).apply {
                    topMargin = ctx.dip(60)
                    // The rule points at R.id.nav_rl_head_view rather than at headerView itself,
                    // so the header must carry that id for this rule to resolve.
                    addRule(RelativeLayout.BELOW, R.id.nav_rl_head_view)
                    leftMargin = ctx.dip(20)
                    rightMargin = ctx.dip(20)
                }
                // The activity reads the phone text through this field, so it must be assigned
                // before any handler there uses it.
                owner.phoneNumber = inputPhone.edit
                // The id must be set here, before the code row calls below(inputPhone.inputEdit),
                // because Anko's below(view) copies view.id at the moment it is called.
                inputPhone.inputEdit.id = R.id.invi_ll_input_view_one
                // code
                relativeLayout{
                    // The password row refers to this id, so changing it breaks the password
                    // placement.
                    id = R.id.login_rl_code
                    imageView {
                        id = R.id.login_iv_code
                        setImageResource(R.drawable.code)
                    }.lparams {
                        width = ctx.dip(25)
                        height = ctx.dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        addRule(RelativeLayout.CENTER_VERTICAL)
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        leftMargin = ctx.dip(10)
                        rightMargin = ctx.dip(10)
                    }
                    // The activity keeps this text as timer, so it doubles as the tap target for
                    // requesting a code and as the place where the countdown is shown.
                    owner.timer = textView {
                        id = R.id.login_tv_code
                        text = "获取验证码"
                        textColor = ctx.resources.getColor(R.color.color_main)
                        backgroundColor = ctx.resources.getColor(R.color.color_translucent)
                        textSize = ctx.dip(6).toFloat()
                        gravity = Gravity.CENTER
                        leftPadding = ctx.dip(10)
                        rightPadding = ctx.dip(10)
                    }.lparams {
                        width = wrapContent
                        height = matchParent
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }
                    // Rules on both sides stretch the code field across the gap between the icon
                    // and the right-aligned timer. A long timer text therefore narrows the field.
                    owner.code = editText {
                        textSize = 16.0f
                        inputType = InputType.TYPE_CLASS_TEXT
                        backgroundResource = android.R.color.transparent
                        hintResource = R.string.input_user_code_hint_text
                        gravity = Gravity.CENTER_VERTICAL
                        singleLine = true
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        addRule(RelativeLayout.LEFT_OF, R.id.login_tv_code)
                        addRule(RelativeLayout.RIGHT_OF, R.id.login_iv_code)
                    }
                    // The underline's height is 1 raw pixel, not dp, so it stays one pixel thin on
                    // every screen density.
                    view {
                        backgroundResource = R.color.color_grey_line
                    }.lparams {
                        width = matchParent
                        height = 1
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }
                }.lparams{
                    width = matchParent
                    height = ctx.dip(45)
                    topMargin = ctx.dip(10)
                    // Unlike the id-based rules, this reads inputPhone.inputEdit's id now, which
                    // is why that id was set earlier.
                    below(inputPhone.inputEdit)
                    leftMargin = ctx.dip(20)
                    rightMargin = ctx.dip(20)
                }
                // password
                var inputPwd = InputView(headImageResource = R.drawable.password, hintResourceInt = R.string.input_user_password_hint_text,
                        inputTypeEdit = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, editVerifyCondition = { it.length >= 8 })
                var pwdEdit = inputPwd.getInputEdit(this)
                pwdEdit.layoutParams = RelativeLayout.LayoutParams(matchParent, ctx.dip(45)).apply {
                    topMargin = ctx.dip(10)
                    // This depends on R.id.login_rl_code, which was assigned to the code row when
                    // it was built.
                    addRule(RelativeLayout.BELOW, R.id.login_rl_code)
                    leftMargin = ctx.dip(20)
                    rightMargin = ctx.dip(20)
                }
                owner.password = inputPwd.edit
                // Set before the login button's below(inputPwd.inputEdit), which copies this id at
                // call time.
                inputPwd.inputEdit.id = R.id.invi_ll_input_view_two
                // login
                val loginBtn = ButtonView(titleStr = "登录")
                var loginBtnView = loginBtn.getButton(this)
                loginBtnView.layoutParams = RelativeLayout.LayoutParams(matchParent, ctx.dip(Constants.BUTTON_VIEW_HEIGHT)).apply {
                    topMargin = ctx.dip(50)
                    below(inputPwd.inputEdit)
                    leftMargin = ctx.dip(20)
                    rightMargin = ctx.dip(20)
                }
                // The forgot/register row refers to R.id.custom_btn through an int rule. That rule
                // is resolved only at layout, so setting the id after the button's params still
                // works.
                loginBtn.btn.id =  R.id.custom_btn
                owner.loginBtn = loginBtn.btn
                // other
                relativeLayout {
                    view {
                        backgroundColor = ctx.resources.getColor(R.color.color_gray)
                        id = R.id.dividing_line
                    }.lparams {
                        // A divider 1 pixel wide and 20dp tall, centred in the 180dp row. The two
                        // buttons are anchored to it, so each takes about half the row.
                        width = 1
                        height = ctx.dip(20)
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    owner.forgetPasswordBtn = button {
                        textColor = ctx.resources.getColor(R.color.color_gray)
                        backgroundColor = ctx.resources.getColor(R.color.color_translucent)
                        textSize = ctx.dip(5).toFloat()
                        gravity = Gravity.CENTER
                        text = "忘记密码"
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        // Pinned to both the left edge and the divider, this button fills the left
                        // half. The register button mirrors it on the right.
                        addRule(RelativeLayout.LEFT_OF,R.id.dividing_line)
                    }
                    owner.registerBtn = button {
                        textColor = ctx.resources.getColor(R.color.color_gray)
                        backgroundColor = ctx.resources.getColor(R.color.color_translucent)
                        textSize = ctx.dip(5).toFloat()
                        gravity = Gravity.CENTER
                        text = "注册账号"
                    }.lparams {
                        width = matchParent
                        height = matchParent
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.RIGHT_OF, R.id.dividing_line)
                    }
                   }.lparams {
                    width = ctx.dip(180)
                    height = ctx.dip(40)
                    // The pair sits 30dp below the login button and is centred across the screen.
                    addRule(RelativeLayout.BELOW, R.id.custom_btn)
                    topMargin = ctx.dip(30)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
                // about
                owner.learnMoreBtn =  button {
                    textColor = ctx.resources.getColor(R.color.color_gray)
                    backgroundColor = ctx.resources.getColor(R.color.color_translucent)
                    textSize = ctx.dip(5).toFloat()
                    gravity = Gravity.CENTER
                    text = "了解更多，点击这里！"
                }.lparams {
                    width = matchParent
                    height = ctx.dip(40)
                    // This button is anchored to the bottom of the root with a 30dp margin, not to
                    // the rows above, so its position depends on screen height.
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    bottomMargin = ctx.dip(30)
                }
            }
        }
        // ui.view is the root relativeLayout, the first view created inside with(ui).
        return ui.view
    }
}
