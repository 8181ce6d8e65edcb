/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, with a thin stroked ring on
 * top. The constructor sets up a clamped bitmap shader that centres a non-square bitmap in a
 * square whose side is its larger dimension. It also sets up an anti-aliased stroke paint for the
 * ring. onBoundsChange works out one uniform scale factor and an oval rect in unscaled bitmap
 * units, and draw applies that scale before filling and stroking the same oval. Alpha, colour
 * filter and bitmap filtering change only the bitmap paint, so the ring is not affected.
 */
package io.lanrerel.driver.ui.view.imageview

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import com.zalretro.common.util.ViewUtil

/**
 * A drawable that displays a rounded version of a bitmap within the boundaries, with a circular border.
 */
class CircleBitmapDrawable(private val bitmap: Bitmap, @ColorRes color: Int) : Drawable() {

    private val borderPaint: Paint = Paint()
    private val bitmapPaint: Paint = Paint()
    private val bounds = RectF()
    private var scale = 1f
    private val size: Int

    init {
        bitmapPaint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        // A square bitmap needs no offset; the shader maps it directly onto the size by size area.
        if (bitmapWidth == bitmapHeight) {
            size = bitmapWidth.toInt()
        } else {
            val largestDimension = Math.max(bitmapWidth, bitmapHeight)
            size = largestDimension.toInt()
            val matrix = Matrix()
            // For a 100x60 bitmap, size is 100 and the translation is (0, 20), which centres the
            // image vertically; the CLAMP tile mode repeats edge pixels into the bands above and
            // below it.
            matrix.setTranslate((largestDimension - bitmapWidth) / 2, (largestDimension - bitmapHeight) / 2)
            bitmapPaint.shader.setLocalMatrix(matrix)
        }
        bitmapPaint.isAntiAlias = true

        borderPaint.color = ViewUtil.getColor(color)
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = STROKE_WIDTH_PX
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val rectWidth = bounds.width().toFloat()
        val rectHeight = bounds.height().toFloat()
        val widthScale = rectWidth / size.toFloat()
        val heightScale = rectHeight / size.toFloat()
        // The larger factor is chosen so the square bitmap covers the bounds. For 200x100 bounds
        // and size 100, the factors are 2 and 1, so scale is 2.
        scale = if (widthScale > heightScale) widthScale else heightScale

        val left = STROKE_WIDTH_PX
        val top = STROKE_WIDTH_PX
        // The rect is in pre-scale units so that draw's canvas.scale maps it back onto the bounds.
        // With the 200x100 example it is (s, s, 100 - s, 50 - s), where s is the stroke width,
        // which keeps the ring inside the edges.
        val right = rectWidth / scale - STROKE_WIDTH_PX
        val bottom = rectHeight / scale - STROKE_WIDTH_PX
        this.bounds.set(left, top, right, bottom)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Because the canvas is scaled, the stroke width is scaled too. save and restore stop the
        // scale from affecting whatever the caller draws next.
        canvas.scale(scale, scale)
        canvas.drawOval(bounds, bitmapPaint)
        // The ring is drawn after the fill so that it covers the bitmap's oval edge.
        canvas.drawOval(bounds, borderPaint)
        canvas.restore()
    }

    override fun getIntrinsicWidth(): Int {
        return size
    }

    override fun getIntrinsicHeight(): Int {
        return size
    }

    override fun getOpacity(): Int {
        // Pixels outside the oval are never drawn, so the drawable is reported as translucent.
        return PixelFormat.TRANSLUCENT
    }

    override fun getAlpha(): Int {
        return bitmapPaint.alpha
    }

    override fun setAlpha(alpha: Int) {
        bitmapPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter) {
        bitmapPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun setFilterBitmap(filterBitmap: Boolean) {
        bitmapPaint.isFilterBitmap = filterBitmap
        invalidateSelf()
    }

    companion object {
        private val STROKE_WIDTH_PX = ViewUtil.dpToPx(1f)
    }

}
