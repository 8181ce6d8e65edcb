package com.zalretro.common.validation

import android.util.Patterns

class EmailValidator : Validator() {

    /**
     * A null input makes matcher throw.
     */
    override fun isValid(s: String?): Boolean = Patterns.EMAIL_ADDRESS.matcher(s).matches()
}
