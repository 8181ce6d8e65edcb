/*
 * Builds a read-only dialog for the passenger group that newInstance stored in the arguments. Each
 * detail line is added only when its value exists. A missing group gives a dialog with no title
 * and an empty message.
 */
package io.lanrerel.driver.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import com.oga.driver.R
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

/**
 * Shows a passenger group: the initiator's name, pickup and drop-off addresses and the payment
 * type.
 */
class GroupInfoDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val group: JourneyPassengerGroup? = arguments?.getParcelable(KEY_GROUP)
        val lines = ArrayList<String>()
        // One line per known value, joined with newlines below. A null address is skipped rather
        // than shown blank.
        group?.pickup?.address?.let { lines.add(getString(R.string.joruney_request_pickup_at, it)) }
        group?.dropoff?.address?.let { lines.add(getString(R.string.group_info_dropoff_at, it)) }
        group?.let { lines.add(getString(R.string.journey_summary_payment_type, getString(it.getPaymentTypeString()))) }
        return AlertDialog.Builder(context!!)
                .setTitle(group?.let { it.groupInitiator?.passenger?.fullName })
                .setMessage(lines.joinToString("\n"))
                .setPositiveButton(R.string.dialog_generic_ok, null)
                .create()
    }

    companion object {
        private const val KEY_GROUP = "group"

        fun newInstance(group: JourneyPassengerGroup): GroupInfoDialogFragment {
            val fragment = GroupInfoDialogFragment()
            // Kept in the arguments bundle, so the group is still there when the system recreates
            // the fragment.
            fragment.arguments = Bundle().apply { putParcelable(KEY_GROUP, group) }
            return fragment
        }
    }
}
