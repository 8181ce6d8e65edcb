/*
 * Serializable, Gson-mapped wrapper around one phone number string.
 */
package io.lanrerel.driver.model.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PhoneNumber : Serializable {
    @SerializedName("number")
    var number: String? = null
        /**
         * Only code inside this class, or Gson by reflection, can assign the number.
         */
        private set

}
