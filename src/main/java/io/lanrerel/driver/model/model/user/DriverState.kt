/*
 * Lists the driver states; Gson maps each one to its SerializedName string.
 */
package io.lanrerel.driver.model.model.user

import com.google.gson.annotations.SerializedName

enum class DriverState {
    @SerializedName("offline")
    OFFLINE,

    @SerializedName("idle")
    IDLE,

    @SerializedName("in_journey")
    IN_JOURNEY,

    /**
     * These two constants have no SerializedName, so Gson uses their constant names in JSON.
     */
    SUMMARY,
    FINISH_JOURNEY,

    @SerializedName("charge")
    CHARGE,

    @SerializedName("voting")
    VOTING;
}
