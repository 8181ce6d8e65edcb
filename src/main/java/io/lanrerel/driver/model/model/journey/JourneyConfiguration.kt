/*
 * Booking settings that Gson reads from snake_case JSON keys; every field is nullable and stays
 * null when its key is missing. Enum fields map through their own serialized names, and the
 * payment type feeds the payment text helpers.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class JourneyConfiguration : Serializable {

    @SerializedName("booking_type")
    var bookingType: String? = null

    @SerializedName("car_type")
    var carType: String? = null

    @SerializedName("payment_type")
    var paymentType: PaymentType? = null

    /**
     * The pricing mode.
     */
    @SerializedName("pricing_type")
    var pricingType: PricingType? = null

    /**
     * The journey composition.
     */
    @SerializedName("journey_type")
    var journeyType: JourneyType? = null
}
