/*
 * Resolves typefaces by name from .otf files in the app assets and hands them to a callback,
 * typically to set a TextView's typeface from a fontName layout attribute. Control runs from
 * loadFontFromAttributes into loadFont, which asks getTypeface. getTypeface looks in an LRU cache,
 * then reads the asset, and falls back to the normal system typeface if loading throws.
 */
package com.zalretro.common.util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.oga.driver.R

/**
 * Provides common utility functions for style related tasks strictly related to
 * Android specific styling.
 */
object FontUtil {

    /**
     * Holds at most 12 entries, keyed by the resolved font name.
     */
    private val fontCache = android.support.v4.util.LruCache<String, Typeface>(12)

    fun loadFontFromAttributes(context: Context?, attributes: AttributeSet?, callback: FontCallback) {
        if (context != null && attributes != null) {
            // The TypedArray is recycled as soon as the name is read. A null context or attribute
            // set skips loading, so the callback is never called.
            val a = context.theme.obtainStyledAttributes(attributes,
                R.styleable.SplytTextView, 0, 0)
            val fontName = a.getString(R.styleable.SplytTextView_fontName)
            a.recycle()

            loadFont(context, fontName, callback)
        }
    }


    fun applyFontToTextView(textView: TextView, context: Context, attributes: AttributeSet?) {
        loadFontFromAttributes(context, attributes, TextViewFontCallback(textView))
    }

    fun loadFont(context: Context, fontName: String?, callback: FontCallback?) {
        callback?.let {
            val typeface = getTypeface(context, fontName)
            typeface?.let {
                // A null fontName is reported as "default", although getTypeface loaded the font
                // named by the default_font_name resource.
                callback.onFontLoaded(fontName ?: "default", typeface)
            }
        }
    }

    fun getTypeface(context: Context, fontName: String?): Typeface? {
        // Null and empty names both map to the default_font_name string, so both load the same
        // file.
        val cacheFontName = if (fontName == null || fontName.isEmpty()) {
            context.getString(R.string.default_font_name)
        }
        else fontName

        var typeface = fontCache.get(cacheFontName)

        if (typeface == null) {
            try {
                val assets = context.assets
                // A name "Bold" becomes the asset path fonts/Bold.otf; no other extension is
                // tried.
                val file = String.format("fonts/%s.otf", cacheFontName)
                typeface = Typeface.createFromAsset(assets, file)
            } catch (e: Exception) {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }

        return typeface
    }

    /**
     * Helper interface to facilitate notification of loaded fonts.
     */
    interface FontCallback {
        fun onFontLoaded(fontName: String, typeface: Typeface)
    }

    /**
     * Utility implementation of the font callback specifically providing
     * support for setting the [android.widget.TextView.getTypeface] property
     * of the provided [android.widget.TextView].
     *
     * @param textView The target [android.widget.TextView] to manage.
     */
    private class TextViewFontCallback(private val textView: TextView) : FontCallback {
        override fun onFontLoaded(fontName: String, typeface: Typeface) {
            textView.typeface = typeface
        }
    }
}
