package io.lanrerel.driver.controller.network.push

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseHandler
import io.lanrerel.driver.controller.network.Endpoint
import io.lanrerel.driver.model.model.DriverLookup
import io.lanrerel.driver.util.applyServerOffset
import java.lang.reflect.Type
import java.util.Date

/**
 * Listener for the push the server sends when a ride is offered to the driver.
 */
abstract class DriverLookUpCreatedPush(context: Context) :
        ResponseHandler<DriverLookUpCreatedPush.Parameters>(context, Endpoint.LOOKUP_CREATED.method, null) {

    override fun getResponseType(): Type = Parameters::class.java

    /**
     * A null result is passed on, so onReceived must accept null.
     */
    override fun dispatchResult(result: Parameters?) {
        onReceived(result)
    }

    abstract fun onReceived(parameters: Parameters?)

    /**
     * The offer: when the server created it, how many seconds the driver has to answer, and the
     * lookup itself.
     */
    class Parameters() : Payload(), Parcelable {
        // Without created, createdMillis is 0, so remainingSeconds is far negative.
        @SerializedName("created")
        var created: Date? = null

        // This is in seconds. A timeout of 30 with 12.5 s elapsed leaves 30 - 12 = 18 remaining,
        // since elapsed time is cut to whole seconds.
        @SerializedName("timeout")
        var timeout: Long? = null

        @SerializedName("driver_lookup")
        var driverLookup: DriverLookup? = null

        /**
         * The creation time on the device clock (server time corrected by the known offset).
         */
        val createdMillis: Long
            get() = created?.let { applyServerOffset(it.time) } ?: 0L

        /**
         * Seconds left to answer; negative once the timeout has passed.
         */
        val remainingSeconds: Long
            get() = (timeout ?: 0L) - (System.currentTimeMillis() - createdMillis) / 1000

        // Fields are read in the order writeToParcel writes them; changing one order without the
        // other corrupts the fields.
        private constructor(source: Parcel) : this() {
            created = source.readSerializable() as? Date
            // writeValue also stores null, so a missing timeout comes back as null.
            timeout = source.readValue(Long::class.java.classLoader) as? Long
            driverLookup = source.readParcelable(DriverLookup::class.java.classLoader)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(created)
            dest.writeValue(timeout)
            dest.writeParcelable(driverLookup, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Parameters> = object : Parcelable.Creator<Parameters> {
                override fun createFromParcel(source: Parcel): Parameters {
                    return Parameters(source)
                }

                override fun newArray(size: Int): Array<Parameters?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
