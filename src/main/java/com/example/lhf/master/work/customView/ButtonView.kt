/*
 * Builds an Anko button from the constructor settings: the title, centered text, text color and
 * text size, on a rounded background. getButton must run before btn is read, because btn is
 * lateinit and only assigned there.
 */
package com.example.lhf.master.work.customView

import android.os.Build
import android.support.annotation.RequiresApi
import android.view.Gravity
import android.view.ViewManager
import android.widget.Button
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.utils.ImageUtils
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

/**
 * 自定义Button
 */

class ButtonView(var titleStr: String = "", var cornerRadius: Float = Constants.BUTTON_VIEW_HEIGHT * 2, var size: Int = 5, var textcolor: Int = R.color.color_white, var backgroundcolor: Int = R.color.color_main) {
    lateinit var btn: Button

    @RequiresApi(Build.VERSION_CODES.M)
    fun getButton(viewManager: ViewManager):Button{
        btn= viewManager.button(titleStr) {
            // textcolor and backgroundcolor hold color resource ids, not color values; this one is
            // resolved through the button's context.
            textColor = context.resources.getColor(textcolor)
            gravity = Gravity.CENTER
            textSize = context.dip(size).toFloat()
            // The background drawable comes from ImageUtils, built from the background color and
            // cornerRadius.
            background = ImageUtils().makeImageFillet(context, backgroundcolor, cornerRadius)
        }
        return btn
    }




}
