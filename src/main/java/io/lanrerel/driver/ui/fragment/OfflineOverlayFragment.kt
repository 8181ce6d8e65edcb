/*
 * Overlay shown while the driver is offline, with a switch to go back online and a logout button.
 * Turning the switch on sends an IDLE state update through DriverStateController. A failed update
 * either reloads the app from the splash screen when there is no internet, or switches the toggle
 * back off. The overlay's dimming follows the offset reported by the animatable root view.
 */
package io.lanrerel.driver.ui.fragment

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.CompoundButton
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout
import com.zalretro.common.util.shared.animatable.ValueListener
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.network.IdGenerator
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.driver.DriverStateController
import io.lanrerel.driver.controller.network.user.UpdateStateRequest
import io.lanrerel.driver.model.model.user.DriverState

class OfflineOverlayFragment : ContentFragment() {

    private lateinit var viewAnimatableRoot: AnimatableFrameLayout
    private lateinit var viewOverlay: View
    private lateinit var logoutButton: View
    private lateinit var stateSwitch: SwitchCompat

    /**
     * Assigned in the init block at construction, so it is ready before initViews attaches it to
     * the switch.
     */
    private lateinit var checkedChangeListener: CompoundButton.OnCheckedChangeListener

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        viewAnimatableRoot = rootView.findViewById(R.id.animatable_root)
        viewOverlay = rootView.findViewById(R.id.view_overlay)
        logoutButton = rootView.findViewById(R.id.button_logout)
        stateSwitch = rootView.findViewById(R.id.switch_state)

        viewAnimatableRoot.setTranslationAnimationEnabled(false)
        viewAnimatableRoot.setValueListener(object : ValueListener {
            override fun onValueChanged(offset: Float) {
                // Dimming falls as the offset grows, from 0.5 at offset 0 to 0 at offset 1. For
                // example, offset 0.4 gives (1 − 0.4) × 0.5 = 0.3.
                viewOverlay.alpha = (1 - offset) * 0.5f
            }
        })

        logoutButton.setOnClickListener(LogoutClickListener)

        stateSwitch.setOnCheckedChangeListener(checkedChangeListener)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_offline_overlay
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A stateless singleton, so one instance serves every fragment; logout goes through the
     * application object.
     */
    object LogoutClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            SplytApplication.application.logout()
        }
    }

    private val networkCallback = object : UpdateStateRequest.Delegate() {
        override fun onResult(responseData: UpdateStateRequest.Response?) {

        }

        override fun onError(error: NetworkException?): Boolean {
            // Both branches return true. Setting isChecked false fires the change listener with
            // false, which sends no request.
            if (IdGenerator.isNoInternet(error)) {

                // cancel the error, we'll reload app
                SplytApplication.application.openSplashScreen()

            } else {
                // enable the switch again for the user to try
                stateSwitch.isChecked = false
            }

            return true
        }
    }

    init {
        checkedChangeListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only the off-to-on change sends a request; turning the switch off does nothing
                // here.
                if (isChecked) {
                    // switched on, notify
                    val stateController = DriverStateController(activity, networkCallback)
                    stateController.updateState(DriverState.IDLE)
                }
            }
        }
    }
}
