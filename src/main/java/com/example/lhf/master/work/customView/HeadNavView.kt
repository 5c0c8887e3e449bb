/*
 * Builds a navigation header bar with Anko inside the given ViewManager: a colored RelativeLayout
 * holding a left back area (arrow plus label), a centered title and an optional right icon. The
 * isLoginView flag sets the palette: a white background with dark content, or the main color with
 * white content. It also chooses which activity stack the back tap finishes. Child views are kept
 * in lateinit fields, so they can be read only after getHeaderView has run.
 */
package com.example.lhf.master.work.customView

import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.view.ViewManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.lhf.master.work.R
import com.example.lhf.master.work.appConfig.AppLoginManager
import com.example.lhf.master.work.appConfig.AppManager
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * A rightImage1 of 0 means no right icon is built. Any other value is used as a drawable resource
 * id.
 */
class HeadNavView(var titleStr: String = "", var isLoginView: Boolean = false, var leftTitle: String = "返回", var rightImage1: Int = 0) {
    lateinit var navRelativeLayout: RelativeLayout
    lateinit var navLeftBackImage: ImageView
    lateinit var navTitle: TextView
    /**
     * Assigned only when rightImage1 is nonzero. Otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navRightImage1: ImageView
    lateinit var navLeftRelativeLayout: RelativeLayout
    lateinit var navLeftBackTitle: TextView

    @RequiresApi(Build.VERSION_CODES.M)
    fun getHeaderView(viewManager: ViewManager): RelativeLayout {
        // The Anko relativeLayout call adds the new layout to viewManager and returns it. All the
        // fields below are assigned while this block runs.
        navRelativeLayout = viewManager.relativeLayout {
            id = R.id.nav_rl_head_view
            if (isLoginView) {
                backgroundColor = context.resources.getColor(R.color.color_white)
            } else {
                backgroundColor = context.resources.getColor(R.color.color_main)
            }

            // The back area is 100dp wide and full height, so a tap on either the arrow or the
            // label reaches the click handler.
            navLeftRelativeLayout = relativeLayout {
                id = R.id.nav_back_relativeLayout
                navLeftBackImage = imageView {

                    if (isLoginView) {
                        backgroundResource = R.mipmap.back_black
                    } else {
                        backgroundResource = R.mipmap.back_white
                    }
                    // This id must be set because the label below is placed with RIGHT_OF against
                    // it.
                    id = R.id.nav_iv_left_image
                }.lparams(dip(20), dip(20)) {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = dip(5)
                }
                navLeftBackTitle = textView {
                    if (isLoginView) {
                        textColor = context.resources.getColor(R.color.color_black)
                    } else {
                        textColor = context.resources.getColor(R.color.color_white)
                    }
                    textSize = dip(5).toFloat()
                    text = leftTitle
                    gravity = Gravity.CENTER
                }.lparams(wrapContent, matchParent) {
                    addRule(RelativeLayout.RIGHT_OF, R.id.nav_iv_left_image)

                }
            }.lparams(dip(100), matchParent) {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            // The current activity is looked up when the tap happens, not when the view is built.
            // isLoginView is also read at that moment, so changing it later switches the stack
            // used.
            navLeftRelativeLayout.onClick {
                // Close the current activity of the matching activity stack
                if (isLoginView) {
                    AppLoginManager().getAppManager().currentActivity().finish()
                } else {
                    AppManager().getAppManager().currentActivity().finish()
                }
            }
            navTitle = textView {

                textSize = dip(6).toFloat()
                text = titleStr
                gravity = Gravity.CENTER_VERTICAL

                if (isLoginView) {
                    textColor = Color.BLACK
                } else {
                    textColor = Color.WHITE
                }

                id = R.id.nav_tv_title
            }.lparams(wrapContent, matchParent) {
                // The title is centered on the whole bar, independent of the back area's width.
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            // Skipping this block leaves navRightImage1 unset, with no placeholder view in the
            // bar.
            if (rightImage1 != 0) {
                navRightImage1 = imageView { imageResource = rightImage1

                    id = R.id.nav_right_iv1
                }.lparams(dip(20), dip(20)) {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = dip(10)
                }

            }


        }

        // The root is both returned and kept in navRelativeLayout.
        return navRelativeLayout


    }
}
