/*
 * Holds a driver's car details as read from JSON. Setters are private, so the values come from
 * deserialization only.
 */
package io.lanrerel.driver.model.model.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Car : Serializable {
    @SerializedName("color")
    var color: String? = null
        private set

    @SerializedName("manufacturer")
    var manufacturer: String? = null
        private set

    @SerializedName("model")
    var model: String? = null
        private set

    @SerializedName("plate_number")
    var plateNumber: String? = null
        private set
}
