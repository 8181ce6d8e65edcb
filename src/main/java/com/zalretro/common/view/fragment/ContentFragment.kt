package com.zalretro.common.view.fragment

import android.app.Fragment
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zalretro.common.util.BundleUtil
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.base.BaseActivity

/**
 * Base of the screens shown in a BaseActivity container: inflates getLayoutResId, then calls
 * initViews and updateViews once the view exists, and gives the activity its title, toolbar and
 * window settings.
 */
abstract class ContentFragment : Fragment() {

    private var viewCreated = false
    private var closing = false
    private var layoutListener: LayoutListener? = null
    private val readyActions = ArrayList<() -> Unit>()

    /**
     * While set, the screen ignores further user actions.
     */
    var isProcessing = false

    /** The inflated layout; only valid between onCreateView and onDestroyView. */
    val rootView: View
        get() = view!!

    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    val isPaused: Boolean
        get() = !isResumed

    val isFragmentActive: Boolean
        get() = isAdded && !isClosing()

    /** A positive drawable id replaces the activity's navigation icon. */
    open val navigationIconRes: Int
        get() = 0

    open val backgroundColorRes: Int
        get() = android.R.color.transparent

    /** -1 leaves the window's soft input mode unchanged. */
    open val softInputMode: Int
        get() = -1

    open val requestedOrientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    protected abstract fun getLayoutResId(): Int

    open fun getHostContext(): Context? = activity

    /** Null lets the activity show its default title. */
    open fun getTitle(): String? = null

    open fun showTitle(): Boolean = true

    open fun showUpNavigation(): Boolean = false

    /** A screen that is not cancelable consumes the back key. */
    open fun isCancelable(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // savedInstanceState is dropped, so subclasses override the shorter form. A subclass whose
        // layout id is 0 must override it, since inflating id 0 fails.
        return onCreateView(inflater, container)
    }

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before viewCreated is set. Any runWhenReady call inside it is queued and
        // runs at the end of this method.
        initViews(savedInstanceState)
        viewCreated = true
        updateViews()

        // View sizes are known only after layout, so onContentReady and the listener wait for it.
        ViewUtils.runOnLayout(view) {
            onContentReady()
            layoutListener?.onFragmentLayout(this)
        }

        // The queue is copied and cleared first, so each queued action runs exactly once even if
        // it calls back into this fragment.
        val actions = ArrayList(readyActions)
        readyActions.clear()
        actions.forEach { it() }
    }

    override fun onResume() {
        super.onResume()
        onFragmentResumed()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibilityChanged(!hidden)
    }

    override fun onDestroyView() {
        // viewCreated is cleared before super, so runWhenReady queues actions again until the next
        // view exists.
        viewCreated = false
        super.onDestroyView()
    }

    /** Finds the views of the layout; called once the view exists. */
    protected open fun initViews(savedInstanceState: Bundle?) {
    }

    /** Shows the current data in the views; called after initViews and by subclasses. */
    open fun updateViews() {
    }

    open fun refresh() {
    }

    /** Called once, after the first layout of the view. */
    protected open fun onContentReady() {
    }

    protected open fun onVisibilityChanged(isVisible: Boolean) {
    }

    protected open fun onFragmentResumed() {
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    /**
     * @return true when the fragment consumed the back navigation
     */
    open fun onBackPressed(fromSystem: Boolean): Boolean {
        // A screen that is not cancelable consumes the back press and stays open.
        return !isCancelable()
    }

    fun isViewCreated(): Boolean = viewCreated

    /**
     * isRemoving covers screens removed by a transaction; closing covers those finished through
     * closeScreen.
     */
    fun isClosing(): Boolean = closing || isRemoving

    /** Closes the screen by finishing the hosting activity. */
    fun closeScreen() {
        // closing is set before finish, so isFragmentActive turns false at once, ahead of
        // detaching.
        closing = true
        activity?.finish()
    }

    /** Runs the action now if the view exists, otherwise once it has been created. */
    fun runWhenReady(action: () -> Unit) {
        if (viewCreated) {
            action()
        } else {
            // Queued actions run in the order they were added.
            readyActions.add(action)
        }
    }

    fun refreshToolbar() {
        baseActivity?.updateToolbar()
    }

    fun setLayoutListener(listener: LayoutListener?) {
        layoutListener = listener
    }

    /** Stores the object in the arguments, where the fragment reads it back. */
    fun setSharedData(data: Parcelable) {
        val bundle = arguments ?: Bundle()
        // Like setArguments, this must happen before the fragment is added.
        BundleUtil.putParcelable(bundle, data)
        arguments = bundle
    }

    /**
     * This gives null without a view or a matching id. The cast to T is unchecked, so a wrong type
     * fails where the result is used.
     */
    fun <T : View> findView(id: Int): T? = view?.findViewById(id)

    fun findTextView(id: Int): TextView? = findView(id)

    fun findButton(id: Int): Button? = findView(id)

    fun findRecyclerView(id: Int): RecyclerView? = findView(id)

    interface LayoutListener {
        fun onFragmentLayout(fragment: ContentFragment)
    }
}
