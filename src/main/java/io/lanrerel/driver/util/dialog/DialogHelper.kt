/*
 * The constructor claims the dialog's dismiss listener and show() claims its show listener, so
 * other code listens through setOnDismissListener. On show, views bind before onDialogShown. On
 * dismiss, the external listener runs before onDialogDismissed.
 */
package io.lanrerel.driver.util.dialog

import android.content.DialogInterface
import android.support.v7.app.AppCompatDialog
import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.Logger

// Attaches show/dismiss listeners to a dialog and lets subclasses perform UI operations
// on it directly.
open class DialogHelper(val dialog: AppCompatDialog?) : DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    private var actionButton: View? = null

    init {
        // The type is nullable, but a null dialog fails construction, so the later !! and ?. uses
        // never meet null.
        if (dialog == null) {
            throw RuntimeException("No dialog given in DialogHelper")
        }
        dialog.setOnDismissListener(this)
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.onDismissListener = listener
    }

    protected open fun bindViews() {
        // Runs on each show, after the content view exists, so the lookup can find the button.
        actionButton = findViewByIdOrNull(R.id.button_action)
    }

    protected open fun onDialogShown() {

    }

    protected open fun onDialogDismissed() {

    }

    open fun onPositiveClick() {}

    open fun onNegativeClick() {}

    private fun findViewByIdOrNull(resId: Int): View? {
        return dialog?.findViewById(resId)
    }

    override fun onShow(di: DialogInterface?) {
        bindViews()
        onDialogShown()
    }

    override fun onDismiss(di: DialogInterface?) {
        if (onDismissListener != null) {
            onDismissListener!!.onDismiss(di)
        }

        onDialogDismissed()
    }

    fun show() {
        dialog!!.setOnShowListener(this)

        try {
            dialog.show()
        } catch (ex: Exception) {
            // Show failures are logged and swallowed, so callers get no exception.
            Logger.logError(false, "Failed to display dialog.", ex)
        }
    }
}
