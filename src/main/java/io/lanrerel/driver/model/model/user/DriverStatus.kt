/*
 * Has ACTIVE as its only status value; Gson maps "active" to it.
 */
package io.lanrerel.driver.model.model.user

import com.google.gson.annotations.SerializedName

enum class DriverStatus {
    @SerializedName("active")
    ACTIVE
}
