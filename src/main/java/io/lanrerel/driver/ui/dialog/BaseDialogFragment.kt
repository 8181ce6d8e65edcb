package io.lanrerel.driver.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base of the dialogs shown with the activity's fragment manager: a message, an optional content
 * view, a positive and an optional negative button. The positive button runs
 * onPositiveAction(), which reports success to the listener; the negative button or a
 * cancel reports failure.
 */
abstract class BaseDialogFragment : DialogFragment() {

    interface DialogListener {
        fun onDialogResult(success: Boolean)
    }

    /**
     * Set these before the dialog is shown; they are read only when it is built.
     */
    var message: String? = null
    var positiveText: String? = null
    var negativeText: String? = null
    /**
     * With no listener set, results are dropped.
     */
    private var listener: DialogListener? = null

    fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    open fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(createContentView(activity.layoutInflater, null, savedInstanceState))
        // Without positiveText no positive button is added, and likewise for the negative one.
        positiveText?.let { builder.setPositiveButton(it) { _, _ -> onPositiveAction() } }
        negativeText?.let { builder.setNegativeButton(it) { _, _ -> notifyResult(false) } }
        return builder.create()
    }

    /**
     * A cancel, such as a back press, also reports false to the listener.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        notifyResult(false)
    }

    /**
     * The positive action. Subclasses start their request first, then call this.
     */
    open fun onPositiveAction() {
        notifyResult(true)
    }

    private fun notifyResult(success: Boolean) {
        listener?.onDialogResult(success)
    }
}
