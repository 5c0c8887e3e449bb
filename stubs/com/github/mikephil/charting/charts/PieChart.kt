// Stand-in for MPAndroidChart (com.github.mikephil.charting): written from this app's calls; not the library's code.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the data set's slices clockwise from the top, each sized by its share of the total,
 * with an optional hole and a translucent ring around it, and under the pie a legend with each
 * slice's colour and label. Highlighted slices are drawn moved out by the set's selectionShift.
 */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    val description = Description()
    val legend = Legend()
    private var pieData: PieData? = null
    private var holeRadiusPercent = 50f
    private var transparentCircleRadiusPercent = 55f
    private var drawEntryLabels = true
    private var highlighted: Array<Highlight>? = null
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }

    /** Radius of the hole in the middle, in percent of the pie's radius (0: no hole). */
    fun setHoleRadius(percent: Float) {
        holeRadiusPercent = percent
    }

    /** Radius of the translucent ring around the hole, in percent of the pie's radius. */
    fun setTransparentCircleRadius(percent: Float) {
        transparentCircleRadiusPercent = percent
    }

    /** Whether each slice shows its label on it. */
    fun setDrawSliceText(enabled: Boolean) {
        drawEntryLabels = enabled
    }

    fun setData(data: PieData?) {
        pieData = data
        highlighted = null
        invalidate()
    }

    fun getData(): PieData? = pieData

    fun highlightValues(highs: Array<Highlight>?) {
        highlighted = highs
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = pieData?.dataSet ?: return
        if (set.entries.isEmpty()) return
        val legendTop = drawLegend(canvas)
        val shift = set.selectionShift * density
        val radius = (minOf(width.toFloat(), legendTop) / 2 - shift).coerceAtLeast(0f)
        if (radius <= 0f) return
        val cx = width / 2f
        val cy = legendTop / 2
        val total = set.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val nonZero = set.entries.count { it.value > 0f }
        val gap = if (nonZero > 1) Math.toDegrees((set.sliceSpace * density / radius).toDouble()).toFloat() else 0f
        var angle = 270f
        for ((i, entry) in set.entries.withIndex()) {
            val sweep = entry.value / total * 360f
            if (sweep <= 0f) continue
            val mid = Math.toRadians((angle + sweep / 2).toDouble())
            val out = if (highlighted?.any { it.x.toInt() == i } == true) shift else 0f
            val x = cx + out * cos(mid).toFloat()
            val y = cy + out * sin(mid).toFloat()
            paint.color = set.getColor(i)
            canvas.drawArc(RectF(x - radius, y - radius, x + radius, y + radius),
                    angle + gap / 2, (sweep - gap).coerceAtLeast(0.1f), true, paint)
            val textRadius = radius * (0.5f + holeRadiusPercent / 200f)
            val tx = x + textRadius * cos(mid).toFloat()
            var ty = y + textRadius * sin(mid).toFloat()
            textPaint.color = Color.WHITE
            textPaint.textAlign = Paint.Align.CENTER
            if (pieData!!.isDrawValuesEnabled()) {
                canvas.drawText(formatValue(entry.value), tx, ty, textPaint)
                ty += textPaint.textSize * 1.2f
            }
            if (drawEntryLabels) canvas.drawText(entry.label, tx, ty, textPaint)
            angle += sweep
        }
        if (transparentCircleRadiusPercent > holeRadiusPercent) {
            paint.color = Color.argb(100, 255, 255, 255)
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint)
        }
        if (holeRadiusPercent > 0f) {
            paint.color = Color.WHITE
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint)
        }
    }

    private fun formatValue(v: Float): String = if (v == v.toInt().toFloat()) v.toInt().toString() else v.toString()

    /** Draws the legend in rows at the bottom; returns the top of the legend. */
    private fun drawLegend(canvas: Canvas): Float {
        val set = pieData!!.dataSet
        val form = legend.formSize * density
        val space = 6 * density
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.color = Color.DKGRAY
        val lineHeight = maxOf(form, textPaint.textSize) + space
        // Lay the items out in rows first, to know how tall the legend is.
        val rows = ArrayList<MutableList<Int>>()
        var x = space
        for (i in set.entries.indices) {
            val w = form + space / 2 + textPaint.measureText(set.entries[i].label) + space * 2
            if (rows.isEmpty() || (x + w > width && rows.last().isNotEmpty())) {
                rows.add(ArrayList())
                x = space
            }
            rows.last().add(i)
            x += w
        }
        val top = height - rows.size * lineHeight
        for ((r, row) in rows.withIndex()) {
            val cy = top + r * lineHeight + lineHeight / 2
            x = space
            for (i in row) {
                paint.color = set.getColor(i)
                when (legend.form) {
                    Legend.LegendForm.CIRCLE -> canvas.drawCircle(x + form / 2, cy, form / 2, paint)
                    Legend.LegendForm.SQUARE -> canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint)
                }
                x += form + space / 2
                val label = set.entries[i].label
                canvas.drawText(label, x, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
                x += textPaint.measureText(label) + space * 2
            }
        }
        return top
    }
}
