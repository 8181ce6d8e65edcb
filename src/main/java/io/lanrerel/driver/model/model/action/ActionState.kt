/*
 * Gson maps the JSON values "pending" and "completed" to these states.
 */
package io.lanrerel.driver.model.model.action

import com.google.gson.annotations.SerializedName

enum class ActionState {
    @SerializedName("pending") PENDING,
    @SerializedName("completed") COMPLETED
}
