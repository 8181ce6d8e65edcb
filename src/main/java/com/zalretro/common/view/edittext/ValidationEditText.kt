package com.zalretro.common.view.edittext

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.EditText
import com.zalretro.common.util.shared.TextWatcherAdapter
import com.zalretro.common.validation.Validator

/**
 * An EditText that checks its text with a Validator and reports the result on every change.
 */
class ValidationEditText : EditText {

    /**
     * The validator is never null, so validate works before setTextValidator is called.
     */
    private var validator = Validator()
    private var validationListener: ValidationListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                // This passes false, so clearing the field reports valid while typing. Call
                // validate(true) to reject empty text.
                validationListener?.onValidationUpdated(this@ValidationEditText, validate(false))
            }
        })
    }

    fun setTextValidator(validator: Validator) {
        this.validator = validator
    }

    fun setValidationUpdateListener(listener: ValidationListener?) {
        validationListener = listener
    }

    /**
     * An empty field passes unless checkEmpty is set; any other text goes to the validator.
     */
    fun validate(checkEmpty: Boolean): Boolean {
        // Null text is treated as empty.
        val value = text?.toString() ?: ""
        if (value.isEmpty() && !checkEmpty) {
            return true
        }
        return validator.isValid(value)
    }

    interface ValidationListener {
        fun onValidationUpdated(validationEditText: ValidationEditText, valid: Boolean)
    }
}
