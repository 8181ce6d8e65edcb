/*
 * Converts strings to title case and resolves string resources by their names.
 */
package com.zalretro.common.util

import android.content.Context

object StringUtils {

    fun toTitleCase(string: String?): String? = when {
        string.isNullOrEmpty() -> string
        else -> {
            val characterArray = string.toCharArray()
            // Starting with true title-cases the first non-whitespace character; only the first
            // letter of each whitespace-separated word changes, so "hello wORLD" becomes "Hello
            // WORLD".
            var space = true
            for (i in characterArray.indices) {
                when {
                    characterArray[i].isWhitespace() -> space = true
                    space -> {
                        characterArray[i] = characterArray[i].titlecaseChar()
                        space = false
                    }
                }
            }
            String(characterArray)
        }
    }

    /**
     * A null context yields null; otherwise the name is resolved to an id in the context's
     * package.
     */
    fun getStringByName(context: Context?, stringId: String) =
        context?.resources?.getIdentifier(stringId, "string", context.packageName)?.let {
            context.getString(it)
        }
}
