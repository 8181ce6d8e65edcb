/*
 * Gives the payment type's text, or the unknown text when configuration or type is null.
 */
@file:JvmName("PaymentTypeTexts")

package io.lanrerel.driver.model.model.journey

import com.oga.driver.R

fun getPaymentTypeTextRes(configuration: JourneyConfiguration?): Int {
    return configuration?.paymentType?.textRes ?: R.string.generic_unknown
}
