package com.zalretro.common.validation

import android.util.Patterns

class EmailValidator : Validator() {

    /**
     * A null input is not valid.
     */
    override fun isValid(s: String?): Boolean = s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches()
}
