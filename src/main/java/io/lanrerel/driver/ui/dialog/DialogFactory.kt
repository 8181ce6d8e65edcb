/*
 * Builds the app's permission dialogs: a generic one assembled through DialogBuilder from a
 * PermissionStatus, and two fixed dialog fragments for the overlay permission and for battery
 * optimisation. Message texts come from string resources with the app name substituted through
 * AppNameSubstitutor. Button labels are read through the application instance, so the two fixed
 * dialogs depend on SplytApplication.application. The fixed dialogs get their listener attached
 * before being returned, ready for the caller to show.
 */
package io.lanrerel.driver.ui.dialog

import android.content.Context
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.helpers.AppNameSubstitutor
import io.lanrerel.driver.model.model.PermissionStatus
import io.lanrerel.driver.util.dialog.DialogBuilder
import io.lanrerel.driver.util.dialog.DialogHelper

object DialogFactory {

    /**
     * Returns null when context is null. Otherwise the title and rationale are resolved from the
     * permission's type against that context, and the positive button runs listener wrapped in
     * DelegatingRunnable.
     */
    fun createPermissionDialog(
        context: Context?,
        positiveTextId: Int,
        permission: PermissionStatus,
        listener: Runnable
    ): DialogHelper? {
        var dialogHelper: DialogHelper? = null
        context?.let {
            val permissionType = permission.type
            dialogHelper = DialogBuilder(it).apply {
                setPositiveText(positiveTextId)
                setTitle(permissionType.getName(it))
                setMessage(permissionType.getRationale(it))
                setPositiveAction(DelegatingRunnable(listener))
            }.createDefaultHelper()
        }
        return dialogHelper
    }

    /**
     * Creates a Dialog instance with pre-filled textual values.
     *
     * @return BaseDialogFragment
     */
    fun createOverlayPermissionDialog(listener: BaseDialogFragment.DialogListener?): BaseDialogFragment {
        val dialog = OverlayPermissionDialog()
        dialog.message =
            AppNameSubstitutor.replaceAppNameFromResource(SplytApplication.application, R.string.missing_perms_window_overlay_rationale)
        dialog.negativeText = getString(R.string.dialog_generic_cancel)
        dialog.positiveText = getString(R.string.dialog_generic_ok)
        dialog.setListener(listener)
        return dialog
    }

    /**
     * Unlike the overlay dialog, it has only a positive button, and isCancelable = false stops
     * back press or an outside touch from dismissing it, so the user has to press OK.
     */
    fun createBatteryOptimizationDialog(listener: BaseDialogFragment.DialogListener?): BaseDialogFragment {
        val dialog = BatteryOptimizationDialog()
        dialog.message =
            AppNameSubstitutor.replaceAppNameFromResource(SplytApplication.application, R.string.manual_ignore_battery_optimization_message)
        dialog.positiveText = getString(R.string.dialog_generic_ok)
        dialog.isCancelable = false
        dialog.setListener(listener)
        return dialog
    }

    enum class DialogType {
        OVERLAY, IGNORE_OPTIMIZATION
    }

    private fun getString(id: Int): String {
        return appInstance.getString(id)
    }

    private val appInstance: SplytApplication
        get() {
            return SplytApplication.application
        }

    /**
     * Forwards run() to the wrapped listener without adding any behaviour of its own.
     */
    private class DelegatingRunnable constructor(val listener: Runnable) : Runnable{
        override fun run() {
            listener.run()
        }

    }
}
