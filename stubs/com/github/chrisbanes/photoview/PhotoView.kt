// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview): written from this app's calls; not the library's code.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView

/** An ImageView that fits its picture in the view; a double tap zooms in two times at the tap, another zooms back out. */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ImageView(context, attrs, defStyleAttr) {

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val zoomIn = scaleX == 1f
            pivotX = e.x
            pivotY = e.y
            scaleX = if (zoomIn) 2f else 1f
            scaleY = scaleX
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event) || super.onTouchEvent(event)
}
