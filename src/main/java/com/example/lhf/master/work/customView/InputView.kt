/*
 * Builds an input row with Anko inside a given ViewManager: an optional left image, an EditText, a
 * right frame stacking three status icons, and a bottom line. getInputEdit must run before
 * anything else, because it assigns the lateinit views that showInputCheckIcon and inputText read.
 * Focus, text and delete events feed into showInputCheckIcon, which makes at most one icon
 * visible. When the field gains focus, the delete icon shows. When it loses focus, empty text
 * shows no icon, and other text shows the right or wrong icon as editVerifyCondition decides.
 */
package com.example.lhf.master.work.customView

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.example.lhf.master.work.R
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * hintResourceInt and editVerifyCondition have no defaults, so callers must pass them. A
 * headImageResource of 0 means no left image is built.
 */
class InputView(
        var imageSizeDip:Int = 25,//共用输入框样式（输入框 的核对图标的大小尺寸）
        var headImageResource:Int = 0,// 共用输入框样式（输入框左边的标题图片的资源id）
        var rightCheckImageResource:Int = R.mipmap.right_check,//共用输入框样式（输入正确的图标id）
        var wrongCheckImageResource:Int = R.mipmap.wrong_check,//共用输入框样式（输入错误的图标id）
        var deleteImageResource:Int = R.mipmap.delete,//共用输入框样式（删除图标id）
        var textSizeSp:Float = 16f,// 输入框字体大小，按需改变
        var inputTypeEdit:Int = InputType.TYPE_CLASS_TEXT,// 输入框字体的类型，按需改变
        var hintResourceInt:Int,//共用输入框样式（输入框默认提示字符串的资源id）
        var editVerifyCondition: (String) -> Boolean) { //共用输入框样式（输入框输入验证条件函数）

    /**
     * All of these are assigned only inside getInputEdit. Reading one earlier throws Kotlin's
     * UninitializedPropertyAccessException.
     */
    lateinit var inputEdit: RelativeLayout
    lateinit var bottomLine: View
    /**
     * Stays unassigned when headImageResource is 0.
     */
    lateinit var headImage: ImageView
    lateinit var rightFrameLayout: FrameLayout
    lateinit var rightCheck: ImageView
    lateinit var wrongCheck: ImageView
    lateinit var delete: ImageView
    lateinit var edit: EditText
    /**
     * Read live from the EditText, so it reflects the current text.
     */
    val inputText: String get() = edit.text.toString()

        /**
         * Every flag defaults to false, so one named argument shows that icon and hides the other
         * two, and no arguments hides all three. INVISIBLE keeps each icon's space, so the right
         * frame does not change size.
         */
        fun showInputCheckIcon(
            isShowRightCheck: Boolean = false,
            isShowWrongCheck: Boolean = false,
            isShowDelete: Boolean = false) {
            rightCheck.visibility = if (isShowRightCheck) View.VISIBLE else View.INVISIBLE
            wrongCheck.visibility = if (isShowWrongCheck) View.VISIBLE else View.INVISIBLE
            delete.visibility = if (isShowDelete) View.VISIBLE else View.INVISIBLE
        }

    /**
     * Adds the row to viewManager and also returns it.
     */
    fun getInputEdit(viewManager: ViewManager): RelativeLayout {
        with(viewManager) {
        inputEdit = relativeLayout() {

            if (headImageResource != 0) {
                headImage = imageView {
                    imageResource = headImageResource
                }.lparams( dip(imageSizeDip), dip(imageSizeDip)) {
                    gravity = Gravity.CENTER_VERTICAL
                    centerVertically()
                    alignParentLeft()
                    leftMargin = dip(10)
                    rightMargin = dip(10)
                }
                // rightOf(headImage) below places the EditText by this id.
                headImage.id = R.id.invi_iv_left_image
            }

        //右边的套格信息（核对提示图标）
        rightFrameLayout = frameLayout() {
                    // All three icons sit at the same spot in the frame, which is why only one is
                    // shown at a time.
                    rightCheck = imageView(){
                        visibility = View.INVISIBLE
                        imageResource = rightCheckImageResource
                    }.lparams(dip(imageSizeDip), dip(imageSizeDip))
                    wrongCheck = imageView() {
                        visibility = View.INVISIBLE
                        imageResource = wrongCheckImageResource
                    }.lparams(dip(imageSizeDip), dip(imageSizeDip))
                    delete =  imageView() {
                        visibility = View.INVISIBLE
                        onClick {
                            // Clearing the text fires the TextWatcher below, which shows the
                            // delete icon again.
                            edit.setText("")
                        }
                        imageResource = deleteImageResource
                    }.lparams(dip(imageSizeDip), dip(imageSizeDip))
                    // leftOf(rightFrameLayout) places the EditText by this id.
                    id = R.id.invi_fl_rightFrameLayout
        }.lparams(wrapContent, wrapContent) {
            gravity = Gravity.CENTER_VERTICAL
            alignParentRight()
            centerVertically()
            leftMargin = dip(10)
            rightMargin = dip(10)
        }

        //中间的输入框
        edit = editText() {
            textSize = textSizeSp
            inputType = inputTypeEdit
            backgroundResource = android.R.color.transparent
            hintResource = hintResourceInt

            gravity = Gravity.CENTER_VERTICAL

            // Only the plain text class is forced to one line. Other types, such as a number
            // class, keep the EditText default.
            if (inputTypeEdit == InputType.TYPE_CLASS_TEXT)
                singleLine = true
        }.lparams(wrapContent, matchParent) {
            // The EditText sits left of the icon frame and, when the image exists, right of it.
            leftOf(rightFrameLayout)
            // 没有左边图片时不存在可参照的视图
            if (headImageResource != 0)
                rightOf(headImage)
        }

        edit.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                showInputCheckIcon(isShowDelete = true)
            else {
                // For example, if the text is "", leaving the field hides all icons.
                if (edit.text.length == 0)
                    showInputCheckIcon()
                else {
                    // For example, if the check returns false for "abc", leaving the field shows
                    // only the wrong icon.
                    if (editVerifyCondition(edit.text.toString()))
                        showInputCheckIcon(isShowRightCheck = true)
                    else
                        showInputCheckIcon(isShowWrongCheck = true)
                }
            }
        }
        edit.addTextChangedListener( object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Runs before every change, including the delete icon's setText(""). Any edit
                // therefore replaces a right or wrong icon with the delete icon.
                showInputCheckIcon(isShowDelete = true)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        //底部的线条
        bottomLine = view() {
            // The height is 1 raw pixel, not dip, so the line is thinner on denser screens.
            backgroundResource = R.color.color_grey_line
        }.lparams(matchParent, 1) {
            alignParentBottom()
        }
        }
        }

        //添加输入框样式
        return inputEdit
    }
}
