package io.lanrerel.driver.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.oga.driver.R

/**
 * Asks the driver to confirm cancelling the journey. Yes hands RESULT_OK to the target fragment
 * under its request code (InJourneyController then cancels the journey); Cancel only closes.
 */
class LocationPermissionDialog : DialogFragment() {

    /**
     * Without a target fragment, Yes only closes the dialog; the result carries no data intent.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_cancel_journey_message)
                .setPositiveButton(R.string.generic_yes) { _, _ ->
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                }
                .setNegativeButton(R.string.generic_cancel, null)
                .create()
    }
}
