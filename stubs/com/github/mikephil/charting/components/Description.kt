// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.components

/** The chart's description; this stand-in has no text to show, so it only records whether it is on. */
class Description {
    var isEnabled: Boolean = true
}
