/*
 * Reads and writes nullable numbers, booleans, optional parcelables and lists of serializables on
 * an Android Parcel. Each writer has a matching reader, and the reads must run in the same order
 * as the writes. Nulls are stored as a fixed marker value, and writers given a null parcel do
 * nothing.
 */
package io.lanrerel.driver.util

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

// Marker values written in place of null
private var nullInt = -333999
private var nullLong = -333999L
private var nullDouble = -333999.0

fun <T : Parcelable?> Parcel.readParcelableOrDefault(creator: Parcelable.Creator<T>, defaultValue: T? = null): T? {
    // Expects a string written just before the object as a presence marker. A null string means
    // nothing follows, and the default is returned.
    return if (readString() != null) creator.createFromParcel(this) else defaultValue
}

fun Parcel?.writeSerializableList(list: List<Serializable>?) {
    if (this != null) {
        // Writes the count, then each element. A null list is written the same way as an empty
        // one, with a count of 0.
        val size = list?.size ?: 0
        this.writeInt(size)
        list?.forEach { this.writeSerializable(it) }
    }
}

fun Parcel.readNullableLong(): Long? {
    val value = this.readLong()
    // A real value equal to the marker also reads back as null.
    return if (value != nullLong) value else null
}

fun Parcel?.writeNullableLong(value: Long?) {
    this?.writeLong(value ?: nullLong)
}

fun Parcel.readNullableInt(): Int? {
    val value = this.readInt()
    return if (value != nullInt) value else null
}

fun Parcel?.writeNullableInt(value: Int?) {
    this?.writeInt(value ?: nullInt)
}

fun Parcel.readNullableDouble(): Double? {
    val value = this.readDouble()
    return if (value != nullDouble) value else null
}

fun Parcel?.writeNullableDouble(value: Double?) {
    this?.writeDouble(value ?: nullDouble)
}

fun Parcel.readBoolean(): Boolean {
    // Any stored int other than 1 reads as false.
    return this.readInt() == 1
}

fun Parcel?.writeBoolean(value: Boolean) {
    this?.writeInt(if (value) 1 else 0)
}

/**
 * The functions above, called with the parcel as first argument. Booleans are written out here,
 * since Parcel's own readBoolean/writeBoolean would take precedence over the extensions.
 */
object ParcelUtils {
    fun <T : Parcelable?> readParcelableOrDefault(parcel: Parcel, creator: Parcelable.Creator<T>, defaultValue: T? = null): T? =
        parcel.readParcelableOrDefault(creator, defaultValue)

    fun readNullableInt(parcel: Parcel): Int? = parcel.readNullableInt()

    fun writeNullableInt(parcel: Parcel?, value: Int?) = parcel.writeNullableInt(value)

    fun readNullableDouble(parcel: Parcel): Double? = parcel.readNullableDouble()

    fun writeNullableDouble(parcel: Parcel?, value: Double?) = parcel.writeNullableDouble(value)

    fun readBoolean(parcel: Parcel): Boolean = parcel.readInt() == 1

    fun writeBoolean(parcel: Parcel?, value: Boolean) {
        parcel?.writeInt(if (value) 1 else 0)
    }
}
