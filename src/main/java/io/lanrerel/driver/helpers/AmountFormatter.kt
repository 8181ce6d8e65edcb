/*
 * Turns an integer amount in a currency's minor units into text, using that currency's decimal
 * places and decimal symbol, then adds its symbol before or after.
 */
package io.lanrerel.driver.helpers

import io.lanrerel.driver.model.model.Currency
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.pow

object AmountFormatter {
	private val defaultOptions = FormatOptions()

	fun format(value: Int, currency: Currency?): String {
		return format(value, currency, defaultOptions)
	}

	private fun format(value: Int, currency: Currency?, options: FormatOptions): String {
		return currency?.let {
			val decimalSymbol = it.getDecimalSymbol()
			val decimalPlaces: Int = decimalSymbol.decimalPlaces
			// Only the first character of the decimal symbol is used; a missing or empty symbol
			// falls back to ','.
			val symbol: Char = (decimalSymbol.value ?: "").takeIf { s -> s.isNotEmpty() }?.get(0) ?: ','
			// Example: 12345 with 2 decimal places becomes 123.45, which prints as 123,45 when ','
			// is the decimal symbol.
			val valueInDollars = value / 10.0.pow(decimalPlaces.toDouble())
			val dSymbols = DecimalFormatSymbols(Locale("en")).apply {
				decimalSeparator = symbol
				// A ',' decimal symbol groups with '.', so the two separators never match.
				groupingSeparator = if (symbol == ',') '.' else ','
			}
			val df = DecimalFormat().apply {
				decimalFormatSymbols = dSymbols
				maximumFractionDigits = if (options.isWholeNumber) 0 else decimalPlaces
				minimumFractionDigits = if (options.isWholeNumber) 0 else decimalPlaces
			}
			var formatted = df.format(valueInDollars)
			if (options.isPrefixSymbol) {
				formatted = applySymbol(formatted, it.getSymbol())
			}

			return@let formatted

		} ?: "#NAN"
	}

	private fun applySymbol(str: String, symbol: Currency.CurrencySymbol?): String {
		// No symbol, or a null prepend flag, leaves the text as it is; otherwise the symbol is
		// joined to it with one space.
		return when (symbol?.prepend) {
			null -> str
			true -> "${symbol.value} $str"
			false -> "$str ${symbol.value}"
		}
	}

	private class FormatOptions(
		val isPrefixSymbol: Boolean = true,
		val isWholeNumber: Boolean = false
	)
}
