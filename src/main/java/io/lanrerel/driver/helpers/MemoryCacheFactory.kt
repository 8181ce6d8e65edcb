/*
 * Builds an LruCache of bitmaps whose budget is a share of the process's maximum heap, counted in
 * kilobytes.
 */
package io.lanrerel.driver.helpers

import android.graphics.Bitmap
import android.util.LruCache
import kotlin.math.max
import kotlin.math.min

object MemoryCacheFactory {
	fun createCache(percentageCache: Float): LruCache<String, Bitmap> = newCache(cacheSizeKb(percentageCache))

	private fun cacheSizeKb(percentageCache: Float): Int {
		// The share is clamped to the range 0 to 0.5. For example, 0.25 of a 256 MB heap (262144
		// KB) gives 65536 KB.
		val percent = max(0f, min(.5f, percentageCache))
		val maximumMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
		return (maximumMemory * percent).toInt()
	}

	private fun newCache(maxSize: Int) = BitmapCache(maxSize, maxSize)
	internal class BitmapCache(private val cacheSize: Int, maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
		override fun sizeOf(key: String, value: Bitmap): Int {
			return byteSize(key, value)
		}

		protected fun byteSize(key: String, value: Bitmap): Int {
			// Entry size uses the same kilobyte unit as maxSize, so the two can be compared.
			return value.byteCount / 1024
		}
	}
}
