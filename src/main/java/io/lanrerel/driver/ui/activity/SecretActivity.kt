/*
 * A hidden settings screen for the GPS mode, low-volume and mute preferences, a settings reset and
 * the server URL choice. initViews loads the stored preferences into switches and then attaches
 * listeners that write each change back at once. It preselects the URL spinner from the saved URL,
 * and a URL not among the three environments goes into the custom input at position 4.
 * selectedIndex keeps that starting position. exitOrPopBackStack compares the spinner against it:
 * a changed choice goes to the application's handleUrl, otherwise an authenticated user is sent to
 * MainActivity and the screen closes. onCreate drains the secret counter.
 */
package io.lanrerel.driver.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import com.zalretro.common.environment.ServerEnvironment
import com.zalretro.common.util.ViewUtil.findActivityViewAndBindClick
import com.zalretro.common.util.ViewUtil.withNewTask
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.config.ConnectionConfig
import io.lanrerel.driver.model.config.LocationSettings
import io.lanrerel.driver.model.dao.ApplicationStateDAO

class SecretActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Starting spinner position, compared on exit to detect a URL change; it stays 0 when no URL
     * is saved.
     */
    private var selectedIndex: Int = 0
    private lateinit var customUrlInput: EditText
    private lateinit var urlSpinner: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Counts the secret count down until it is exhausted.
        while(!ApplicationHelper.isSecretCountExhausted()) {
            ApplicationHelper.decrementSecretCount()
        }
    }

    override fun initViews() {
        super.initViews()

        customUrlInput = findActivityViewAndBindClick(this, R.id.custom_url_input) as EditText
        urlSpinner = findActivityViewAndBindClick(this, R.id.url_selector) as Spinner

        // The GPS switch shows the inverse of manual location, so on means automatic GPS;
        // GpsToggleListener writes the inverse back.
        findViewById<SwitchCompat>(R.id.activity_secret_gps).isChecked = !LocationSettings.isManualLocationEnabled()
        findViewById<SwitchCompat>(R.id.activity_secret_low_volume).isChecked = ApplicationHelper.isLowVolumeEnabled()
        findViewById<SwitchCompat>(R.id.activity_mute_volume).isChecked = ApplicationHelper.isMuteEnabled()

        // Listeners are attached after the initial isChecked values, so loading stored values does
        // not write them back.
        findViewById<SwitchCompat>(R.id.activity_secret_gps).setOnCheckedChangeListener(GpsToggleListener)
        findViewById<SwitchCompat>(R.id.activity_secret_low_volume).setOnCheckedChangeListener(LowVolumeToggleListener)
        findViewById<SwitchCompat>(R.id.activity_mute_volume).setOnCheckedChangeListener(MuteToggleListener)
        findViewById<Button>(R.id.activity_secret_reset).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // With a saved URL, settings are reset and the default connection URL is handed to
                // handleUrl while the screen stays open. Otherwise the switches are reset and
                // their listeners fire, for example GPS true leads to
                // setEnableManualLocation(false) and low volume false leads to
                // setLowVolumeEnabled(false). The mute switch is left as is.
                if(ApplicationHelper.getSavedUrl() != null) {
                    ApplicationHelper.resetSettings()
                    SplytApplication.application.handleUrl(ConnectionConfig.defaultConnectionURL.url)
                } else {
                    ApplicationHelper.resetSettings()
                    findViewById<SwitchCompat>(R.id.activity_secret_gps).isChecked = true
                    findViewById<SwitchCompat>(R.id.activity_secret_low_volume).isChecked = false
                    finish()
                }
            }
        })

        val savedUrl = ApplicationHelper.getSavedUrl()
        if (savedUrl != null) {
            // Positions 0 to 2 must match the order of entries in R.array.url_wsapi for the
            // preselection to be right.
            val urls = arrayOf(
                ServerEnvironment.sandbox.url,
                ServerEnvironment.QA.url,
                ServerEnvironment.PRODUCTION.url
            )
            if(urls.contains(savedUrl)) {
                selectedIndex = urls.indexOf(savedUrl)
            } else {
                // Position 4 is the custom URL entry
                selectedIndex = 4
                // The unknown saved URL is shown for editing in the custom input.
                customUrlInput.setText(savedUrl)
            }
        }
        urlSpinner = findViewById<View>(R.id.url_selector) as Spinner
        val adapter = ArrayAdapter
            .createFromResource(
            this,
            R.array.url_wsapi,
            R.layout.spinner_item)
        urlSpinner.setAdapter(adapter)
        urlSpinner.setSelection(selectedIndex)
        urlSpinner.setOnItemSelectedListener(this)
    }

    override fun exitOrPopBackStack(popBackStack: Boolean) {
        // For example, saved QA starts at index 1, and picking LIVE calls
        // handleUrl(PRODUCTION.url) without finishing. Staying on position 4 while editing the
        // custom text counts as no change.
        if(urlSpinner.getSelectedItemPosition() != selectedIndex) {
            SplytApplication.application.handleUrl(getUrlForName(urlSpinner.getSelectedItem().toString()))
        } else {
            if(ApplicationStateDAO.applicationState.hasAuthenticatedUser()) {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Choosing the custom entry moves focus to the URL input; any other entry drops that
        // focus.
        if(position == 4) {
            customUrlInput.requestFocus()
        } else {
            customUrlInput.clearFocus()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Falls back to an empty title if the string lookup yields null.
     */
    override fun getDefaultTitle() = getString(R.string.secret_code_enabled_title) ?: ""

    override fun shouldShowUpNavigation() = true

    override fun getLayoutId() = R.layout.activity_secret

    private fun getUrlForName(name: String): String {
        // Maps a spinner label to its URL; any other label returns the custom input text, which
        // can be empty.
        return when (name) {
            "LIVE" -> ServerEnvironment.PRODUCTION.url
            "QA" -> ServerEnvironment.QA.url
            "SANDBOX" -> ServerEnvironment.sandbox.url

            else -> customUrlInput.getText().toString()
        }
    }

    companion object Launcher {
        fun start(context: Context) {
            // Builds an explicit ACTION_MAIN intent for this class and passes it through
            // withNewTask before starting it.
            context.startActivity(withNewTask(Intent(Intent.ACTION_MAIN).setClass(context, SecretActivity::class.java)))
        }
    }

    /**
     * A stateless singleton that writes the mute preference as soon as the switch changes.
     */
    private object MuteToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            ApplicationHelper.setMuteEnabled(isChecked)
        }
    }

    private object GpsToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Inverted: turning GPS on disables manual location.
            ApplicationStateDAO.setEnableManualLocation(!isChecked)
        }
    }

    private object LowVolumeToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Writes the low-volume preference as soon as the switch changes.
            ApplicationHelper.setLowVolumeEnabled(isChecked)
        }
    }
}
