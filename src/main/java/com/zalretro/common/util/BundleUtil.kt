/*
 * Stores one Parcelable in a bundle under a single fixed key, replacing any earlier one.
 */
package com.zalretro.common.util

import android.os.Bundle
import android.os.Parcelable

object BundleUtil {

    fun putParcelable(bundle: Bundle, item: Parcelable) {
        bundle.putParcelable("shared_parcel_object", item)
    }

}
