// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.highlight

/** A highlighted value: for a pie, x is the index of the slice. */
class Highlight(val x: Float, val dataSetIndex: Int)
