/*
 * Keeps a button's enabled state, text colour and label in step with a list of ValidationEditText
 * fields. Every field shares one focus listener and one validation listener. After updateButton
 * has run once, a field losing focus, or a validation update while active, re-runs it. When every
 * field is valid it enables the button and restores its original colours and label. Otherwise it
 * disables the button and shows white text with the validation_generic string.
 */
package com.zalretro.common.validation.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import com.zalretro.common.util.StringUtils
import com.zalretro.common.view.edittext.ValidationEditText

class ValidationButtonBinder(private val context: Context,
                             private val button: Button?,
                             private val editTextList: MutableList<ValidationEditText>) {

    private val focusListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Before updateButton has run once, losing focus changes nothing.
            if (hasFocus.not() && wasUpdated) {
                updateButton()
            }
        }
    }

    private val validationListener = object : ValidationEditText.ValidationListener {
        override fun onValidationUpdated(validationEditText: ValidationEditText, valid: Boolean) {
            if (isActive) {
                updateIfNeeded()
            }
        }
    }

    val isActive: Boolean
        get() = active

    /**
     * Captured at construction so the label can be restored after the generic message replaced it.
     */
    private val originalText: String = button?.text?.toString() ?: ""

    private val originalTextColors: ColorStateList? = button?.textColors
    private var wasUpdated = false
    private var forceText = true
    private var active = true

    init {
        attachListeners()
    }

    constructor(context: Context, button: Button?) : this(context, button, ArrayList())

    fun addEditText(editText: ValidationEditText) {
        editTextList.add(editText)
        bindEditText(editText)
    }

    fun updateIfNeeded() {
        if (wasUpdated) {
            updateButton()
        }
    }

    // Enables the button only when every field is valid, otherwise shows the generic validation message
    fun updateButton(): Boolean {
        val valid = allValid(false)
        button?.apply {
            isEnabled = valid
            originalTextColors?.run {
                when {
                    valid -> setTextColor(this)
                    else -> setTextColor(android.support.v4.content.ContextCompat.getColor(this@ValidationButtonBinder.context, android.R.color.white))
                }
            }
            if (forceText || valid) {
                text = if (valid) originalText else StringUtils.getStringByName(this@ValidationButtonBinder.context, "validation_generic")
            }
            // Set only when a button exists, so with a null button neither listener ever triggers
            // an update.
            wasUpdated = true
        }
        return valid
    }

    /**
     * Stops at the first invalid field, because all short-circuits.
     */
    private fun allValid(checkEmpty: Boolean): Boolean = editTextList.all { it.validate(checkEmpty) }

    private fun bindEditText(editText: ValidationEditText) {
        // Replaces any focus listener the field already had.
        editText.onFocusChangeListener = focusListener
        editText.setValidationUpdateListener(validationListener)
    }

    private fun attachListeners() {
        editTextList.forEach {
            bindEditText(it)
        }
    }
}
