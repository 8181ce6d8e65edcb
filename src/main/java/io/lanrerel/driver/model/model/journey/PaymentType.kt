/*
 * Payment types read from JSON by their serialized names, each carrying its display string
 * resource.
 */
package io.lanrerel.driver.model.model.journey

import com.google.gson.annotations.SerializedName
import com.oga.driver.R

enum class PaymentType(val textRes: Int) {

    @SerializedName("online")
    ONLINE(R.string.payment_type_online),

    @SerializedName("cash-on-board")
    CASH_ON_BOARD(R.string.payment_pay_on_board_cash),

    @SerializedName("card-on-board")
    CARD_ON_BOARD(R.string.payment_pay_on_board_card)
}
