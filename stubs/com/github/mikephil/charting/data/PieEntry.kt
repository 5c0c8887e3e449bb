// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.data

/** One slice: its size and its label. */
class PieEntry(val value: Float, val label: String)
