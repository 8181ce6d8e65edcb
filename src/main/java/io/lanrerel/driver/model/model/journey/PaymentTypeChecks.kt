/*
 * True only for cash or card on board; online and null give false.
 */
@file:JvmName("PaymentTypeChecks")

package io.lanrerel.driver.model.model.journey

fun isPayOnBoard(paymentType: PaymentType?): Boolean {
    return paymentType == PaymentType.CASH_ON_BOARD ||
            paymentType == PaymentType.CARD_ON_BOARD
}
