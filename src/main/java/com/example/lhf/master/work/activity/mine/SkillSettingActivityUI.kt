/*
 * Builds the skill settings screen as an Anko view tree for SkillSettingActivity and hands the
 * root view back to it. The tree is a fixed header on top, with a scroll view beneath holding one
 * RelativeLayout whose sections stack through a chain of BELOW rules keyed on view ids. Many views
 * and empty containers are stored into the owner's properties while they are built, and that is
 * the only link between this layout and the activity's logic. createView must therefore run before
 * the activity touches any of those properties.
 */
package com.example.lhf.master.work.activity.mine

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.ButtonView
import com.example.lhf.master.work.customView.HeadNavView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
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
import org.jetbrains.anko.wrapContent

/**
 * Lint treats this component as usable only on API 23 and above, so any code that creates it must
 * be under the same guard.
 */
@RequiresApi(Build.VERSION_CODES.M)
class SkillSettingActivityUI :AnkoComponent<SkillSettingActivity>{
    /**
     * Everything is created inside one with(ui) block so that the first view built, the outer
     * relativeLayout, becomes ui.view and is what gets returned.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<SkillSettingActivity>): View {

        with(ui){

            // The root RelativeLayout holds exactly two children: the header pinned to the top and
            // the scroll view anchored beneath it.
            relativeLayout {

                backgroundColor = resources.getColor(R.color.color_base_bg)

                // The root can take focus in both key and touch modes, so initial focus may rest
                // on it instead of on a descendant.
                isFocusable = true

                isFocusableInTouchMode = true

                // The header comes from HeadNavView and gets a fixed height of
                // Constants.NAV_HEIGHT dp.
                HeadNavView("技能设置").getHeaderView(this).lparams(matchParent, dip(Constants.NAV_HEIGHT)){

                    addRule(RelativeLayout.ALIGN_PARENT_TOP)

                }

                // Only the scroll view scrolls, so the header stays fixed while the section stack
                // scrolls under it.
                scrollView {

                    // Each section below carries an id and a BELOW rule naming the section before
                    // it, giving this order: tip banner, chosen-skill title, chosen-skill
                    // container, repair-skill title, repair-skill container, detail title, detail
                    // container, address container, add-area bar, certificate caption, certificate
                    // images, auto-dispatch row, auto-dispatch hint, save button. If a section or
                    // its id is removed, any sibling pointing at that id loses its anchor and is
                    // laid out from the top.
                    relativeLayout{

                        /**
                         * add the tip label
                         */

                        owner.tipLabView = relativeLayout {

                            // Set so the chosen-skill title section can sit below this banner.
                            id = R.id.real_name_rl_top_view

                            owner.tipLab = textView {

                                backgroundColor = resources.getColor(R.color.color_yellow_light)

                                textColor = resources.getColor(R.color.color_red)

                                gravity = Gravity.CENTER

                                // Anko's textSize setter treats the value as sp, while dip(4)
                                // already returns pixels. On a density 3.0 screen, dip(4) is 12,
                                // which is applied as 12sp and ends up as 36px at font scale 1, so
                                // the text size grows with density twice.
                                textSize = dip(4).toFloat()

                            }.lparams(matchParent, matchParent)

                        }.lparams(matchParent, dip(50)){

                            addRule(RelativeLayout.ALIGN_PARENT_TOP)

                        }

                        /**
                         * 已选技能
                         */
                        relativeLayout {

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_choose_skill_tip

                            textView {

                                textColor = resources.getColor(R.color.color_black)

                                gravity = Gravity.CENTER_VERTICAL

                                textSize = dip(5).toFloat()

                                text = "已选技能"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)

                                leftPadding = dip(10)

                                topMargin = dip(10)

                            }

                            // Kept on the owner so the hint can be changed later. The limit of 30
                            // appears only as text here; nothing in this layout enforces it.
                            owner.max_skill_tip = textView {

                                textColor = resources.getColor(R.color.color_gray_text)

                                gravity = Gravity.CENTER_VERTICAL

                                textSize = dip(4).toFloat()

                                text = "请选择技能，最多30个"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                                rightPadding = dip(10)

                                topMargin = dip(10)

                            }

                        }.lparams(matchParent, wrapContent){

                            // Anchors on the 50dp banner above, with a further 10dp gap.
                            addRule(RelativeLayout.BELOW,R.id.real_name_rl_top_view)

                            topMargin = dip(10)

                        }

                        /**
                         * 已选技能的容器
                         */
                        owner.hasChooseSkillRelativeLayout = relativeLayout {

                            id = R.id.skill_setting_rl_choose_skill

                            // This container is created with no children. Until something is added
                            // through owner.hasChooseSkillRelativeLayout, it shows only as a white
                            // strip 10dp tall from its bottom padding.
                            bottomPadding = dip(10)

                            backgroundColor = resources.getColor(R.color.color_white)


                        }.lparams(matchParent, wrapContent){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_choose_skill_tip)

                        }

                        /**
                         * 选择维修技能提示
                         */
                        owner.repair_skill_tip = relativeLayout {

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_repair_skill_tip

                            textView {

                                textColor = resources.getColor(R.color.color_gray_text)

                                gravity = Gravity.CENTER_VERTICAL

                                textSize = dip(4).toFloat()

                                text = "请选择您的维修技能"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)

                                leftPadding = dip(10)

                                topMargin = dip(10)



                            }

                        }.lparams(matchParent, wrapContent){

                            // The repair-skill title follows the chosen-skill container, so its
                            // position moves as that container grows.
                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_choose_skill)

                            topMargin = dip(10)

                        }

                        /**
                         * 选择技能的容器
                         */
                        owner.skillRelativeLayout = relativeLayout {

                            // The repair-skill container also starts empty and is only 10dp of
                            // white padding until children are added via
                            // owner.skillRelativeLayout.
                            bottomPadding = dip(10)

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_repair_skill

                        }.lparams(matchParent, wrapContent){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_repair_skill_tip)

                        }

                        /**
                         * 技能详情描述区域
                         */
                        owner.skill_detail_tip = relativeLayout {

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_repair_skill_detail_tip

                            textView {

                                textColor = resources.getColor(R.color.color_gray_text)

                                gravity = Gravity.CENTER_VERTICAL

                                textSize = dip(4).toFloat()

                                // This detail title uses the same wording as the repair-skill
                                // title above.
                                text = "请选择您的维修技能"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)

                                leftPadding = dip(10)

                                topMargin = dip(10)



                            }

                        }.lparams(matchParent, wrapContent){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_repair_skill)

                        }

                        /**
                         * 该区域存放已选技能的描述内容
                         */
                        owner.skillDetailRelativeLayout = relativeLayout {

                            // The detail container starts empty in the same way and is exposed as
                            // owner.skillDetailRelativeLayout.
                            bottomPadding = dip(10)

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_repair_skill_detail

                        }.lparams(matchParent, wrapContent){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_repair_skill_detail_tip)

                        }

                        /**
                         * 该区域显示可以上门的地区
                         */
                        owner.addressRelativeLayout = relativeLayout {

                            // The address container has no background, padding or children here.
                            // When empty it has zero height, and only its 10dp top margin
                            // separates the detail area from the add-area bar.
                            id = R.id.skill_setting_rl_address_contain

                        }.lparams(matchParent, wrapContent){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_repair_skill_detail)

                            topMargin = dip(10)

                        }

                        /**  新增服务区域  */

                        owner.address_add = relativeLayout {
                            id = R.id.skill_setting_rl_address_add

                            backgroundColor = resources.getColor(R.color.color_white)

                            // Kept on the owner so a click handler can be attached to this centred
                            // button-like label.
                            owner.addNewAddress = textView {

                                leftPadding = dip(10)

                                rightPadding = dip(10)

                                textSize = dip(5).toFloat()

                                gravity = Gravity.CENTER

                                textColor = resources.getColor(R.color.color_white)

                                backgroundColor = resources.getColor(R.color.color_main)

                                text = "新增服务区域"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.CENTER_IN_PARENT)

                            }

                        }.lparams(matchParent, dip(50)){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_address_contain)

                        }

                        /**
                         * 其他职业技能文字
                         */
                        owner.professional_documents_tip = textView {

                            id = R.id.real_name_tv_professional_documents_tip

                            textColor = resources.getColor(R.color.color_gray_text)

                            gravity = Gravity.CENTER_VERTICAL

                            textSize = dip(4).toFloat()

                            text = "其他职业技能证件"


                        }.lparams(wrapContent, dip(50)){

                            leftMargin = dip(10)

                            // The caption anchors on the add-area bar, so the bar's id must stay
                            // in step with this rule.
                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_address_add)

                        }

                        /** 职业技能图片 */
                        owner.professional_documents = linearLayout{

                            backgroundColor = resources.getColor(R.color.color_white)

                            padding = dip(10)

                            // This id is the anchor for the auto-dispatch row below.
                            id = R.id.real_name_ll_professional_documents

                            /** 添加三张图片 */
                            relativeLayout {

                                // Each image starts with the add-picture drawable and is stored on
                                // the owner so its image can be replaced later. The three slots
                                // are built in the same way.
                                owner.otherSkillOne = imageView{

                                    imageResource = R.drawable.addpic

                                }.lparams(matchParent, matchParent)

                            }.lparams(wrapContent, wrapContent){

                                // All three slots get the same weight, and the ratio is all that
                                // matters when the LinearLayout shares out spare width. On a
                                // density 3.0 screen each weight is 3, which still gives each slot
                                // an equal third.
                                weight = dip(1).toFloat()

                                // The row is 130dp tall with 10dp padding, leaving 110dp. Each
                                // slot's 5dp margin on every side leaves about 100dp of height for
                                // its image.
                                margin = dip(5)

                            }

                            relativeLayout {

                                owner.otherSkillTwo = imageView{

                                    imageResource = R.drawable.addpic

                                }.lparams(matchParent, matchParent)

                            }.lparams(wrapContent, wrapContent){

                                weight = dip(1).toFloat()

                                margin = dip(5)

                            }

                            relativeLayout {

                                owner.otherSkillThree = imageView{

                                    imageResource = R.drawable.addpic

                                }.lparams(matchParent, matchParent)

                            }.lparams(wrapContent, wrapContent){

                                weight = dip(1).toFloat()

                                margin = dip(5)

                            }

                        }.lparams(matchParent, dip(130)){

                            // The image row sits under the certificate caption, which is where the
                            // chain resumes after the add-area bar.
                            addRule(RelativeLayout.BELOW, R.id.real_name_tv_professional_documents_tip)

                        }

                        /**
                         * 自动派单功能
                         */
                        relativeLayout {

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_send_order


                            textView {

                                textColor = resources.getColor(R.color.color_black)

                                gravity = Gravity.CENTER_VERTICAL

                                textSize = dip(4).toFloat()

                                text = "自动派单功能"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)

                                leftPadding = dip(10)

                            }

                            // The switch is created with no listener or initial state here, and
                            // the owner reads or sets it through autoTakeOrder.
                            owner.autoTakeOrder = switch {

                            }.lparams(wrapContent, wrapContent){

                                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                                rightMargin = dip(10)

                            }

                        }.lparams(matchParent, wrapContent){

                            topMargin = dip(10)

                            // The auto-dispatch row comes after the certificate images, with a
                            // 10dp gap.
                            addRule(RelativeLayout.BELOW, R.id.real_name_ll_professional_documents)

                        }

                        /**
                         * 开启后系统会自动分配附近订单给你
                         */
                        relativeLayout {

                            backgroundColor = resources.getColor(R.color.color_white)

                            id = R.id.skill_setting_rl_send_order_tip


                            textView {

                                textColor = resources.getColor(R.color.color_gray_text)

                                gravity = Gravity.CENTER_VERTICAL

                                // The hint uses dip(3), one step smaller than the other grey
                                // labels, and goes through the same double scaling described
                                // above.
                                textSize = dip(3).toFloat()

                                text = "开启后系统会自动分配附近订单给你"

                            }.lparams(wrapContent, dip(30)){

                                addRule(RelativeLayout.ALIGN_PARENT_LEFT)

                                leftPadding = dip(10)

                            }

                        }.lparams(matchParent, wrapContent){

                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_send_order)


                        }

                        /**
                         * 填写保存按钮
                         */
                        owner.submitBtn = ButtonView("保存", dip(5).toFloat()).getButton(this).lparams(matchParent, dip(Constants.BUTTON_VIEW_HEIGHT)){

                            // The save button gets 20dp margins on every side.
                            leftMargin = dip(20)

                            rightMargin = dip(20)

                            topMargin = dip(20)

                            bottomMargin = dip(20)

                            // Anchoring on the hint row makes the save button the last item in the
                            // chain. The scroll content wraps its height, so scroll range ends
                            // 20dp below the button.
                            addRule(RelativeLayout.BELOW, R.id.skill_setting_rl_send_order_tip)

                        }

                    }.lparams(matchParent, wrapContent){

                    }

                }.lparams(matchParent, wrapContent){

                    // This anchors the scroll view on the id nav_rl_head_view. If the header view
                    // does not carry that id, RelativeLayout ignores the rule and the scroll view
                    // starts at the top, under the header.
                    addRule(RelativeLayout.BELOW, R.id.nav_rl_head_view)

                }

            }
        }
        // The returned view is the root RelativeLayout built first inside with(ui), and the
        // activity uses it as its content.
        return ui.view
    }
}
