/*
 * Builds the order detail screen in code with Anko builders and stores each view the activity
 * later fills or toggles into one of its fields, so those fields are only usable once createView
 * has run. The root is a relative layout holding a fixed header and, below it, a scroll view with
 * one padded column of sections. Each section stacks white rows on a translucent background. The
 * four private helpers append the repeated row shapes (section title, photo row, key–value row,
 * note block) into whatever column calls them and return the views the caller must keep.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.customView.ButtonView
import com.example.lhf.master.work.customView.HeadNavView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * 订单详情页面UI类
 *
 * Builds the order detail screen and hands every view OrderDetailActivity declares to it.
 * OrderDetailRefreshCallback decides from the order status what shows, so the parts it only ever
 * shows (chat icon, address arrow) and the bottom bar start hidden; the warranty sheet starts shown.
 */
@RequiresApi(Build.VERSION_CODES.M)
class OrderDetailActivityUI : AnkoComponent<OrderDetailActivity> {

    /**
     * Returns the root relative layout built inside ui; every owner field assigned below is set as
     * a side effect of building this tree.
     */
    @SuppressLint("ResourceType")
    override fun createView(ui: AnkoContext<OrderDetailActivity>): View {
        // A local holds the activity so that every nested builder block, whatever its own
        // receiver, assigns the activity's fields through one name.
        val owner = ui.owner
        return ui.apply {
            relativeLayout {
                backgroundColor = resources.getColor(R.color.color_base_bg)

                // The scroll view at the end places itself below the view with id
                // nav_rl_head_view; this header is the only other child of the root layout. The
                // height is 48dp from Constants.NAV_HEIGHT.
                HeadNavView("订单详情").getHeaderView(this).lparams(width = matchParent, height = dip(Constants.NAV_HEIGHT)) {
                    alignParentTop()
                }

                // A ScrollView may hold only one direct child, so all sections live in the single
                // vertical column below.
                scrollView {
                    backgroundColor = resources.getColor(R.color.color_base_bg)

                    // The sections stack top to bottom; a GONE section takes no space.
                    verticalLayout {
                        // The 10dp side padding insets every section from both screen edges;
                        // photo-slot and row widths below are measured inside it.
                        leftPadding = dip(10)
                        rightPadding = dip(10)

                        // Order info: number, tags, service, phone, address, booking time.
                        verticalLayout {
                            // White rows placed on this translucent background with a 1dp top
                            // margin leave a 1dp strip of it showing, which acts as the divider
                            // line between rows; the same pattern recurs in every section.
                            backgroundColor = resources.getColor(R.color.color_translucent)

                            owner.orderNumLab = textView {
                                // textSize takes sp, but dip(6) is already in pixels, so the size
                                // scales with density twice: at density 3, dip(6) is 18, set as
                                // 18sp, which draws about 54px. The dip(5) sizes below behave the
                                // same way.
                                textSize = dip(6).toFloat()
                                textColor = resources.getColor(R.color.color_gray_text)
                                backgroundColor = resources.getColor(R.color.color_white)
                                gravity = Gravity.CENTER_VERTICAL
                                leftPadding = dip(10)
                                text = "订单编号："
                            }.lparams(width = matchParent, height = dip(60))

                            // Tags are added in code with absolute left margins (70 px high, 10 px
                            // from the top), so the bottom padding keeps them off the next row.
                            owner.tagBgView = relativeLayout {
                                backgroundColor = resources.getColor(R.color.color_white)
                                // 10 is raw pixels, unlike the dip() values around it, matching
                                // the pixel offsets the tags use.
                                bottomPadding = 10
                            }.lparams(width = matchParent, height = wrapContent) {
                                topMargin = dip(1)
                            }

                            linearLayout {
                                backgroundColor = resources.getColor(R.color.color_white)
                                gravity = Gravity.CENTER_VERTICAL
                                // The icon is set as a background, so it is stretched to fill the
                                // 20×20dp box instead of being fitted by the ImageView's
                                // scaleType; the same holds for every icon in this class.
                                imageView {
                                    backgroundResource = R.drawable.question
                                }.lparams(width = dip(20), height = dip(20)) {
                                    leftMargin = dip(10)
                                }
                                owner.serverProjectLab = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = resources.getColor(R.color.color_gray_text)
                                    text = "维修项目："
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    leftMargin = dip(10)
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                topMargin = dip(1)
                            }

                            linearLayout {
                                backgroundColor = resources.getColor(R.color.color_white)
                                gravity = Gravity.CENTER_VERTICAL
                                imageView {
                                    backgroundResource = R.drawable.phone
                                }.lparams(width = dip(20), height = dip(20)) {
                                    leftMargin = dip(10)
                                }
                                // Starts without text; only the label views above carry an initial
                                // caption.
                                owner.phoneNumber = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = resources.getColor(R.color.color_gray_text)
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    leftMargin = dip(10)
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                topMargin = dip(1)
                            }

                            // Becomes clickable (map choice) only for orders waiting for service.
                            owner.addressBtn = relativeLayout {
                                backgroundColor = resources.getColor(R.color.color_white)
                                // Setting an OnClickListener on a view turns clickable back on, so
                                // enabling the map choice later does not need to reset this flag.
                                isClickable = false
                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    imageView {
                                        backgroundResource = R.drawable.location
                                    }.lparams(width = dip(15), height = dip(23)) {
                                        leftMargin = dip(10)
                                    }
                                    // Width 0 with weight 1 gives the address all space left
                                    // between the icon and the arrow, so a long address wraps
                                    // rather than pushing the arrow off screen.
                                    owner.addressLab = textView {
                                        textSize = dip(5).toFloat()
                                        textColor = resources.getColor(R.color.color_gray_text)
                                    }.lparams(width = 0, height = wrapContent) {
                                        weight = 1f
                                        leftMargin = dip(10)
                                        rightMargin = dip(10)
                                    }
                                    // While GONE, the arrow and its right margin take no space, so
                                    // the address then runs up to its own 10dp right margin.
                                    owner.addressRightArrow = imageView {
                                        visibility = View.GONE
                                        backgroundResource = R.drawable.right_arrow
                                    }.lparams(width = dip(7), height = dip(15)) {
                                        rightMargin = dip(10)
                                    }
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = matchParent, height = dip(60)) {
                                topMargin = dip(1)
                            }

                            linearLayout {
                                backgroundColor = resources.getColor(R.color.color_white)
                                gravity = Gravity.CENTER_VERTICAL
                                imageView {
                                    backgroundResource = R.drawable.booking
                                }.lparams(width = dip(20), height = dip(20)) {
                                    leftMargin = dip(10)
                                }
                                textView {
                                    textSize = dip(5).toFloat()
                                    textColor = resources.getColor(R.color.color_gray_text)
                                    text = "预约上门时间"
                                }.lparams(width = wrapContent, height = wrapContent) {
                                    leftMargin = dip(10)
                                }
                                // Weight 1 makes the booking time fill the middle, which keeps the
                                // chat icon pinned to the right edge of the row.
                                owner.bookingTimeLab = textView {
                                    textSize = dip(5).toFloat()
                                    textColor = resources.getColor(R.color.color_main)
                                }.lparams(width = 0, height = wrapContent) {
                                    weight = 1f
                                    leftMargin = dip(10)
                                }
                                owner.chatImageView = imageView {
                                    visibility = View.GONE
                                    backgroundResource = R.drawable.chat
                                }.lparams(width = dip(30), height = dip(30)) {
                                    rightMargin = dip(10)
                                }
                            }.lparams(width = matchParent, height = dip(60)) {
                                topMargin = dip(1)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        // Two photo rows give six slots, filled row by row: the first row holds
                        // pictures one to three from left to right, the second holds four to six.
                        owner.order_detail_rl_user_photo = relativeLayout {
                            visibility = View.GONE
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                // verticalLayout's receiver is a _LinearLayout, which is why the
                                // helpers are extensions on that type; each appends at the point
                                // of call, so call order is screen order.
                                sectionHeader(R.drawable.picture, "客户报障图片")
                                val rowOne = photoRow()
                                owner.userPicOne = rowOne[0]
                                owner.userPicTwo = rowOne[1]
                                owner.userPicThree = rowOne[2]
                                val rowTwo = photoRow()
                                owner.userPicFour = rowTwo[0]
                                owner.userPicFive = rowTwo[1]
                                owner.userPicSix = rowTwo[2]
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        // The description section sets no visibility, so it is the one section
                        // after the order info that is always shown.
                        verticalLayout {
                            backgroundColor = resources.getColor(R.color.color_translucent)
                            sectionHeader(R.drawable.fail, "客户描述")
                            owner.userDescription = textView {
                                textColor = resources.getColor(R.color.color_black)
                                textSize = dip(5).toFloat()
                                backgroundColor = resources.getColor(R.color.color_white)
                                leftPadding = dip(10)
                                rightPadding = dip(10)
                                topPadding = dip(10)
                                bottomPadding = dip(10)
                            }.lparams(width = matchParent, height = wrapContent) {
                                topMargin = dip(1)
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        // This section and the next two share one shape: a title row and a single
                        // row of three slots, all hidden at first.
                        owner.order_detail_rl_old_pic = relativeLayout {
                            visibility = View.GONE
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                sectionHeader(R.drawable.picture, "旧零件图片")
                                val row = photoRow()
                                owner.picOldOne = row[0]
                                owner.picOldTwo = row[1]
                                owner.picOldThree = row[2]
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        owner.order_detail_rl_new_pic = relativeLayout {
                            visibility = View.GONE
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                sectionHeader(R.drawable.picture, "新零件图片")
                                val row = photoRow()
                                owner.picNewOne = row[0]
                                owner.picNewTwo = row[1]
                                owner.picNewThree = row[2]
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        owner.order_detail_rl_whole_pic = relativeLayout {
                            visibility = View.GONE
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                sectionHeader(R.drawable.picture, "故障设备维修后的整体图片")
                                val row = photoRow()
                                owner.picRepairOne = row[0]
                                owner.picRepairTwo = row[1]
                                owner.picRepairThree = row[2]
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        // The "保修单" title has no white background and a larger 30dp gap, so it
                        // sits on the base background above the warranty sheet.
                        owner.baoxiuTipView = relativeLayout {
                            textView {
                                text = "保修单"
                                textSize = dip(5).toFloat()
                                textColor = resources.getColor(R.color.color_black)
                                gravity = Gravity.CENTER
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(30)
                        }

                        // The warranty sheet: job and order number, the part list, dates, total, remark.
                        owner.repairBgView = relativeLayout {
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                verticalLayout {
                                    backgroundColor = resources.getColor(R.color.color_white)
                                    // The 13dp top and bottom padding frame the two label lines
                                    // inside one white block instead of separate rows.
                                    topPadding = dip(13)
                                    bottomPadding = dip(13)
                                    owner.gongHaoLab = textView {
                                        text = "工号："
                                        textSize = dip(5).toFloat()
                                        textColor = resources.getColor(R.color.color_black)
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        leftMargin = dip(10)
                                    }
                                    owner.danHaoLab = textView {
                                        text = "单号："
                                        textSize = dip(5).toFloat()
                                        textColor = resources.getColor(R.color.color_black)
                                    }.lparams(width = wrapContent, height = wrapContent) {
                                        leftMargin = dip(10)
                                        topMargin = dip(4)
                                    }
                                }.lparams(width = matchParent, height = wrapContent)

                                // Part blocks are added in code with absolute top margins.
                                owner.deviceBgView = relativeLayout {
                                    // With wrapContent height, the relative layout grows to fit
                                    // its lowest child, so part blocks placed by top margin extend
                                    // the sheet as they are added.
                                    backgroundColor = resources.getColor(R.color.color_white)
                                }.lparams(width = matchParent, height = wrapContent)

                                // valueRow returns only the value text view, so these four fields
                                // hold text views, not whole rows; a listener on
                                // chooseServerOverTimeBtn covers only the value area to the right
                                // of the 100dp key.
                                owner.chooseServerOverTimeBtn = valueRow("服务完毕时间")
                                owner.chooseRepairTimeBtn = valueRow("保修截止时间")
                                owner.repairTotal = valueRow("总维修费用")
                                owner.remark = valueRow("备注")
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        owner.shenSuBgView = relativeLayout {
                            visibility = View.GONE
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                sectionHeader(R.drawable.picture, "客户申诉")
                                val row = photoRow()
                                owner.shenSuOne = row[0]
                                owner.shenSuTwo = row[1]
                                owner.shenSuThree = row[2]
                                // noteText appends in call order, so the reason block sits above
                                // the result block, below the photo row.
                                owner.shenSuReasonLab = noteText()
                                owner.shenSuResLab = noteText()
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        owner.baoXiuBgView = relativeLayout {
                            visibility = View.GONE
                            verticalLayout {
                                backgroundColor = resources.getColor(R.color.color_translucent)
                                sectionHeader(R.drawable.picture, "客户保修")
                                val row = photoRow()
                                owner.baoXiuOne = row[0]
                                owner.baoXiuTwo = row[1]
                                owner.baoXiuThree = row[2]
                                owner.baoXiuReasonLab = noteText()
                                owner.baoXiuResLab = noteText()
                            }.lparams(width = matchParent, height = wrapContent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dip(10)
                        }

                        // Bottom bar: the take-order bar (to take) or the success / failure
                        // buttons (to serve); the reply shows one of them.
                        owner.bottomBgView = relativeLayout {
                            // Both children below fill this 45dp bar and overlap in the relative
                            // layout, so the bar shows whichever of them is made visible.
                            visibility = View.GONE

                            owner.takeOrderBgView = relativeLayout {
                                visibility = View.GONE
                                owner.takeOrderBtn = ButtonView("立即接单").getButton(this).lparams(width = matchParent, height = matchParent)
                            }.lparams(width = matchParent, height = matchParent)

                            owner.waitServerBgView = relativeLayout {
                                visibility = View.GONE
                                linearLayout {
                                    orientation = LinearLayout.HORIZONTAL
                                    // Equal weights split the width in half; the 5dp inner margins
                                    // on each side leave a 10dp gap between the two buttons.
                                    owner.serverFailBtn = ButtonView("服务失败").getButton(this).lparams(width = 0, height = matchParent) {
                                        weight = 1f
                                        rightMargin = dip(5)
                                    }
                                    owner.serverSuccessBtn = ButtonView("服务成功").getButton(this).lparams(width = 0, height = matchParent) {
                                        weight = 1f
                                        leftMargin = dip(5)
                                    }
                                }.lparams(width = matchParent, height = matchParent)
                            }.lparams(width = matchParent, height = matchParent)
                        }.lparams(width = matchParent, height = dip(Constants.BUTTON_VIEW_HEIGHT)) {
                            // The 20dp margins above and below keep the bar clear of the last
                            // section and of the scroll view's end.
                            topMargin = dip(20)
                            bottomMargin = dip(20)
                        }
                    }.lparams(width = matchParent, height = wrapContent)
                }.lparams(width = matchParent, height = wrapContent) {
                    below(R.id.nav_rl_head_view)
                }
            }
        }.view
    }

    /** A white 60dp section title row: icon, then grey text. */
    private fun _LinearLayout.sectionHeader(icon: Int, title: String) {
        // The row is appended to the calling column at the moment of the call; nothing is returned
        // because callers never change a title afterwards.
        linearLayout {
            backgroundColor = resources.getColor(R.color.color_white)
            gravity = Gravity.CENTER_VERTICAL
            imageView {
                backgroundResource = icon
            }.lparams(width = dip(24), height = dip(20)) {
                leftMargin = dip(10)
            }
            textView(title) {
                textSize = dip(5).toFloat()
                textColor = resources.getColor(R.color.color_gray_text)
            }.lparams(width = wrapContent, height = wrapContent) {
                leftMargin = dip(10)
            }
        }.lparams(width = matchParent, height = dip(60))
    }

    /** A white 120dp row of three equal photo slots; returns the three image views. */
    private fun _LinearLayout.photoRow(): List<ImageView> {
        // Slots are added in loop order, so index 0 is the leftmost image view and index 2 the
        // rightmost.
        val slots = ArrayList<ImageView>()
        linearLayout {
            backgroundColor = resources.getColor(R.color.color_white)
            orientation = LinearLayout.HORIZONTAL
            for (i in 0 until 3) {
                relativeLayout {
                    // Each cell has width 0, weight 1 and a 10dp margin on every side. On a
                    // 360dp-wide screen the row is 340dp inside the column padding, so each cell
                    // is (340 − 60) / 3 ≈ 93.3dp wide and 120 − 20 = 100dp tall; the image view
                    // fills that cell.
                    slots.add(imageView().lparams(width = matchParent, height = matchParent))
                }.lparams(width = 0, height = matchParent) {
                    weight = 1f
                    margin = dip(10)
                }
            }
        }.lparams(width = matchParent, height = dip(120)) {
            topMargin = dip(1)
        }
        return slots
    }

    /** A white 50dp row with a fixed key on the left; returns the value text view. */
    private fun _LinearLayout.valueRow(key: String): TextView {
        // The linearLayout block runs at once, before the return, so value is always assigned by
        // the time it is returned.
        lateinit var value: TextView
        linearLayout {
            backgroundColor = resources.getColor(R.color.color_white)
            gravity = Gravity.CENTER_VERTICAL
            textView(key) {
                textColor = resources.getColor(R.color.color_black)
                textSize = dip(5).toFloat()
                leftPadding = dip(10)
            }.lparams(width = dip(100), height = wrapContent)
            value = textView {
                textColor = resources.getColor(R.color.color_black)
                textSize = dip(5).toFloat()
            }.lparams(width = 0, height = wrapContent) {
                weight = 1f
                leftMargin = dip(10)
                rightMargin = dip(10)
            }
        }.lparams(width = matchParent, height = dip(50)) {
            topMargin = dip(1)
        }
        return value
    }

    /** A white multi-line text block (reason or result line of a claim). */
    private fun _LinearLayout.noteText(): TextView {
        // lparams returns the view it is applied to, so the configured text view can be returned
        // directly.
        return textView {
            textColor = resources.getColor(R.color.color_black)
            textSize = dip(5).toFloat()
            backgroundColor = resources.getColor(R.color.color_white)
            leftPadding = dip(10)
            rightPadding = dip(10)
            topPadding = dip(10)
            bottomPadding = dip(10)
        }.lparams(width = matchParent, height = wrapContent) {
            topMargin = dip(1)
        }
    }
}
