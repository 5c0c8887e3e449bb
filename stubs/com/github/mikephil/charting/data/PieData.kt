// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet) {
    private var valuesDrawn = true

    /** Whether each slice shows its value. */
    fun setDrawValues(enabled: Boolean) {
        valuesDrawn = enabled
    }

    fun isDrawValuesEnabled(): Boolean = valuesDrawn
}
