/*
 * Pins how amounts given in minor units are formatted from a currency parsed with Gson. The
 * decimal position splits the digits, the symbol goes before or after the number, and a missing
 * currency gives a marker string.
 */
package io.lanrerel.driver.helpers

import com.google.gson.Gson
import io.lanrerel.driver.model.model.Currency
import org.junit.Assert.assertEquals
import org.junit.Test

class AmountFormatterTest {

    private fun currency(json: String): Currency = Gson().fromJson(json, Currency::class.java)

    @Test
    fun formatsMinorUnitsWithTheCurrencysDecimalsAndSymbol() {
        val euro = currency("""{"code":"EUR","currency_symbol":{"value":"€","prepend":false},"decimal_point_symbol":{"value":",","position":2}}""")
        // Position 2 splits 12345 into 123 and 45, and the symbol follows after a space because
        // prepend is false.
        assertEquals("123,45 €", AmountFormatter.format(12345, euro))

        val dollar = currency("""{"code":"USD","currency_symbol":{"value":"$","prepend":true},"decimal_point_symbol":{"value":".","position":2}}""")
        // With prepend true, the symbol leads, and 500 is padded to two decimals as 5.00.
        assertEquals("$ 5.00", AmountFormatter.format(500, dollar))
    }

    @Test
    fun aCommaDecimalSymbolGroupsThousandsWithAPoint() {
        val euro = currency("""{"code":"EUR","currency_symbol":{"value":"€","prepend":false},"decimal_point_symbol":{"value":",","position":2}}""")
        // 123456 becomes 1234,56, and the thousands then take a point.
        assertEquals("1.234,56 €", AmountFormatter.format(123456, euro))
    }

    @Test
    fun withoutCurrencyTheAmountIsNotANumber() {
        assertEquals("#NAN", AmountFormatter.format(500, null))
    }
}
