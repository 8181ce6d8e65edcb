/*
 * Shows a notice about lost connectivity that cannot be cancelled. Confirming it, or receiving a
 * Singletons.Marker event, reopens the splash screen and finishes the hosting activity.
 */
package io.lanrerel.driver.ui.fragment.notifier

import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.model.singletons.Singletons
import org.greenrobot.eventbus.Subscribe

class NoInternetFragment : NotifierFragment() {

    override fun getTitle(): String = ""

    override val isEventBusEnabled: Boolean = true


    override fun getTitleText(): String =
        getString(R.string.cancel_no_internet_headline) ?: ""

    override fun getMessageText(): String =
        getString(R.string.cancel_no_internet_message) ?: ""

    override fun getConfirmText(): String =
        getString(R.string.generic_try_again) ?: ""

    override fun getThemeResId(): Int = R.style.AppTheme_grey

    override fun isCancelable(): Boolean = false

    override fun isDismissible(): Boolean = true

    /**
     * Left empty because the cancel button stays hidden, since isCancelVisible keeps its false
     * default.
     */
    override fun onCancel() {}

    override fun onConfirm() {
        reopenSplashAndFinish()
    }

    private fun reopenSplashAndFinish() {
        SplytApplication.application.openSplashScreen()
        activity?.finish()
    }

    /**
     * Any Singletons.Marker event triggers the same restart as the confirm action.
     */
    @Subscribe
    fun onEvent(event: Singletons.Marker) {
        reopenSplashAndFinish()
    }
}
