// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.data

import android.graphics.Color

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    /** Gap between slices, in dp (0 to 20). */
    var sliceSpace: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 20f)
        }
    /** How far a highlighted slice moves out, in dp. */
    var selectionShift: Float = 12f
    private var colorList: List<Int> = listOf(Color.rgb(140, 234, 255))

    /** Slice colours in entry order, repeated when there are fewer colours than slices. */
    fun setColors(colors: List<Int>) {
        if (colors.isNotEmpty()) colorList = ArrayList(colors)
    }

    fun getColor(index: Int): Int = colorList[index % colorList.size]
}
