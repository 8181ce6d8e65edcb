/*
 * Holds a journey as Gson parses it: id, state text, an amount summary and passenger groups. Each
 * group pairs its own configuration with wrappers that each hold one passenger's name and rating.
 * Every reference can be null, so readers check each level.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName

class JourneyDetails {

    @SerializedName("_id")
    var id: String? = null

    @SerializedName("state")
    var state: String? = null

    /**
     * List of independent passenger groups.
     */
    @SerializedName("passenger_groups")
    var groups: List<PassengerGroup>? = null

    @SerializedName("summary")
    var summary: JourneySummary? = null

    class PassengerGroup {

        @SerializedName("configuration")
        var configuration: JourneyConfiguration? = null

        @SerializedName("passengers")
        var passengers: List<GroupPassenger>? = null

        // Class chaining passengers to the journey.
        class GroupPassenger {

            @SerializedName("passenger")
            var passenger: Passenger? = null
        }

        // Class identifying a passenger in the journey.
        class Passenger {

            @SerializedName("first_name")
            var firstName: String? = null

            /**
             * Stays 0 when the JSON has no rating.
             */
            @SerializedName("rating")
            var rating: Int = 0
        }
    }
}
