/*
 * Decodes an image file downsampled by a power of two, without sampling it below the requested
 * size. The first decode reads only the bounds, which calculateInSampleSize turns into the factor
 * used by the second, full decode.
 */
package io.lanrerel.driver.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object BitmapSampler {
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Example with 4000x3000 and 1000x1000 requested: the halves 2000x1500 pass once,
            // giving 2, then 750 fails, so the bitmap decodes at 2000x1500.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun decodeSampledBitmap(file: File?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (file == null) {
            return null
        }

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }
}
