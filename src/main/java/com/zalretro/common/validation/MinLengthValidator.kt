/*
 * Accepts text of at least minLength characters, with null counting as zero, unless isExempt is
 * overridden to return true.
 */
package com.zalretro.common.validation

open class MinLengthValidator(private val minLength: Int) : Validator() {

    override fun isValid(s: String?): Boolean = (s?.length ?: 0) >= minLength || isExempt()

    open fun isExempt() = false
}
