/*
 * Shows a bitmap fetched through BitmapCache for a URL. setUrl passes the raw URL through
 * ImageUrlBuilder with height-based dimensions and stores the result in mUrl. The mUrl setter
 * either clears the image or starts a cache load, with this view as the listener. onSuccess
 * applies a bitmap only when its URL still equals mUrl, and setBitmap is the hook that subclasses
 * override to change how the bitmap is shown.
 */
package io.lanrerel.driver.ui.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.cache.BitmapCache
import io.lanrerel.driver.helpers.ImageUrlBuilder
import io.lanrerel.driver.model.config.ProfilePhotoSizes
import io.lanrerel.driver.model.model.Dimensions

/**
 * A custom [ImageView] subclass that sets the image to the Bitmap loaded from the URL specified in [setUrl].
 */
open class UrlImageView : ImageView, BitmapCache.Listener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setUrl(url: String?) {
        mUrl = ImageUrlBuilder.buildImageUrl(url, heightImageOptions)
    }

    protected var mUrl: String? = null
        set(url) {
            field = url
            if (url == null) {
                setImageBitmap(null)
            } else {
                // BitmapCache reports back through onSuccess or onFailure with the URL passed
                // here, which is what the check in onSuccess relies on.
                BitmapCache.instance.loadBitmap(context, url, this)
            }
        }

    init {
        initScaleType()
    }

    open fun setBitmap(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    override fun onFailure(url: String) {
        //nothing to do here
    }

    override fun onSuccess(url: String, bitmap: Bitmap) {
        // A result for a URL that has since been replaced, or cleared to null, is dropped, so a
        // slow earlier load cannot overwrite a newer image.
        if (url.equals(mUrl) && bitmap != null) {
            setBitmap(bitmap)
        }
    }

    /**
     * Sets the default scale type.
     */
    private fun initScaleType() {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    companion object {

        /**
         * The size is computed once on first access and shared by all instances. The NONE mode
         * adds no locking, so first access has to happen on one thread.
         */
        private val sizeLazy = lazy(LazyThreadSafetyMode.NONE) { ProfilePhotoSizes.profilePhotoSize(SplytApplication.application) }
        @JvmStatic protected val size: Int by sizeLazy

        /**
         * Built lazily from size, passing null as the first argument and size as the second.
         */
        private val heightOptionsLazy = lazy(LazyThreadSafetyMode.NONE) { Dimensions(null, size) }
        private val heightImageOptions: Dimensions by heightOptionsLazy
    }

}
