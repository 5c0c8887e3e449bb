/*
 * Builds the registration screen in code with the Anko DSL, as one white RelativeLayout holding a
 * header, a phone field, a verification-code row, a password field, an agreement row, a register
 * button and two text buttons. Each view the activity has to work with is stored in a field of the
 * owning RegisterActivity through ui.owner, so those fields are set once createView has run.
 * Placement is by ids: each block anchors under a sibling's id, so every id must be assigned
 * before a rule that names its view reads it.
 */
package com.example.lhf.master.work.activity.login

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.InputType
import android.view.Gravity
import android.view.View
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.ButtonView
import com.example.lhf.master.work.customView.HeadNavView
import com.example.lhf.master.work.customView.InputView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sameBottom
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.sameTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

@RequiresApi(Build.VERSION_CODES.M)
class RegisterActivityUI : AnkoComponent<RegisterActivity>{
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<RegisterActivity>): View = ui.apply{
        relativeLayout {
            backgroundColor = context.resources.getColor(R.color.color_white)
            isFocusable = true
            isFocusableInTouchMode = true
            //头部导航栏
            HeadNavView("注册", true).getHeaderView(this)
                    .lparams(matchParent, dip(Constants.NAV_HEIGHT)){
                        alignParentTop()
                    }
            //输入表单
            val inputPhone = InputView(headImageResource = R.drawable.phone, hintResourceInt = R.string.input_user_phone_hint_text){
                it.length == 11
            }
            inputPhone.getInputEdit(this)
                    .lparams(matchParent, dip(45)){
                        topMargin = dip(60)
                        below(R.id.nav_rl_head_view)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
                // The id is set here, after lparams, and must stay ahead of the code row, because
                // below(inputPhone.inputEdit) at that row takes whatever id the view has at that
                // moment.
                owner.phoneNumber = inputPhone.edit;inputPhone.inputEdit.id = R.id.invi_ll_input_view_one
            //验证码
            relativeLayout {
                id = R.id.register_rl_code
                imageView(R.drawable.code){
                    id = R.id.register_iv_code
                }.lparams(dip(25), dip(25)){
                    gravity = Gravity.CENTER_VERTICAL
                    centerVertically()
                    leftMargin = dip(10)
                    rightMargin = dip(10)
                    alignParentLeft()
                }
                // The "get code" label is kept as owner.timer, so the activity can attach its
                // click handling and change its text.
                owner.timer = textView("获取验证码"){
                    id = R.id.register_tv_code
                    textColor = resources.getColor(R.color.color_main)
                    backgroundColor = resources.getColor(R.color.color_translucent)
                    // dip converts 6 to pixels and textSize takes that number as sp, so on a
                    // screen of density 2 this becomes 12sp and on density 3 it becomes 18sp.
                    textSize =  dip( 6).toFloat()

                    gravity = Gravity.CENTER
                    leftPadding =  dip(10)
                    rightPadding =  dip(10)
                }.lparams(wrapContent, matchParent){
                    alignParentRight()
                }
                // The code field fills the width left between the icon and the label; it relies on
                // the ids register_iv_code and register_tv_code set above.
                owner.code = editText {
                    textSize =  16.0F
                    inputType = InputType.TYPE_CLASS_TEXT
                    backgroundResource = android.R.color.transparent
                    hintResource = R.string.input_user_code_hint_text
                    gravity = Gravity.CENTER_VERTICAL
                    singleLine = true
                }.lparams(matchParent, matchParent){
                    leftOf(R.id.register_tv_code)
                    rightOf(R.id.register_iv_code)
                }
                // The divider is 1 raw pixel high rather than 1 dip, and it is pinned to the
                // bottom edge of the code row.
                view {
                    backgroundResource = R.color.color_grey_line
                }.lparams(matchParent, 1){
                    alignParentBottom()
                }
            }.lparams(matchParent, dip(45)){
                topMargin = dip(10)
                // This anchors to the phone view's id, which was assigned on the line that stored
                // owner.phoneNumber.
                below(inputPhone.inputEdit)
                leftMargin = dip(20)
                rightMargin = dip(20)
            }
            // Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD masks the entered
            // characters. The check accepts 8 or more characters, so "1234567" gives false and
            // "12345678" gives true.
            val inputPwd = InputView(headImageResource = R.drawable.password, hintResourceInt = R.string.input_user_password_hint_text, inputTypeEdit = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD){
                it.length >= 8
            }
            inputPwd.getInputEdit(this)
                    .lparams(matchParent, dip(45)){
                        topMargin = dip(10)
                        below(R.id.register_rl_code)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
            // As with the phone field, the id has to be set before the agreement row below reads
            // it through inputPwd.inputEdit.
            owner.password = inputPwd.edit;inputPwd.inputEdit.id = R.id.invi_ll_input_view_three

            //注册协议
            relativeLayout {
                backgroundColor = resources.getColor(R.color.color_white)
                id = R.id.register_rl_agree
                // The checkbox image starts with the agreement_consent_select background;
                // owner.agree_iv lets the activity swap it and read the state.
                owner.agree_iv = imageView{
                    backgroundResource = R.drawable.agreement_consent_select
                    id = R.id.register_iv_agree
                }.lparams(dip(20), dip(20)){
                    leftMargin = dip(30)
                    alignParentLeft()
                    centerVertically()
                }

                owner.agree_tv = textView {
                    id = R.id.register_tv_title_agree
                    textColor = resources.getColor(R.color.color_gray_text)
                    gravity = Gravity.CENTER_VERTICAL
                    textSize = dip(5).toFloat()
                    text = "我已阅读并同意"
                }.lparams(wrapContent, matchParent){
                    leftMargin = dip(5)
                    rightOf(R.id.register_iv_agree)
                }
                // The protocol link sits right of the fixed text and shares its top and bottom, so
                // both strings line up on one baseline area inside the 50dip row.
                owner.protocol = textView {
                    id = R.id.register_tv_value_agree
                    textColor = resources.getColor(R.color.color_main)
                    gravity = Gravity.CENTER_VERTICAL
                    textSize = dip(5).toFloat()
                    text = "《掌上师傅入驻协议》"
                }.lparams(wrapContent, matchParent){
                    leftMargin = dip(5)
                    rightOf(R.id.register_tv_title_agree)
                    sameTop(R.id.register_tv_title_agree)
                    sameBottom(R.id.register_tv_title_agree)
                }


            }.lparams(matchParent, dip(50)){
                // The agreement row has no top margin, so it starts right under the password
                // field.
                below(inputPwd.inputEdit)
            }
            val registerBtn = ButtonView("注册")
            registerBtn.getButton(this)
                    .lparams(matchParent, dip(Constants.BUTTON_VIEW_HEIGHT)){
                        topMargin = dip(30)
                        below(R.id.register_rl_agree)
                        leftMargin = dip(20)
                        rightMargin = dip(20)
                    }
            // Giving the button the custom_btn id lets the login button below anchor to it; it is
            // also stored as owner.submitBtn for the register action.
            registerBtn.btn.id = R.id.custom_btn
            owner.submitBtn = registerBtn.btn

            // This button is centred under the register button at a fixed 180dip width and stored
            // for the activity's switch to the login screen.
            owner.loginBtn = button {
                id = R.id.register_btn_login
                textColor = resources.getColor(R.color.color_gray)
                backgroundColor = resources.getColor(R.color.color_translucent)
                textSize = dip(5).toFloat()
                gravity = Gravity.CENTER
                text = "已有账号，立即登录"
            }.lparams(dip(180), dip(40)){
                below(R.id.custom_btn)
                topMargin = dip(30)
                centerHorizontally()
            }
            // Unlike the stacked views above it, this button is anchored to the bottom of the
            // parent with a 30dip margin instead of being chained below a sibling.
            owner.learnMoreBtn = button {
                textColor = resources.getColor(R.color.color_gray)
                backgroundColor = resources.getColor(R.color.color_translucent)
                textSize = dip(5).toFloat()
                gravity = Gravity.CENTER
                text = "了解更多，点击这里！"
            }.lparams(matchParent, dip(40)){
                alignParentBottom()
                bottomMargin = dip(30)
            }
        }
    }.view

}
