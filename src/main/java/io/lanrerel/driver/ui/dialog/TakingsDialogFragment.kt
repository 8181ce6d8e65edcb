/*
 * Creates the earnings dialog at once with a wait text and starts the pay request. The callbacks
 * then rewrite the message: seven labelled amounts on success, or a generic error text on failure.
 * Every amount is formatted in the currency that the app config finds for the driver's partner
 * currency code.
 */
package io.lanrerel.driver.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.controller.fetch.FetchController
import io.lanrerel.driver.controller.network.pay.PayGetRequest
import io.lanrerel.driver.helpers.AmountFormatter
import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.dao.ApplicationStateDAO

/**
 * Shows the driver's earnings, fetched from the server when the dialog is created.
 */
class TakingsDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The message starts as a wait text, so the dialog has a message view to update later.
        val dialog = AlertDialog.Builder(context!!)
                .setTitle(R.string.menu_earnings)
                .setMessage(getString(R.string.dialog_progress))
                .setPositiveButton(R.string.dialog_generic_ok, null)
                .create()
        // The request starts while the dialog is still being built; its callbacks update the
        // message of the dialog returned below.
        FetchController(activity, object : PayGetRequest.Delegate() {
            override fun onResult(result: PayGetRequest.Response?) {
                // A null result leaves the wait text in place.
                result?.let { dialog.setMessage(formatTakings(dialog.context, it)) }
            }

            // Any error replaces the wait text with the generic request error.
            override fun onError(exception: NetworkException?): Boolean {
                dialog.setMessage(dialog.context.getString(R.string.dialog_generic_request_error))
                return true
            }
        }).fetch()
        return dialog
    }

    /**
     * Pairs each label string with its amount and formats every amount with the same currency, one
     * line per pair in the order listed.
     */
    private fun formatTakings(context: Context, takings: PayGetRequest.Response): String {
        // Amounts are in minor units of the driver's partner currency.
        val currency = ApplicationConfigDAO.applicationConfig.getCurrencyWithCode(ApplicationStateDAO.driver?.partner?.currencyCode)
        val lines = listOf(
                R.string.takings_total to takings.totalEarnings,
                R.string.takings_cash to takings.takingsCash,
                R.string.takings_online to takings.takingsOnline,
                R.string.takings_toll_roads to takings.tollRoads,
                R.string.takings_commission to takings.commission,
                R.string.takings_credit to takings.driverCredit,
                R.string.takings_balance to takings.balance
        )
        // Each label resource takes the formatted amount as its format argument.
        return lines.joinToString("\n") { (label, amount) -> context.getString(label, AmountFormatter.format(amount, currency)) }
    }

    companion object {
        fun newInstance(): TakingsDialogFragment {
            return TakingsDialogFragment()
        }
    }
}
