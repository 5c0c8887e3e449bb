// Stand-in for KProgressHUD (com.kaopiz.kprogresshud): written from this app's calls; not the library's code.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small dark rounded box with a spinner and an optional label, shown as a dialog over the screen. */
class KProgressHUD(private val context: Context) {
    private var label: String? = null
    private var cancellable = false
    private var dialog: Dialog? = null

    fun setLabel(label: String?): KProgressHUD = apply { this.label = label }

    fun setCancellable(cancellable: Boolean): KProgressHUD = apply { this.cancellable = cancellable }

    fun show(): KProgressHUD {
        if (isShowing()) return this
        val density = context.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.argb(0xB0, 0, 0, 0))
                cornerRadius = 10 * density
            }
            addView(ProgressBar(context).apply { isIndeterminate = true })
            // The label is read only here, when the box is built. So setLabel on a HUD that is
            // already showing changes nothing on screen in this stub, unlike KProgressHUD, which
            // updates the label it is showing.
            val text = label
            if (!text.isNullOrEmpty()) addView(TextView(context).apply {
                this.text = text
                setTextColor(Color.WHITE)
                setPadding(0, pad / 2, 0, 0)
            })
        }
        val d = Dialog(context)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(box)
        d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        d.setCancelable(cancellable)
        d.show()
        dialog = d
        return this
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        if (isShowing()) dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
