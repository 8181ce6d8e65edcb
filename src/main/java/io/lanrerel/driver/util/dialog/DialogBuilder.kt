/*
 * Collects dialog texts, layout and actions, then createHelper inflates the layout and fills
 * whichever title, message and button views exist. It builds a borderless AppCompatDialog and
 * wraps it in a reflectively created DialogHelper subclass. Texts and layout are read at that
 * call, while the positive action, autoDismiss and callback are read later, at click or dismiss
 * time. A DismissFlag shared by the button listeners and the dismiss listener tells callback
 * whether the positive button closed the dialog.
 */
package io.lanrerel.driver.util.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.oga.driver.R

class DialogBuilder(private val context: Context?) {
    companion object {
        /**
         * Keeps the constructor's default title but switches to the confirm layout with yes and
         * cancel labels.
         */
        fun createConfirmDialog(context: Context?): DialogBuilder {
            val builder = DialogBuilder(context)
            builder.setLayoutId(R.layout.dialog_confirm)
            builder.setPositiveText(R.string.generic_yes)
            builder.setNegativeText(R.string.generic_cancel)

            return builder
        }
    }

    private var title: String? = null
    private var message: String? = null

    private var positiveText: String? = null
    private var negativeText: String? = null

    /**
     * The layout should provide TextViews with ids text_title, text_message, button_action and
     * button_action_negative, and any id not found is skipped.
     */
    private var layoutId = R.layout.dialog_information

    private val cancelable: Boolean = true
    private var autoDismiss = true

    private var positiveAction: Runnable? = null
    private var negativeAction: Runnable? = null

    /**
     * A null context leaves all three texts null, and a null title later hides the title view.
     */
    init {
        this.title = context?.getString(R.string.dialog_default_title)
        this.positiveText = context?.getString(R.string.dialog_default_button_title)
        this.negativeText = context?.getString(R.string.generic_cancel)
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        this.autoDismiss = autoDismiss
    }

    fun isAutoDismiss(): Boolean {
        return autoDismiss
    }

    fun setPositiveAction(action: Runnable?) {
        this.positiveAction = action
    }

    fun getPositiveAction(): Runnable? {
        return positiveAction
    }

    fun getNegativeAction(): Runnable? {
        return negativeAction
    }

    // Convenience method.
    fun setPositiveText(resId: Int) {
        this.positiveText = context?.getString(resId)
    }

    // Convenience method.
    fun setNegativeText(resId: Int) {
        this.negativeText = context?.getString(resId)
    }

    /**
     * Invoked from the helper's dismiss listener with the dialog and whether the positive button
     * triggered the dismissal. It is read only when dismissal happens, so it may be set after
     * createHelper.
     */
    var callback: ((dialog: Dialog, shouldDismiss: Boolean) -> Unit)? = null

    private fun createDialog(dialogView: View): AppCompatDialog {
        val dialog = AppCompatDialog(context)
        // The title bar must be removed before setContentView, since window features cannot be
        // requested after content is set.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        dialog.setContentView(dialogView)

        styleDialog(dialog)

        return dialog
    }

    private fun styleDialog(dialog: Dialog): Dialog {
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, -1)
            it.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return dialog
    }

    /**
     * The helper class needs a public constructor taking exactly an AppCompatDialog. Otherwise
     * getConstructor throws, and createHelper rewraps that as a RuntimeException.
     */
    private fun <T: DialogHelper> instantiateHelper(helperClass: Class<T>, dialog: AppCompatDialog): T {
        val constructor = helperClass.getConstructor(AppCompatDialog::class.java)

        return constructor.newInstance(dialog)
    }

    /**
     * Shared by the button listeners and the dismiss listener of one helper, and a fresh one is
     * made per createHelper call.
     */
    inner class DismissFlag {
        var shouldDismiss: Boolean = false
    }

    fun createDefaultHelper(): DialogHelper {
        return createHelper<DialogHelper>(DialogHelper::class.java)
    }

    fun <T: DialogHelper> createHelper(helperClass: Class<T>): T {
        val view = LayoutInflater.from(context).inflate(layoutId, null)

        var titleTextView: TextView? = null
        var messageTextView: TextView? = null

        var positiveButton: TextView? = null
        var negativeButton: TextView? = null

        titleTextView = view.findViewById(R.id.text_title) as TextView?
        messageTextView = view.findViewById(R.id.text_message) as TextView?

        positiveButton = view.findViewById(R.id.button_action) as TextView?
        negativeButton = view.findViewById(R.id.button_action_negative) as TextView?

        titleTextView?.text = title
        messageTextView?.text = message

        positiveButton?.text = positiveText
        negativeButton?.text = negativeText

        // Only the title collapses when null, while a null message leaves an empty but visible
        // message view.
        if (title == null && titleTextView != null) {
            titleTextView.visibility = View.GONE
        }

        val dialog = createDialog(view)
        val dismissFlag = DismissFlag()

        val helper: T
        try {
             helper = instantiateHelper(helperClass, dialog)
        } catch (ex: Exception) {
            throw RuntimeException(String.format("Failed to create DialogHelper class [%s]", helperClass), ex)
        }

        positiveButton?.setOnClickListener {
            // Set before dismissing so the dismiss listener reports a positive close.
            dismissFlag.shouldDismiss = true

            // With autoDismiss off the dialog may stay open; the flag is cleared after the action
            // then, so a later back press or outside tap reports false.
            if (dialog.isShowing && isAutoDismiss()) {
                dialog.dismiss()
            }

            // Looked up at click time, and a set positive action replaces the helper's
            // onPositiveClick rather than adding to it.
            val action = getPositiveAction()

            if (action != null) {
                action.run()
            } else {
                helper.onPositiveClick()
            }

            if (dialog.isShowing) dismissFlag.shouldDismiss = false
        }

        negativeButton?.setOnClickListener {
            dismissFlag.shouldDismiss = false

            if (dialog.isShowing) {
                dialog.dismiss()
            }

            val action = getNegativeAction()

            if (action != null) {
                action.run()
            } else {
                helper.onNegativeClick()
            }
        }

        styleDialog(dialog)

        // Registered on the helper rather than the dialog, because the helper already owns the
        // dialog's dismiss listener and forwards to this one.
        helper.setOnDismissListener(object: DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                callback?.invoke(dialog, dismissFlag.shouldDismiss)
            }
        })

        return helper
    }
}
