/*
 * Gson maps the JSON values "pickup" and "dropoff" to these types.
 */
package io.lanrerel.driver.model.model.action

import com.google.gson.annotations.SerializedName

enum class ActionType {
  @SerializedName("pickup") PICK_UP,
  @SerializedName("dropoff") DROP_OFF
}
