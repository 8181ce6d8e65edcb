/*
 * Builds android.resource scheme URIs from resource ids and looks up resource ids by name and type
 * in the context's package, yielding 0 for a null context; getIdentifier also gives 0 when nothing
 * matches.
 */
package com.zalretro.common.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

object ResourceUtils {

    fun getResourceUri(context: Context, resId: Int): Uri =
        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
            "://" + context.resources.getResourcePackageName(resId)
            + '/' + context.resources.getResourceTypeName(resId)
            + '/' + context.resources.getResourceEntryName(resId))

    fun getResourceId(context: Context?, name: String, type: String): Int =
        context?.resources?.getIdentifier(name, type, context.packageName) ?: 0

    fun getDrawableId(context: Context?, name: String): Int =
        getResourceId(context, name, "drawable")
}
