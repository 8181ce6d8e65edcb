/*
 * Pairs one tracked location with a list of ids, written as "ids" and "location".
 */
package io.lanrerel.driver.model.model.location

import com.google.gson.annotations.SerializedName

class LocationUpdate(@SerializedName("ids") var ids: ArrayList<String>,
                     @SerializedName("location") var location: TrackedLocation)
