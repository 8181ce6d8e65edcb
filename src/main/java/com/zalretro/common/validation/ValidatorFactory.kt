/*
 * Picks a Validator for an EditText from the variation part of its input type. Email fields get
 * EmailValidator, and password fields get a MinLengthValidator whose minimum comes from the
 * min_length_password integer resource. Every other field gets the base non-empty check.
 */
package com.zalretro.common.validation

import android.content.Context
import android.text.InputType
import android.widget.EditText
import com.oga.driver.R

object ValidatorFactory {

    fun createFor(editText: EditText): Validator = when {
        // Variations are values under the variation mask, not bit flags, so they are compared
        // whole.
        editText.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> EmailValidator()
        editText.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD ->
            createPasswordValidator(editText.context)
        else -> Validator()
    }

    fun createPasswordValidator(context: Context): MinLengthValidator {
        val minLength = context.resources.getInteger(R.integer.min_length_password)
        return MinLengthValidator(minLength)
    }
}
