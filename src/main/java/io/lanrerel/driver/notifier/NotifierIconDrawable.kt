/*
 * Draws a round notifier icon: a filled disc, a white ring and a white bar through the centre,
 * with an optional white centre dot. The whole icon is turned 45 degrees so the bar runs
 * diagonally. Its size follows the bounds given to onBoundsChange, while setCompact and setShowDot
 * change the look and request a redraw.
 */
package io.lanrerel.driver.notifier

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R

class NotifierIconDrawable(context: Context) : Drawable() {

    private val fillPaint: Paint
    private val ringPaint: Paint
    private val dotPaint: Paint
    private val linePaint: Paint
    private val outerBounds = RectF()
    private val innerBounds = RectF()
    private val inset: Float
    private val dotRadius: Float
    private var compact = false
    private var showDot = false

    init {
        val density = context.resources.displayMetrics.density
        // The ring and bar stroke is 12 dp, converted to pixels by screen density.
        val strokeWidth = 12 * density

        fillPaint = createPaint(ContextCompat.getColor(context, R.color.another_stupid_white), Paint.Style.FILL)

        ringPaint = createPaint(Color.WHITE, Paint.Style.STROKE).apply {
            this.strokeWidth = strokeWidth
        }

        dotPaint = createPaint(Color.WHITE, Paint.Style.FILL)

        linePaint = createPaint(Color.WHITE, Paint.Style.STROKE).apply {
            this.strokeWidth = strokeWidth
        }

        inset = 10 * density
        dotRadius = ViewUtil.getDimen(R.dimen.notifier_icon_inner_circle_size) / 2f
    }

    fun setCompact(compact: Boolean) {
        this.compact = compact
        invalidateSelf()
    }

    fun setShowDot(showDot: Boolean) {
        this.showDot = showDot
        invalidateSelf()
    }

    private fun createPaint(@ColorInt color: Int, style: Paint.Style): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = style
            this.color = color
            isAntiAlias = true
        }
    }

    override fun draw(canvas: Canvas?) {
        canvas?.let {
            it.save()

            // Compact mode shrinks the ring and bar to 75 percent of the disc radius. Example:
            // bounds 100 px wide give an outer radius of 50, an inner radius of 37.5 and a bar
            // from y 12.5 to the bottom minus 12.5.
            val coef = if (compact) 0.75f else 1.0f
            val outerRadius = outerBounds.width() / 2
            val innerRadius = outerRadius * coef
            val topMargin = outerRadius - innerRadius
            // Half the stroke width is taken off the ring radius so the stroke's outer edge lands
            // on innerRadius. At density 2 the 24 px stroke puts the ring's centre line at 25.5 px
            // in compact mode.
            val innerInset = linePaint.strokeWidth / 2

            // The rotation turns the vertical bar into a diagonal. Save and restore keep it from
            // affecting later drawing on the same canvas.
            it.rotate(45f, outerBounds.centerX(), outerBounds.centerY())
            it.drawCircle(outerBounds.centerX(), outerBounds.centerY(), outerRadius, fillPaint)
            it.drawCircle(outerBounds.centerX(), outerBounds.centerY(), innerRadius - innerInset, ringPaint)
            it.drawLine(outerBounds.centerX(), topMargin, outerBounds.centerX(), outerBounds.bottom - topMargin, linePaint)
            if (showDot) {
                it.drawCircle(outerBounds.centerX(), outerBounds.centerY(), dotRadius, dotPaint)
            }

            it.restore()
        }
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        bounds?.let {
            // The disc is laid out from the canvas origin, using only the width and height of the
            // new bounds.
            outerBounds.set(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat())
            innerBounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
