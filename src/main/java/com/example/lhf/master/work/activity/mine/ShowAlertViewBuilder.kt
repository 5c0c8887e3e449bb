package com.example.lhf.master.work.activity.mine

import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.widget.RelativeLayout
import com.example.lhf.master.work.R
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * What the photo-source dialog needs from its screen (SkillSettingActivity,
 * RealNameAuthenticationActivity); the two checks come from BaseActivity.
 */
interface PhotoSourceHost {
    val alertView: AlertDialog
    fun startTakePhoto()
    fun startImageChoose()
    fun checkCameraPermission(): Boolean
    fun checkREAD_EXTERNAL_STORAGEPermission(): Boolean
}

/**
 * Alert initializer for choosing a photo source; the activity supplies the permission checks and
 * the dialog it dismisses.
 */
class ShowAlertViewBuilder constructor(private val activity: PhotoSourceHost):
    (AlertBuilder<*>) -> Unit{
    override fun invoke(alert: AlertBuilder<*>) {
        alert.customView {
            relativeLayout {
                textView("拍照") {
                    textSize = dip(5).toFloat()
                    textColor = resources.getColor(R.color.color_black)
                    // Fixed id lets the album row below anchor itself with RelativeLayout.BELOW;
                    // keep both values in sync.
                    id = 100
                    leftPadding = dip(25)
                    gravity = Gravity.CENTER_VERTICAL
                    onClick {
                        //检查是否有拍照权限
                        // Camera and storage permission must both pass.
                        if (activity.checkCameraPermission() && activity.checkREAD_EXTERNAL_STORAGEPermission()){
                            activity.startTakePhoto()
                            // Dismissed only when the permission check passes, so a failed check
                            // leaves the chooser open.
                            activity.alertView.dismiss()
                        }
                    }
                }.lparams {
                    width = matchParent
                    height = dip(40)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)

                }
                textView("从相册中选择") {
                    textSize = dip(5).toFloat()
                    textColor = resources.getColor(R.color.color_black)
                    leftPadding = dip(25)
                    gravity = Gravity.CENTER_VERTICAL
                    onClick {
                        //检查是否有读取文件权限
                        if (activity.checkREAD_EXTERNAL_STORAGEPermission()){
                            activity.startImageChoose()
                            // Same rule: the dialog stays open unless the read permission check
                            // returns true.
                            activity.alertView.dismiss()
                        }
                    }
                }.lparams {
                    width = matchParent
                    height = dip(40)
                    addRule(RelativeLayout.BELOW,100)
                }
            }
        }

        // An empty handler is enough, since the dialog button dismisses it by default.
        alert.negativeButton("取消") {
        }
    }
}
