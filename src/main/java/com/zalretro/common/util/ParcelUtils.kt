package com.zalretro.common.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Sentinel values that mark a null number in a parcel; a real value equal to them would read back
 * as null.
 */
private const val NULL_INT: Int = -333999
private const val NULL_LONG: Long = -333999L
private const val NULL_DOUBLE = -333999.0

/**
 * Reads an object from a parcel
 * Can't be used when the object can be of several types.
 */
fun <T : Parcelable> Parcel.readParcelable(creator: Parcelable.Creator<T>, parcelable: T? = null): T? =
    if (readString() != null) creator.createFromParcel(this) else parcelable

fun Parcel.readBoolean(): Boolean = readInt() == 1

/**
 * Writes nothing on a null parcel, which would shift later reads; pairs with readBoolean, where
 * any int but 1 reads as false.
 */
fun Parcel?.writeBoolean(value: Boolean) {
    if (this != null) {
        this.writeInt(if (value) 1 else 0)
    }
}

/**
 * The functions above, called with the parcel as first argument. Booleans are written out here,
 * since Parcel's own readBoolean/writeBoolean would take precedence over the extensions.
 */
object ParcelUtils {
    fun <T : Parcelable?> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>, parcelable: T? = null): T? =
        if (parcel.readString() != null) creator.createFromParcel(parcel) else parcelable

    fun readBoolean(parcel: Parcel): Boolean = parcel.readInt() == 1

    fun writeBoolean(parcel: Parcel?, value: Boolean) {
        parcel?.writeInt(if (value) 1 else 0)
    }
}
