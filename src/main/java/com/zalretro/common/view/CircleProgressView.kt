/*
 * Draws a progress ring whose sweep follows a value held between 0 and 1. setValueAnimated
 * animates from the shown value to the clamped target, and each frame stores the value and
 * invalidates, so onDraw repaints the arc.
 */
package com.zalretro.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.oga.driver.R
import com.zalretro.common.util.dpToPx

/**
 * A ring drawn clockwise from the top for a value from 0 (empty) to 1 (full).
 */
class CircleProgressView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private var value = 0f
    private var animator: ValueAnimator? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(4f)
        paint.color = ContextCompat.getColor(context, R.color.aquamarine)
    }

    /** Moves the ring from its current value to the new one over a short animation. */
    fun setValueAnimated(newValue: Float) {
        // Cancelling the running animation first makes the new one start from wherever the old one
        // had reached.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(value, newValue.coerceIn(0f, 1f)).apply {
            duration = 300
            addUpdateListener {
                value = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the arc, so an inset of half its width keeps the whole ring
        // inside the view's edges.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // A start angle of -90 degrees is the top; a value of 0.25 sweeps 90 degrees clockwise.
        canvas.drawArc(bounds, -90f, 360f * value, false, paint)
    }
}
