package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable

/**
 * The journey is writable only through the protected field, so subclasses decide whether it can be
 * replaced.
 */
open class JourneyRecord : Identifiable() {

    /**
     * The ID of the journey.
     */
    @SerializedName("id")
    override var id: String? = null

    /**
     * Data of the journey.
     */
    @SerializedName("journey")
    protected var mJourney: Journey? = null

    val journey: Journey?
        get() = mJourney
}
