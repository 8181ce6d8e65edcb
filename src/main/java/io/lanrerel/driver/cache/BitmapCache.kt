/*
 * Loads bitmaps by URL through three layers: an in-memory LRU cache, a file in the app cache
 * directory, and finally a download. Both the memory entry and the disk file are keyed by the same
 * hashed URL, so a URL maps to one slot in each layer. Memory hits answer at once, while disk
 * reads and downloads are queued on one background thread. Successful results are stored in memory
 * before the listener is told, so later requests for the same URL hit memory.
 */
package io.lanrerel.driver.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.zalretro.network.download.Downloader
import io.lanrerel.security.KeyHasher
import io.lanrerel.driver.Logger
import io.lanrerel.driver.helpers.BitmapSampler
import io.lanrerel.driver.helpers.isTimeout
import io.lanrerel.driver.helpers.MainThread
import io.lanrerel.driver.helpers.MemoryCacheFactory
import io.lanrerel.driver.model.config.DebugSettings
import io.lanrerel.driver.model.config.ProfilePhotoSizes
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BitmapCache {

    /**
     * onSuccess is always posted to the main thread via postCallback, while onFailure is invoked
     * directly on whichever thread reports the failure.
     */
    interface Listener {
        fun onFailure(url: String)
        fun onSuccess(url: String, bitmap: Bitmap)
    }

    companion object {
        @JvmField val instance = BitmapCache()

        private fun hashKey(key: String): String = KeyHasher.hash(key)

        private fun cacheFile(context: Context, key: String): File {
            val cacheDir = context.cacheDir
            val fileName = hashKey(key)
            return File(cacheDir, fileName)
        }

        @Throws(IOException::class)
        private fun createCacheFile(context: Context, key: String): Boolean {
            val bitmapFile = cacheFile(context, key)
            // True only when the file was absent and got created; an existing file yields false
            // and is left untouched.
            return !bitmapFile.exists() && bitmapFile.createNewFile()
        }

        private fun decodeCachedFile(context: Context, key: String): Bitmap? {
            val bitmapFile = cacheFile(context, key)
            return if (bitmapFile.exists()) {
                // The same size is passed for width and height, so the sample targets a square
                // profile-photo size.
                val requestedSize = ProfilePhotoSizes.profilePhotoSize(context)
                BitmapSampler.decodeSampledBitmap(bitmapFile, requestedSize, requestedSize)
            } else {
                null
            }
        }

        private fun postCallback(url: String, bitmap: Bitmap, listener: Listener?) {
            MainThread.runOnMainThread { listener?.onSuccess(url, bitmap) }
        }
    }

    /**
     * One worker thread, so disk decodes and download starts run one at a time in submission
     * order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val memoryCache: LruCache<String, Bitmap> = MemoryCacheFactory.createCache(0.025f)

    fun loadBitmap(context: Context, url: String, listener: Listener?) {
        // A memory hit never touches the executor or the disk.
        val referenced = memoryCache.get(hashKey(url))
        if (referenced != null) {
            postCallback(url, referenced, listener)
        } else {
            executor.execute {
                val cached = decodeCachedFile(context, url)
                if (cached != null) {
                    putInMemory(url, cached)
                    postCallback(url, cached, listener)
                    // A disk hit returns here, so no download is started.
                    return@execute
                }

                fetchAndStore(context, url, listener)
            }
        }
    }

    private fun putInMemory(url: String, bitmap: Bitmap) {
        memoryCache.put(hashKey(url), bitmap)
    }

    private fun fetchAndStore(ctx: Context, url: String, listener: Listener?) {
        // The download writes straight into the cache file, so a later disk lookup for this URL
        // finds it.
        val path = cacheFile(ctx, url).absolutePath
        Downloader.download(url, path, object : Downloader.DownloadCallback {
            override fun onComplete(e: Exception?, file: File?) {
                if (e != null) {
                    // False for every timeout, and false for any error while debug settings are
                    // off.
                    val retry = !e.isTimeout() && DebugSettings.isDebugEnabled
                    Logger.logError(retry, "Failed to download bitmap URL [%s]", e, url)
                    listener?.onFailure(url)
                } else {
                    // Decoded at full size from the downloaded file, unlike the sampled decode
                    // used for disk hits.
                    val downloaded = BitmapFactory.decodeFile(path)
                    // A null decode is reported to the listener as a failure.
                    persistBitmap(ctx, url, listener, downloaded)
                }
            }
        })
    }

    private fun persistBitmap(ctx: Context, url: String, listener: Listener?, downloaded: Bitmap?) {
        if (downloaded != null) {
            putInMemory(url, downloaded)
            postCallback(url, downloaded, listener)
            try {
                createCacheFile(ctx, url)
            } catch (e: IOException) {
                Logger.reportError("Failed to save bitmap to cache.", e)
                listener?.onFailure(url)
            }
        } else {
            listener?.onFailure(url)
        }
    }
}
