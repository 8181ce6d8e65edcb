package io.lanrerel.driver.ui.view

import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import com.oga.driver.R
import io.lanrerel.driver.helpers.IconLoader

/**
 * Attaches to an [EditText] and an [ImageView] acting as an eye-toggle button.
 * Clicking the eye flips the password input between masked and visible states
 * and swaps the icon to reflect the current mode.
 *
 * @param passwordEdit the [EditText] whose input type is toggled
 * @param eyeButton    the [ImageView] used as the toggle button
 */
class PasswordEyeToggle(
        private val passwordEdit: EditText,
        private val eyeButton: ImageView
) {

    fun attach() {
        eyeButton.setOnClickListener { toggleVisibility() }
        syncIcon()
    }

    fun toggleVisibility() {
        // Read before inputType is reassigned, since the restore below depends on it.
        val cursorPosition = passwordEdit.selectionStart
        val showPassword = !isPasswordVisible()

        // Both flag bits are cleared before one state is set, e.g. 0x91 and ~0x90 = 0x01, then or
        // 0x80 gives 0x81.
        val currentFlags = passwordEdit.inputType and INPUT_MASK_PASSWORD.inv()
        val newFlags = currentFlags or if (showPassword) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordEdit.inputType = newFlags

        // Restore cursor position
        passwordEdit.setSelection(cursorPosition)

        updateIcon(showPassword)
    }

    private fun updateIcon(visible: Boolean) {
        // The icon shows the action a tap will take: a closed eye while the text is shown.
        val iconRes = if (visible) {
            R.drawable.vector_password_eye_closed
        } else {
            R.drawable.vector_password_eye_open
        }
        eyeButton.setImageDrawable(IconLoader.loadIcon(iconRes))
    }

    private fun isPasswordVisible(): Boolean {
        // Visible only when both mask bits are set; 0x80 alone counts as hidden.
        return (passwordEdit.inputType and INPUT_MASK_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }

    private fun syncIcon() {
        updateIcon(isPasswordVisible())
    }
}

private const val INPUT_MASK_PASSWORD: Int = 0x90
