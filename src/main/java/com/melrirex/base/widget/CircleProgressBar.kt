/*
 * Draws a grey full ring and, over it, a green arc whose sweep is progress over the maximum; each
 * setter redraws.
 */
package com.melrirex.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top as progress goes from 0 to the maximum.
 */
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private var mMaxProgress = 100
    private var progress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
    }
    private val oval = RectF()

    fun setmMaxProgress(max: Int) {
        mMaxProgress = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by half the stroke so the ring's outer edge stays inside the view.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        paint.color = Color.parseColor("#E0E0E0")
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#17BB89")
        // Starts at -90°, the top. With max 100 and progress 25 the sweep is 90°, ending at three
        // o'clock; a max of 0 is treated as 1.
        canvas.drawArc(oval, -90f, 360f * progress / mMaxProgress.coerceAtLeast(1), false, paint)
    }
}
