/*
 * Pricing modes that Gson reads from the names given on each constant.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName

enum class PricingType {

    @SerializedName("gf")
    GF,

    @SerializedName("taximeter")
    TAXIMETER,

    @SerializedName("e-taximeter")
    ETAXIMETER
}
