// Stand-in for Anko's appcompat-v7 dialogs (org.jetbrains.anko.appcompat.v7): written from this app's calls; not the library's code.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.support.v7.app.AlertDialog
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.DialogAlertBuilder

/** Factory for alert(Appcompat, ...): builds a support-library AlertDialog. */
val Appcompat: (Context) -> AlertBuilder<AlertDialog> = ::AppcompatAlertBuilder

class AppcompatAlertBuilder(ctx: Context) : DialogAlertBuilder<AlertDialog>(ctx) {
    override fun show(): AlertDialog {
        val b = AlertDialog.Builder(ctx)
        title?.let { b.setTitle(it) }
        message?.let { b.setMessage(it) }
        customView?.let { b.setView(it) }
        positive?.let { (text, f) -> b.setPositiveButton(text) { d, _ -> f(d) } }
        negative?.let { (text, f) -> b.setNegativeButton(text) { d, _ -> f(d) } }
        neutral?.let { (text, f) -> b.setNeutralButton(text) { d, _ -> f(d) } }
        return b.show()
    }
}
