/*
 * Pairs the logged-in driver with the server session and a manual-location flag, and is serialized
 * by Gson.
 */
package io.lanrerel.driver.model.model

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable
import com.zalretro.common.model.User
import io.lanrerel.driver.model.model.user.Driver

class DriverSession : Identifiable() {

    @SerializedName("id")
    override var id: String? = null

    @SerializedName("manualLocationEnabled")
    var isManualLocationEnabled: Boolean = false

    @SerializedName("driver")
    var driver: Driver? = null

    @SerializedName("serverSession")
    var serverSession: User? = null

    fun hasAuthenticatedUser(): Boolean {
        // Elvis binds tighter than &&, so the result is true only when a session with an access
        // token exists and driver is non-null.
        return serverSession?.hasAccessToken() ?: false && driver != null
    }

}
