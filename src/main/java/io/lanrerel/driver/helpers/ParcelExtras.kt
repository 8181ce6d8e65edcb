/*
 * Stores a Parcelable under one fixed key and reads it back, so a bundle or intent carries at most
 * one shared object. Reading returns the default supplier's result when the bundle is null or
 * holds nothing under the key.
 */
package io.lanrerel.driver.helpers

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

private const val SHARED_PARCEL_OBJECT_BUNDLE_KEY = "shared_parcel_object"

object ParcelExtras {
    fun <T: Parcelable> getParcelOrDefault(bundle: Bundle?, defaultObject: () -> T): T =
        bundle?.getParcelable(SHARED_PARCEL_OBJECT_BUNDLE_KEY) ?: defaultObject.invoke()

    fun putParcelInIntent(intent: Intent, item: Parcelable) {
        // Falls back to a new Bundle when the intent has no extras, then merges it back into the
        // intent with putExtras.
        val extras = intent.extras ?: Bundle()
        putParcelInBundle(extras, item)
        intent.putExtras(extras)
    }

    fun putParcelInBundle(bundle: Bundle, item: Parcelable) {
        bundle.putParcelable(SHARED_PARCEL_OBJECT_BUNDLE_KEY, item)
    }
}
