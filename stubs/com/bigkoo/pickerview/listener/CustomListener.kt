// Stand-in for Android-PickerView (com.bigkoo.pickerview): written from this app's calls; not the library's code.
package com.bigkoo.pickerview.listener

import android.view.View

/** Handed the picker's own layout once it is inflated, to wire its buttons. */
fun interface CustomListener {
    fun customLayout(v: View)
}
