package com.example.lhf.master.work.activity.mine

import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.example.lhf.master.work.R
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * Fills the photo-source dialog with two rows, "take photo" and "choose from album", plus a cancel
 * button.
 */
class ShowAlertViewBuilder(private  val activity: SkillSettingActivity): (AlertBuilder<*> ) -> Unit{
    override fun invoke(p1: AlertBuilder<*>) {
            p1.customView {
                relativeLayout {
                    val takePhoto = textView {
                        textSize = context.dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        // The album row's BELOW rule refers to this id, so the two must change
                        // together.
                        id = 100
                        leftPadding = context.dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            // Camera and storage permission must both pass; if either fails, the
                            // dialog stays open.
                            if(activity.checkCameraPermission()&&activity.checkREAD_EXTERNAL_STORAGEPermission())  {
                                activity.startTakePhone()
                                activity.alertView.hide()
                            }
                        }
                        text = "拍照"
                    }
                    takePhoto.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,context.dip(40)).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                    val selectAlbum = textView {
                        textSize = context.dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        leftPadding = context.dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            // Picking from the album only needs storage permission.
                            if(activity.checkREAD_EXTERNAL_STORAGEPermission()) {
                                activity.startImageChoose()
                                activity.alertView.hide()
                            }
                        }
                        text = "从相册中选择"
                    }
                    // placed below the "take photo" view (id 100)
                    selectAlbum.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,context.dip(40)).apply {
                        addRule(RelativeLayout.BELOW,100)
                    }
                }
            }
            // The handler is empty, so this button only closes the dialog.
            p1.negativeButton("取消"){

            }
    }
}
