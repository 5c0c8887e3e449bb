/*
 * Builds the cash withdrawal screen in code with the Anko DSL and hands its interactive views back
 * to the owning CashWithdrawalActivity by assigning them to that activity's fields. createView
 * casts ui.owner to CashWithdrawalActivity and places a header bar at the top. Below the header is
 * a white content area. Inside it, a 45dp withdrawal bar is pinned to the bottom, and the space
 * above it holds a red remark bar and five labelled input rows. Placement relies on RelativeLayout
 * rules that point at the literal ids set here, so each row finds its place by naming the id of
 * the row before it. The activity's fields hold none of these views until the matching assignments
 * in createView have run.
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
import com.example.lhf.master.work.customView.HeadNavView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.button
import org.jetbrains.anko.textView
import org.jetbrains.anko.editText

/**
 * Lint makes callers of this class check for API level 23 (M) or higher.
 */
@RequiresApi(Build.VERSION_CODES.M)
class CashWithdrawalActivityUI : AnkoComponent<Any> {

    /**
     * Lint's ResourceType check is silenced because the views below get plain literal ints such as
     * 100, 210 and 2100 as ids instead of generated R.id values. These numbers must stay unique
     * among siblings, because the RIGHT_OF, BELOW and ABOVE rules look them up by value.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<Any>): View {
        // The cast is unchecked. It throws ClassCastException if the owner is anything other than
        // a CashWithdrawalActivity, even though the component's type parameter is Any.
        val activity = ui.owner as CashWithdrawalActivity
        return with(ui) {
            relativeLayout {
                // A root that is focusable and can take focus in touch mode lets the layout hold
                // focus itself, so the first EditText need not take it and raise the keyboard as
                // the screen opens.
                isFocusable = true
                isFocusableInTouchMode = true
                // Base background colour; the content area below paints white over it.
                backgroundColor = resources.getColor(R.color.color_base_bg)

                // The header's layout params are replaced here: full width, Constants.NAV_HEIGHT
                // converted from dp to pixels, and aligned to the parent's top.
                var headNavView = HeadNavView("提现").getHeaderView(this)
                headNavView.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(Constants.NAV_HEIGHT)).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }

                //内容区域
                relativeLayout {
                    backgroundColor = resources.getColor(R.color.color_white)

                    //底部提现栏
                    var linearLayoutTotal =
                        relativeLayout {
                            // Id 100 is what the form area's ABOVE rule points at, so the form
                            // stops where this bar begins; changing this id means changing that
                            // rule too.
                            id = 100
                            // A grey line across the top edge of the bar; the height 1 is raw
                            // pixels, not dp.
                            view { setBackgroundResource(R.color.color_grey_line) }.lparams(
                                matchParent,
                                1
                            ) { alignParentTop() }

                            //提现按钮
                            activity.submit = button {
                                // This button is kept in activity.submit. It is 100dp wide, fills
                                // the bar's height and sits at the bar's right edge.
                                text = "提现"
                                textColor = resources.getColor(R.color.color_white)
                                gravity = Gravity.CENTER
                                // textSize reads its value as sp, while dip(5) returns the pixel
                                // count for 5dp, so the size grows with density. At density 2 the
                                // text is 10sp, and at density 3 it is 15sp. Every text size in
                                // this layout is set the same way.
                                textSize = dip(5).toFloat()
                                backgroundColor = resources.getColor(R.color.color_main)
                            }.lparams(dip(100), matchParent) { alignParentRight(); }

                            //金额
                            activity.cashWithdrawalMoneyLab = textView {
                                // Shows ￥0 until the activity changes the label it keeps in
                                // cashWithdrawalMoneyLab.
                                text = "可提现金额：￥" + "0"
                                textSize = dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_black)
                                gravity = Gravity.CENTER
                            }.lparams(wrapContent, matchParent) {
                                // Anchored to the bar's left edge with a 10dp inset; its width
                                // follows the length of its text.
                                alignParentLeft()
                                leftMargin = dip(10)
                            }
                        }
                    // The bar's params are replaced after it is built: full width, 45dp high and
                    // aligned to the bottom of the content area, so it stays at the bottom
                    // whatever the form above holds.
                    linearLayoutTotal.layoutParams =
                        RelativeLayout.LayoutParams(matchParent, context.dip(45)).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }

                    // The form area, id 200, holds the remark bar and the five input rows, stacked
                    // in a fixed chain of BELOW rules.
                    relativeLayout {
                        id = 200
                        //备注
                        var remark = relativeLayout {
                                // Id 2100 is the head of the row chain, because the bank name row
                                // is placed BELOW it.
                                id = 2100
                                backgroundColor = resources.getColor(R.color.color_red)
                                // The activity keeps this label in remark. Its text starts
                                // empty, so the red bar shows no words until the activity sets
                                // them.
                                activity.remark = textView {
                                    text = ""
                                    textColor = resources.getColor(R.color.color_white)
                                    textSize = dip(5).toFloat()
                                    gravity = Gravity.CENTER
                                }.lparams(matchParent, matchParent)
                        }
                        // The remark bar is 45dp high and pinned to the top of the form area;
                        // every row below depends on it being first in the chain.
                        remark.layoutParams =
                            RelativeLayout.LayoutParams(
                                    matchParent,
                                    context.dip(45)
                                ).apply {
                                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                }

                        //银行名称
                        var bankNameLayout = relativeLayout {
                            id = 210
                            // The label gets id 211 so the EditText's RIGHT_OF rule can find it.
                            // Its width wraps the text, and it is inset 10dp from the row's left
                            // edge.
                            var textView = textView {
                                id = 211
                                text = "银行名称："
                                textColor = resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                gravity = Gravity.CENTER
                            }
                            textView.layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                                leftMargin = dip(10)
                            }

                            // Single-line free-text field with a transparent background, kept in
                            // activity.bankName. It spans from 10dp past the label's right edge to
                            // the row's right edge. While empty it shows the hint from
                            // R.string.input_cash_drawal_bank_name.
                            activity.bankName = editText {
                                hintResource = R.string.input_cash_drawal_bank_name
                                inputType = InputType.TYPE_CLASS_TEXT
                                backgroundResource = android.R.color.transparent
                                textSize = dip(5).toFloat()
                                setSingleLine()
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(matchParent, matchParent) {
                                addRule(RelativeLayout.RIGHT_OF, 211)
                                leftMargin = dip(10)
                            }

                            //分割线
                            view {
                                // A grey divider one pixel high along the row's bottom edge; each
                                // row draws its own.
                                setBackgroundResource(R.color.color_grey_line)
                            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                        }
                        // Each row is 45dp high and set BELOW the one before it by id: 210 under
                        // 2100, 220 under 210, 230 under 220, 240 under 230 and 250 under 240.
                        // Moving or removing a row means re-pointing the next row's BELOW id. A
                        // rule whose anchor id is not a sibling is ignored, and that row then
                        // stacks at the top.
                        bankNameLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(45)).apply {
                            addRule(RelativeLayout.BELOW, 2100)
                        }

                        //所属支行
                        var subBranchLayout = relativeLayout {
                            // Same pattern as the bank name row, with row id 220 and label id 221.
                            id = 220
                            var textView = textView {
                                id = 221
                                text = "所属支行："
                                textColor = resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                gravity = Gravity.CENTER
                            }
                            textView.layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                                leftMargin = dip(10)
                            }

                            // Kept in activity.subBranch, placed RIGHT_OF label 221.
                            activity.subBranch = editText {
                                hintResource = R.string.input_cash_drawal_bank_parent
                                inputType = InputType.TYPE_CLASS_TEXT
                                backgroundResource = android.R.color.transparent
                                textSize = dip(5).toFloat()
                                setSingleLine()
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(matchParent, matchParent) {
                                addRule(RelativeLayout.RIGHT_OF, 221)
                                leftMargin = dip(10)
                            }

                            //分割线
                            view {
                                setBackgroundResource(R.color.color_grey_line)
                            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                        }
                        subBranchLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(45)).apply {
                            addRule(RelativeLayout.BELOW, 210)
                        }

                        //开户人
                        var userNameLayout = relativeLayout {
                            // Same pattern, with row id 230 and label id 231.
                            id = 230
                            var textView = textView {
                                id = 231
                                text = "开户人名："
                                textColor = resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                gravity = Gravity.CENTER
                            }
                            textView.layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                                leftMargin = dip(10)
                            }

                            // Kept in activity.userName, placed RIGHT_OF label 231.
                            activity.userName = editText {
                                hintResource = R.string.input_cash_drawal_user_name
                                inputType = InputType.TYPE_CLASS_TEXT
                                backgroundResource = android.R.color.transparent
                                textSize = dip(5).toFloat()
                                setSingleLine()
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(matchParent, matchParent) {
                                addRule(RelativeLayout.RIGHT_OF, 231)
                                leftMargin = dip(10)
                            }

                            //分割线
                            view {
                                setBackgroundResource(R.color.color_grey_line)
                            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                        }
                        userNameLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(45)).apply {
                            addRule(RelativeLayout.BELOW, 220)
                        }

                        //银行卡号
                        var bankNumberLayout = relativeLayout {
                            // Same pattern, with row id 240 and label id 241.
                            id = 240
                            var textView = textView {
                                id = 241
                                text = "银行卡号："
                                textColor = resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                gravity = Gravity.CENTER
                            }
                            textView.layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                                leftMargin = dip(10)
                            }

                            activity.bankNumber = editText {
                                hintResource = R.string.input_cash_drawal_bank_number
                                // The card number field uses the plain text input type, so the
                                // keyboard offers letters as well as digits, and nothing in this
                                // layout limits it to digits.
                                inputType = InputType.TYPE_CLASS_TEXT
                                backgroundResource = android.R.color.transparent
                                textSize = dip(5).toFloat()
                                setSingleLine()
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(matchParent, matchParent) {
                                addRule(RelativeLayout.RIGHT_OF, 241)
                                leftMargin = dip(10)
                            }

                            //分割线
                            view {
                                setBackgroundResource(R.color.color_grey_line)
                            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                        }
                        bankNumberLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(45)).apply {
                            addRule(RelativeLayout.BELOW, 230)
                        }

                        //提现金额
                        var totalLayout = relativeLayout {
                            // Row id 250 with label id 251. This last row ends the chain, so
                            // together with the remark bar the stack is 6 × 45dp = 270dp tall from
                            // the top of the form area.
                            id = 250
                            var textView = textView {
                                id = 251
                                text = "提现金额："
                                textColor = resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                gravity = Gravity.CENTER
                            }
                            textView.layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                                leftMargin = dip(10)
                            }

                            // Kept in activity.cashWithdrawalTotal; the activity receives the
                            // amount from this field as text.
                            activity.cashWithdrawalTotal = editText {
                                hintResource = R.string.input_cash_drawal_money
                                // Number class with the decimal flag: the keyboard allows digits
                                // and a decimal point, so 12.50 can be typed. Without
                                // TYPE_NUMBER_FLAG_SIGNED there is no minus sign.
                                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                backgroundResource = android.R.color.transparent
                                textSize = dip(5).toFloat()
                                setSingleLine()
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(matchParent, matchParent) {
                                addRule(RelativeLayout.RIGHT_OF, 251)
                                leftMargin = dip(10)
                            }

                            //分割线
                            view {
                                setBackgroundResource(R.color.color_grey_line)
                            }.layoutParams = RelativeLayout.LayoutParams(matchParent, 1).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            }
                        }
                        totalLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(45)).apply {
                            addRule(RelativeLayout.BELOW, 240)
                        }
                    }.lparams(matchParent, matchParent) {
                        // With ALIGN_PARENT_TOP and ABOVE 100 together, the form area spans from
                        // the top of the content area to the top edge of the withdrawal bar, so
                        // the bar is never covered by the form.
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        addRule(RelativeLayout.ABOVE, 100)
                    }
                }.lparams(matchParent, matchParent) {
                    // The content area sits below the view with id R.id.nav_rl_head_view. The
                    // header built by HeadNavView must carry that id, or the rule has no anchor
                    // and the content starts at the top, overlapping the header.
                    addRule(RelativeLayout.BELOW, R.id.nav_rl_head_view)
                }

            }
        }
    }
}
