/*
 * Describes a currency read from JSON by Gson: a code, a symbol with its placement, and a decimal
 * separator with a place count. The symbol getters create an empty object when the JSON omitted
 * one, so callers never get null from them. equals compares the code and both symbols, while
 * hashCode uses only the code, which still agrees with equals.
 */
package io.lanrerel.driver.model.model

import com.google.gson.annotations.SerializedName

/**
 * Example:
 * {
 * "currency": {
 * "code": "USD",
 * "currency_symbol": {
 * "value": "$",
 * "prepend": true
 * },
 * "decimal_point_symbol": {
 * "value": "."
 * "position": 2
 * }
 * }
 *
 *
 */
class Currency {

    @SerializedName("code")
    var code: String? = null
    @SerializedName("decimal_point_symbol")
    private var mDecimalSymbol: DecimalSymbol? = null
    @SerializedName("currency_symbol")
    private var mSymbol: CurrencySymbol? = null

    /**
     * Calling this makes mSymbol non-null, so later reads of currencySymbolString return the
     * symbol's value, possibly null, instead of null.
     */
    fun getSymbol(): CurrencySymbol {
        if (mSymbol == null) mSymbol = CurrencySymbol()
        return mSymbol!!
    }

    fun getDecimalSymbol(): DecimalSymbol {
        if (mDecimalSymbol == null) mDecimalSymbol = DecimalSymbol()
        return mDecimalSymbol!!
    }

    fun setDecimalSymbol(decimalSymbol: DecimalSymbol?) {
        mDecimalSymbol = decimalSymbol
    }

    /**
     * Checks mSymbol directly so that reading the string does not create an empty symbol as a side
     * effect.
     */
    val currencySymbolString: String?
        get() = if (mSymbol != null) getSymbol().value else null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val currency = o as Currency
        return code == currency.code && mSymbol == currency.mSymbol && mDecimalSymbol == currency.mDecimalSymbol

    }

    override fun hashCode(): Int {
        return if (code != null) code!!.hashCode() else 0
    }

    /**
     * The symbol is an object that contains the value and whether it is prepended or not.
     */
    inner class CurrencySymbol {
        @SerializedName("value")
        var value: String? = null
        @SerializedName("prepend")
        var prepend: Boolean = false

        override fun equals(other: Any?) = other is CurrencySymbol && value == other.value && prepend == other.prepend

        override fun hashCode() = 31 * (value?.hashCode() ?: 0) + prepend.hashCode()
    }

    inner class DecimalSymbol {
        @SerializedName("value")
        var value: String? = null
        @SerializedName("position")
        var decimalPlaces: Int = 0

        override fun equals(other: Any?) = other is DecimalSymbol && value == other.value && decimalPlaces == other.decimalPlaces

        override fun hashCode() = 31 * (value?.hashCode() ?: 0) + decimalPlaces
    }
}
