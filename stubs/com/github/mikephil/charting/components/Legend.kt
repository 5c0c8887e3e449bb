// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.components

/** The key under the chart: one form (a coloured mark) and label per slice. */
class Legend {
    enum class LegendForm { SQUARE, CIRCLE }

    var form: LegendForm = LegendForm.SQUARE
    /** Size of each form, in dp. */
    var formSize: Float = 8f
}
