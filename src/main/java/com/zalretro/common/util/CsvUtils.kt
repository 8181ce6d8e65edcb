/*
 * Splits and shortens comma-separated text.
 */
package com.zalretro.common.util

object CsvUtils {

	/**
	 * Splits only at the first comma, so "a, b,c" gives "a" and "b,c". Without a comma, first is
	 * the untrimmed input and second stays "".
	 */
	fun parsePair(splitPair: String?): SplitPair {
		val sp: SplitPair = SplitPair()
		sp.first = splitPair
		if (splitPair != null && splitPair.contains(",")) {
			val i: Int = splitPair.indexOf(",")
			sp.first = splitPair.substring(0, i).trim()
			sp.second = splitPair.substring(i + 1, splitPair.length).trim()
		}

		return sp
	}

	fun limitItems(csv: String?, itemLimit: Int): String? {
		var result: String? = csv
		if (csv != null && csv.contains(",")) {
			val sb: StringBuilder = StringBuilder()
			val items: List<String> = csv.split(",")
			// With itemLimit 2, "a,b,c" gives max = min(2, 1) = 1, so the result is "a, b". Input
			// without a comma comes back unchanged.
			val max: Int = Math.min(items.size - 1, itemLimit - 1)
			for (i in 0..max) {
				sb.append(items[i].trim())
				if (i < max)
					sb.append(", ")
			}
			result = sb.toString()
		}

		return result
	}

	class SplitPair() {
		var first: String? = null
		var second: String = ""
	}

}
