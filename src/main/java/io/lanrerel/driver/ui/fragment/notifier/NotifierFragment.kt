package io.lanrerel.driver.ui.fragment.notifier

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalretro.common.util.setVisible
import com.oga.driver.R
import io.lanrerel.driver.ui.activity.notifier.NotifierUserActivity
import io.lanrerel.driver.ui.fragment.BaseFragment


/**
 * Base for notice screens built on the fragment_notifier layout, with a title, a message, a
 * confirm action and an optional cancel button. initViews finds the views and routes their clicks
 * to the abstract onCancel and onConfirm. updateViews then fills the texts and the cancel button's
 * visibility from the open getters. Subclasses therefore change content by overriding getters
 * rather than touching views. All views are nullable, so one that is missing from the layout is
 * simply skipped.
 */
abstract class NotifierFragment : BaseFragment() {
    private var textConfirm: TextView? = null
    private var textTitle: TextView? = null
    private var textContent: TextView? = null
    private var buttonCancel: Button? = null
    /**
     * Returned by every text getter that a subclass leaves alone.
     */
    private val defaultText = "Need to input"

    /**
     * Handed over by the notifier screen that creates this fragment.
     */
    var callback: NotifierUserActivity.CancelCallback? = null

    protected abstract fun onCancel()

    protected abstract fun onConfirm()

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        buttonCancel = findButton(R.id.fragment_notifier_cancel)
        textTitle = findTextView(R.id.fragment_notifier_title)
        textConfirm = findTextView(R.id.fragment_notifier_confirm)
        textContent = findTextView(R.id.fragment_notifier_content)

        buttonCancel?.setOnClickListener { onCancel() }
        // The confirm action is a TextView with a click listener rather than a Button.
        textConfirm?.setOnClickListener { onConfirm() }
    }

    override fun updateViews() {
        super.updateViews()
        textContent?.text = getMessageText()
        textTitle?.text = getTitleText()
        textConfirm?.text = getConfirmText()
        // The button is hidden unless isCancelVisible is overridden to return true. Its text is
        // set either way.
        buttonCancel?.setVisible(isCancelVisible())
        buttonCancel?.text = getCancelText()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressed(isDialogVisible: Boolean): Boolean {
        return super.onBackPressed(isDialogVisible)
    }

    open fun getCustomView(): View? {
        return null
    }

    open fun getThemeResId(): Int = R.style.AppTheme_grey

    override fun getLayoutResId(): Int = R.layout.fragment_notifier

    open fun isCancelVisible() = false

    /**
     * -1 is returned when a subclass gives no icon of its own.
     */
    open fun getIconResId(): Int = -1

    /**
     * Defaults to false. NoInternetFragment overrides it to return true.
     */
    open fun isDismissible() = false

    open fun getTitleText(): String = defaultText

    open fun getMessageText(): String = defaultText

    open fun getCancelText(): String = defaultText

    open fun getConfirmText(): String = defaultText
}
