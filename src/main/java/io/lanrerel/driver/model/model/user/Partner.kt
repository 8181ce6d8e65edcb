/*
 * Holds partner details read from JSON: id, currency code, call center, display name and logo. The
 * setters are private.
 */
package io.lanrerel.driver.model.model.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Partner : Serializable {
    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set

    @SerializedName("call_center")
    var callCenter: String? = null
        private set

    @SerializedName("display_name")
    var displayName: String? = null
        private set

    @SerializedName("logo")
    var logo: String? = null
        private set
}
