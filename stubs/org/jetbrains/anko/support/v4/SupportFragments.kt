// Stand-in for Anko's support-v4 helpers (org.jetbrains.anko.support.v4): written from this app's calls; not the library's code.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))

fun Fragment.toast(message: CharSequence): Toast = requireActivity().toast(message)
