/*
 * Builds the body of a dialog for ServerSuccessActivity that offers two picture sources, taking a
 * photo or choosing an existing image, stacked in a RelativeLayout above a cancel button. The
 * class is a function over an Anko AlertBuilder, so it can be passed wherever a builder block is
 * expected. Each row first calls the activity's permission checks and, only if they pass, starts
 * its action and then dismisses the activity's alertView.
 */
package com.example.lhf.master.work.activity.ServerOrder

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

class AlertViewBuilder(private val activity: ServerSuccessActivity) : (AlertBuilder<out AlertDialog>) -> Unit{
    override fun invoke(builder: AlertBuilder<out AlertDialog>) {
        builder.customView {
            relativeLayout {
                textView {
                    textSize = dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        // The fixed id 100 is what the second row's BELOW rule points at, so
                        // changing it here means changing it there too.
                        id = 100
                        leftPadding = dip(25)
                        gravity = Gravity.CENTER_VERTICAL
                        // Because of &&, the storage check runs only after the camera check
                        // returns true; if either returns false, the dialog stays open.
                        onClick {
                            // Taking a photo proceeds only when both the camera check and the
                            // storage check return true.
                            if (activity.checkCameraPermission() && activity.checkREAD_EXTERNAL_STORAGEPermission()) {
                                activity.startTakePhoto()
                                activity.alertView.dismiss()
                            }
                        }
                        text = "拍照"
                }.lparams(width = matchParent, height = dip(40)){
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
                textView {
                    textSize = dip(5).toFloat()
                    textColor = resources.getColor(R.color.color_black)
                    leftPadding = dip(25)
                    gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            if (activity.checkREAD_EXTERNAL_STORAGEPermission()) {
                                activity.startImageChoose()
                                activity.alertView.dismiss()
                            }
                        }
                    text = "从相册中选择"
                }.lparams(width = matchParent, height = dip(40)){
                    addRule(RelativeLayout.BELOW,100)
                }
            }
        }
        // The empty handler leaves closing to the dialog's standard button behaviour.
        builder.negativeButton("取消") {

        }
    }
}
