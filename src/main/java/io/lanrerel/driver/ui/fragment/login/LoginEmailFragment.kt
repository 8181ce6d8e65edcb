/*
 * Signs the driver in with an email and a password, and hosts a hidden entry to a debug screen.
 * The login button is enabled only when both fields have text and no request is running. Tapping
 * it sets requestInProgress, disables the button and hands the credentials to LoginController with
 * loginCallback. That callback either opens the splash screen and closes this one, or re-enables
 * the button and may show the error label. The header view counts taps through ApplicationHelper;
 * once the secret is enabled, a long press asks for a password before SecretActivity is started.
 */
package io.lanrerel.driver.ui.fragment.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.ViewUtil.findViewAndBindClick
import com.zalretro.common.util.getColor
import com.zalretro.common.util.shared.TextWatcherAdapter
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.login.LoginController
import io.lanrerel.driver.controller.network.auth.SignInRequest
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.config.DebugSettings
import io.lanrerel.driver.helpers.ToastHelper
import io.lanrerel.driver.ui.activity.SecretActivity
import io.lanrerel.driver.ui.activity.login.LoginHelpActivity
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.view.PasswordEyeToggle

class LoginEmailFragment : BaseFragment() {
    /**
     * On success requestInProgress is left true, so the help link and the login button stay inert
     * while the screen closes.
     */
    private val loginCallback = object : SignInRequest.Delegate() {
        override fun onResult(responseData: SignInRequest.Response?) {
            SplytApplication.application.openSplashScreen()
            closeScreen()
        }

        // Clears the in-progress flag and re-enables the button so the user can try again.
        override fun onError(error: NetworkException?): Boolean {
            requestInProgress = false
            loginButton.isEnabled = true
            if (error is ResponseErrorException) {
                val response = error.response
                // Because && binds tighter than ||, this matches exactly the pairs 400/1007 and
                // 401/1002. For example, errgr 401 with errno 1007 leaves the label hidden.
                if (response != null && (response.errgr == 400 && response.errno == 1007 || response.errgr == 401 && response.errno == 1002)) {
                    errorLabel.visibility = View.VISIBLE
                }
            }
            // Returns true for every error, including NetworkException values that are not
            // ResponseErrorException.
            return true
        }
    }

    private lateinit var emailEdit: EditText
    private lateinit var passwordEdit: EditText
    private lateinit var errorLabel: View
    private lateinit var passwordEyeButton: ImageView
    private lateinit var loginButton: Button

    private lateinit var helpView: View

    private lateinit var secretView: View

    /**
     * Set by the login button and cleared only in onError. While it is set, the help link, the
     * login button and text-change updates do nothing.
     */
    private var requestInProgress: Boolean = false

    /**
     * One watcher serves both fields, so typing in either one re-evaluates the login button.
     */
    private val emailTextWatcher = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateLoginButtonState()
        }
    }

    private lateinit var passwordEye: PasswordEyeToggle

    private fun updateLoginButtonState() {
        if (!requestInProgress) {
            // Any edit hides an error label that is showing.
            errorLabel.visibility = View.GONE
            // Example: email "a@b" with an empty password leaves the button disabled; typing one
            // password character enables it.
            loginButton.isEnabled = emailEdit.text.isNotEmpty() && passwordEdit.text.isNotEmpty()
        }
    }

    override fun getLayoutResId() = R.layout.fragment_login_email

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        helpView = findViewAndBindClick(view, R.id.help) {
            if (!requestInProgress) {
                startActivity(Intent(activity, LoginHelpActivity::class.java))
            }
        }

        // The as casts throw ClassCastException if these ids resolve to views of other types.
        emailEdit = findViewAndBindClick(view, R.id.login_email) as EditText
        passwordEdit = findViewAndBindClick(view, R.id.login_password) as EditText
        errorLabel = findViewAndBindClick(view, R.id.error_label)
        passwordEyeButton = findViewAndBindClick(view, R.id.password_eye) as ImageView
        passwordEye = PasswordEyeToggle(passwordEdit, passwordEyeButton)
        passwordEye.attach()
        loginButton = findViewAndBindClick(view, R.id.login_button) {
            if (!requestInProgress) {
                // Setting the flag before the request starts turns repeated taps into no-ops until
                // onError clears it.
                requestInProgress = true
                val email = emailEdit.text.toString()
                val password = passwordEdit.text.toString()
                loginButton.isEnabled = false
                LoginController(activity, loginCallback).login(email, password)
            }
        } as Button

        emailEdit.addTextChangedListener(emailTextWatcher)
        passwordEdit.addTextChangedListener(emailTextWatcher)

        passwordEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's Go action submits only if the button is enabled, and it is
                // consumed either way. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (loginButton.isEnabled) {
                        loginButton.performClick()
                    }
                    return true
                }
                return false
            }
        })

        secretView = findViewAndBindClick(view, R.id.item_menu_header_secret)
        // Each tap counts the secret count down; highlight and toast appear only once it becomes
        // enabled.
        secretView.setOnClickListener {
            ApplicationHelper.decrementSecretCount()
            if (ApplicationHelper.isSecretEnabled()) {
                ToastHelper.showShort(R.string.secret_code_enabled_message)

                applySecretHighlight(it)
            }
        }
        // A long press does nothing until the secret is enabled, and returning true consumes it so
        // no click follows.
        secretView.setOnLongClickListener {
            if (ApplicationHelper.isSecretEnabled()) {
                showSecretPrompt()
            }
            true
        }
        // Applies the highlight at creation, so a secret that ApplicationHelper already reports as
        // enabled shows before any tap.
        applySecretHighlight(secretView)

        // Runs once, so the button starts disabled while either field is empty and the error label
        // starts hidden.
        updateLoginButtonState()

        return view
    }

    private fun applySecretHighlight(view: View?) {
        // Clears the background when the secret is not enabled, so no highlight is left over.
        if (ApplicationHelper.isSecretEnabled()) view?.setBackgroundColor(getColor(R.color.styleColourPrimaryLight))
        else view?.background = null
    }

    private fun showSecretPrompt() {
        // Once unlocked, later long presses skip the password dialog.
        if (ApplicationHelper.isSecretUnlocked()) {
            openSecretActivity()
            return
        }

        val alert = AlertDialog.Builder(activity, R.style.passwordAlertStyle)
        alert.setTitle("Enter Password")

        val input = EditText(activity)

        // Combining the text class with the password variation masks the typed characters.
        input.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        input.setTextColor(Color.BLACK)
        alert.setView(input)

        alert.setPositiveButton("OK") { _, _ ->
            if (input.text.toString() == DebugSettings.SECRET_MENU_PASSWORD) {
                ApplicationHelper.setSecretUnlocked(true)
                openSecretActivity()
            }
        }
        alert.setNegativeButton("Cancel", CancelClickListener)
        alert.show()
    }

    private fun openSecretActivity() {
        SecretActivity.start(this.activity.applicationContext)
    }

    /**
     * One shared listener, reused by every prompt, that cancels the dialog when Cancel is pressed.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.cancel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
