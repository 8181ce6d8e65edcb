/*
 * Hosts screens built from ContentFragment instances in R.id.fragment_container and keeps the
 * toolbar, window settings and back navigation in step with whichever fragment is current there.
 * onCreate builds the views, then adds a main fragment only when none exists and none will be
 * restored. Fragment transactions are queued until the activity is resumed, and onResume flushes
 * that queue. A back stack listener reapplies the current fragment's title, navigation icon,
 * background, soft input mode and orientation after every change. The class also shows and hides a
 * delayed progress dialog, and routes runtime permission results to overridable hooks.
 */
package com.zalretro.common.view.base

import android.app.Dialog
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.widget.TextSwitcher
import android.widget.TextView
import com.oga.driver.R
import com.zalretro.common.model.Permission
import com.zalretro.common.util.ContextCache
import io.lanrerel.driver.helpers.ActivityNavigator
import com.zalretro.common.util.MainHandler
import com.zalretro.common.util.PermissionUtils
import com.zalretro.common.util.SharedObjectUtil
import com.zalretro.common.util.StringUtils
import com.zalretro.common.util.TransitionUtil
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.common.view.fragment.FragmentAnimation
import com.zalretro.common.view.drawer.DrawerController
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Non-null only while a dialog exists. hideProgress clears it before dismissing, so a repeated
     * call finds nothing to dismiss.
     */
    private var progressDialog: Dialog? = null
    private var toolbar: Toolbar? = null
    private var splytToolbar: SplytToolbar? = null
    private var titleSwitcher: TextSwitcher? = null
    private var fragmentContainer: View? = null

    /**
     * Set in onResume and cleared in onPause. While false, showFragmentWithOptions queues its work
     * instead of committing.
     */
    private var resumed: Boolean = false
    /**
     * Becomes true only after initViews, so attachToolbar calls made during initViews skip
     * updateToolbar until onCreate calls it once.
     */
    private var initialized: Boolean = false

    /**
     * Iterating this list in onResume walks a snapshot, so removing each action inside the loop
     * cannot throw. An action added during the loop waits for the next onResume.
     */
    private val resumeActions = CopyOnWriteArrayList<Runnable>()
    private val deferredActions = ArrayList<Runnable>()
    /**
     * Checks progressDialog and isFinishing again because it may run a delay after showProgress,
     * by which time the activity may be finishing. hideProgress cancels it if it has not run yet.
     */
    private val showProgressTask = Runnable {
        if (progressDialog == null && !isFinishing) {
            progressDialog = ProgressDialog.show(this,
                    null, StringUtils.getStringByName(this, "dialog_progress"), true)
        }
    }
    private val navigationClickListener = View.OnClickListener { navigateBack(false) }
    /**
     * Refreshes the toolbar and window settings each time the back stack changes, so they follow
     * the fragment that is now on top.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { updateToolbar() }

    companion object {
        /**
         * Shared by every instance. Zero makes showProgress create the dialog at once; any other
         * value is passed to MainHandler.postDelayed.
         */
        var progressDelay: Long = 250

        /**
         * True when the bundle holds fragment state under either the support or the framework key.
         * A null bundle gives false.
         */
        fun hasSavedFragments(savedInstanceState: Bundle?): Boolean {
            return savedInstanceState != null &&
                    (savedInstanceState.containsKey("android:support:fragments")
                            || savedInstanceState.containsKey("android:fragments"))
        }
    }

    protected abstract fun getLayoutId(): Int

    fun getToolbar(): Toolbar? {
        return toolbar
    }

    /**
     * The order matters: the hook runs before the content view, the views are found before
     * initialized is set, and the main fragment is added last. If a main fragment were added while
     * saved fragments are restored, the container would hold both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before onBeforeContentView so that the decision below depends only on the saved
        // bundle.
        val hadSavedFragments = hasSavedFragments(savedInstanceState)
        onBeforeContentView(savedInstanceState)

        val layoutId = getLayoutId()
        // A non-positive id skips setContentView, and initViews then finds only views that already
        // exist.
        if (layoutId > 0) {
            setContentView(layoutId)
        }

        initViews()
        initialized = true
        updateToolbar()

        val main = fragmentManager.findFragmentById(R.id.fragment_container)
        if (main is ContentFragment || hadSavedFragments) {
            if (hadSavedFragments) {
                Log.v("BaseActivity", "NOT ADDING MAIN - FRAGMENTS WILL BE RESTORED.")
            } else {
                Log.v("BaseActivity", "NOT ADDING MAIN - ALREADY SET.")
            }
        } else {
            // onCreate runs before onResume, so this showFragment call is queued through
            // runWhenResumed and committed on the first onResume.
            val launchFragment = createMainFragment(savedInstanceState)
            if (launchFragment != null) {
                // A null result from createTransactionOptions falls back to showFragment, which
                // uses a default FragmentAnimation.
                val options = createTransactionOptions()
                if (options != null) {
                    showFragmentWithOptions(launchFragment, options)
                } else {
                    showFragment(launchFragment)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.v("BaseActivity", "OnNewIntent()")
    }

    override fun onDestroy() {
        // Drops the shared objects referenced by this activity's intent extras before the activity
        // goes away.
        SharedObjectUtil.removeFromBundle(getIntent().getExtras())
        ContextCache.unregister(this)
        super.onDestroy()
    }

    protected open fun onBeforeContentView(savedInstanceState: Bundle?) {

    }

    protected open fun createMainFragment(savedInstanceState: Bundle?): ContentFragment? {
        return null
    }

    protected open fun createTransactionOptions(): FragmentAnimation? {
        return null
    }

    /**
     * The current ContentFragment gets the first chance to handle the action. The toolbar
     * navigation click passes false, and the back key passes true.
     */
    fun navigateBack(upToHome: Boolean) {
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        val wasHandled = fragment is ContentFragment && fragment.onBackPressed(upToHome)
        if (!wasHandled) {
            exitOrPopBackStack(upToHome)
        }
    }

    override fun onBackPressed() {
        val drawerController = getDrawerController()
        // When the drawer is open, back only closes it and does not navigate.
        if (drawerController != null && drawerController.isDrawerOpen()) {
            drawerController.closeDrawer()
        } else {
            navigateBack(true)
        }
    }

    /**
     * With an empty back stack, the activity's default back handling runs, which normally finishes
     * it. Otherwise the top entry is popped. An IllegalStateException from either call is caught
     * and dropped, so in that case the back press has no effect.
     */
    protected open fun exitOrPopBackStack(upToHome: Boolean) {
        try {
            if (fragmentManager.backStackEntryCount == 0) {
                super.onBackPressed()
            } else {
                fragmentManager.popBackStack()
            }
        } catch (e: IllegalStateException) {

        }
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        // The menu shortcut toggles the drawer and consumes the event only when a drawer
        // controller exists. Otherwise the event goes to the default handling.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_MENU) {
            val drawerController = getDrawerController()
            if (drawerController != null) {
                if (!drawerController.isDrawerOpen()) {
                    drawerController.openDrawer()
                } else {
                    drawerController.closeDrawer()
                }
                return true
            }
        }

        return super.dispatchKeyShortcutEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is ContentFragment) {
            fragment.onWindowFocusChanged(hasFocus)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        // run the actions queued while the activity was not resumed
        for (action in resumeActions) {
            action.run()
            resumeActions.remove(action)
        }

        // Deferred actions run after the queued resume actions and are cleared together once all
        // of them have run.
        runDeferredActions()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onStart() {
        super.onStart()
        ContextCache.unregister(this)
    }

    override fun finish() {
        // hideProgress runs before super.finish because it skips dismissing once isFinishing is
        // true.
        hideProgress()
        super.finish()
    }

    /**
     * Off the main thread this call returns without effect. Touches are blocked at once, even
     * before the dialog appears. For example, with progressDelay 250 the screen ignores touches
     * immediately, and the dialog shows only if hideProgress is not called before the delay ends.
     */
    @Synchronized fun showProgress() {
        if (isFinishing || progressDialog != null || !ViewUtil.isMainThread()) {
            return
        }
        window.setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE)
        if (progressDelay == 0L) {
            showProgressTask.run()
        } else {
            MainHandler.postDelayed(progressDelay, showProgressTask)
        }
    }

    /**
     * Safe to call from any thread: off the main thread it re-posts itself. It lifts the touch
     * block, cancels a pending show, and dismisses an existing dialog unless the activity is
     * finishing.
     */
    @Synchronized fun hideProgress() {
        if (!ViewUtil.isMainThread()) {
            MainHandler.post { hideProgress() }
        } else {
            window.clearFlags(FLAG_NOT_TOUCHABLE)
            MainHandler.removeCallbacks(showProgressTask)
            if (progressDialog != null) {
                val dialog = progressDialog!!
                progressDialog = null
                if (!isFinishing) {
                    try {
                        dialog.dismiss()
                    } catch (e: IllegalStateException) {
                        Log.e("BaseActivity", "Failed to dismiss dialog, ignoring.", e)
                    }
                }
            }
        }
    }

    /**
     * The action is queued even if the activity is currently resumed, so it runs at the next
     * onResume.
     */
    protected fun runWhenResumed(runnable: Runnable) {
        resumeActions.add(runnable)
    }

    /**
     * Looks up the toolbar only when none is attached yet. A SplytToolbar at R.id.view_toolbar
     * takes priority, and its inner toolbar replaces one found at R.id.toolbar. The drawer starts
     * locked closed.
     */
    protected open fun initViews() {
        fragmentContainer = findViewById(R.id.fragment_container)

        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar) as? Toolbar
            splytToolbar = findViewById(R.id.view_toolbar) as? SplytToolbar
            if (splytToolbar != null) {
                toolbar = splytToolbar!!.toolbar
            }
            if (toolbar != null) {
                setupToolbar(toolbar!!)
            }
        }

        val drawerLayout = findViewById(R.id.drawer_layout) as? DrawerLayout
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        // Registers the listener each time this runs.
        fragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    open fun updateToolbar() {
        val actionBar = supportActionBar
        val shouldShowTitle = shouldShowTitle()

        // Title and navigation icon are changed only when a toolbar and an action bar exist and
        // the current fragment does not hide the title. The window settings below are applied
        // regardless.
        if (toolbar != null && actionBar != null && shouldShowTitle) {
            val title = getToolbarTitle()
            // With a switcher, the built-in title is cleared. The new title animates in only when
            // animated titles are on and text is already showing. The first title is set without
            // animation, and a null title hides the title. An empty string still goes to
            // setCurrentText here, whereas without a switcher an empty string also hides the
            // title.
            if (titleSwitcher != null) {
                toolbar!!.setTitle(null)
                if (hasAnimatedTitle() && hasTitleText(titleSwitcher)) {
                    titleSwitcher!!.setText(title)
                } else if (title == null) {
                    actionBar.setDisplayShowTitleEnabled(false)
                } else {
                    titleSwitcher!!.setCurrentText(title)
                }
            } else if (title.isNullOrEmpty()) {
                actionBar.setDisplayShowTitleEnabled(false)
            } else {
                toolbar!!.setTitle(title)
            }

            val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
            val primaryFragment = fragment as? ContentFragment

            val navigationIconRes: Int
            val defaultNavigationRes = getDefaultNavigationIcon()
            // A positive icon from the fragment wins over the default. For example, fragment 0 and
            // default 0 lead to the up-navigation check, and after that the icon is cleared only
            // when no drawer controller exists.
            if (primaryFragment != null && primaryFragment.navigationIconRes > 0) {
                navigationIconRes = primaryFragment.navigationIconRes
            } else {
                navigationIconRes = defaultNavigationRes
            }

            if (navigationIconRes > 0) {
                toolbar!!.setNavigationIcon(navigationIconRes)
            } else if (shouldShowUpNavigation()) {
                toolbar!!.navigationIcon = null
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.setDisplayHomeAsUpEnabled(true)
            } else if (getDrawerController() == null) {
                toolbar!!.navigationIcon = null
            }
        }

        // Runs even without a toolbar. A soft input mode of -1 leaves the window's mode as it is,
        // while the orientation is always copied from the fragment.
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is ContentFragment) {
            if (fragmentContainer != null) {
                fragmentContainer!!.setBackgroundColor(ViewUtil.getColor(fragment.backgroundColorRes))
            }

            if (window != null) {
                val softInputMode = fragment.softInputMode
                if (softInputMode != -1) {
                    window.setSoftInputMode(softInputMode)
                }
            }

            requestedOrientation = fragment.requestedOrientation
        }
    }

    fun setupToolbar(toolbar: Toolbar) {
        attachToolbar(toolbar, true)
    }

    /**
     * A null toolbar is ignored. A TextSwitcher inside the toolbar takes over the title, so the
     * action bar's own title is turned off, and the switcher fades between texts.
     */
    fun attachToolbar(newToolbar: Toolbar?, attachDrawer: Boolean) {
        if (newToolbar == null) return

        toolbar = newToolbar
        titleSwitcher = toolbar!!.findViewById(R.id.toolbar_title_switcher) as TextSwitcher?
        setSupportActionBar(newToolbar)

        val actionBar = supportActionBar
        toolbar!!.setNavigationOnClickListener(navigationClickListener)
        if (titleSwitcher != null && actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }

        if (titleSwitcher != null) {
            titleSwitcher!!.setInAnimation(this, android.R.anim.fade_in)
            titleSwitcher!!.setOutAnimation(this, android.R.anim.fade_out)
        }

        if (attachDrawer) {
            attachDrawerToolbar()
        }

        if (initialized) {
            updateToolbar()
        }
    }

    /**
     * True only when the switcher's current child is a TextView with at least one character.
     */
    private fun hasTitleText(titleSwitcher: TextSwitcher?): Boolean {
        if (titleSwitcher != null) {
            val view = titleSwitcher.currentView
            if (view is TextView) {
                val currentText = view.text
                return !(currentText == null || currentText.length == 0)
            }
        }
        return false
    }

    /**
     * A non-null fragment title wins, even an empty one. Otherwise the default title is used,
     * which is an empty string unless overridden.
     */
    protected open fun getToolbarTitle(): String? {
        val primaryFragment = fragmentManager.findFragmentById(R.id.fragment_container)
        val contentFragment = primaryFragment as? ContentFragment
        if (contentFragment != null) {
            val fragmentTitle = contentFragment.getTitle()
            if (fragmentTitle != null) {
                return fragmentTitle
            }
        }

        return getDefaultTitle()
    }

    open fun shouldHideKeyboard(): Boolean {
        return true
    }

    open fun showFragment(fragment: ContentFragment?) {
        showFragmentWithOptions(fragment, FragmentAnimation())
    }

    /**
     * The keyboard is hidden right away, even when the transaction itself is deferred. While not
     * resumed, the same arguments are queued and replayed on onResume.
     */
    open fun showFragmentWithOptions(fragment: ContentFragment?, fragmentTransactionOptions: FragmentAnimation) {
        if (shouldHideKeyboard()) {
            ActivityNavigator.hideKeyboard(this)
        }

        if (!resumed) {
            runWhenResumed(Runnable { showFragmentWithOptions(fragment, fragmentTransactionOptions) })
        } else {
            val transaction = fragmentManager.beginTransaction()
            val replaceId = fragmentTransactionOptions.containerId
            val currentFragment = fragmentManager.findFragmentById(replaceId) as? ContentFragment
            // With an empty container, the fragment is only added: animations, back stack clearing
            // and back stack entries are applied only when a ContentFragment is already present.
            if (currentFragment != null) {
                if (fragmentTransactionOptions.hasCustomAnimations()) {
                    // The same enter and exit animations are used for pop transitions as well.
                    transaction.setCustomAnimations(fragmentTransactionOptions.enterAnimation,
                            fragmentTransactionOptions.exitAnimation,
                            fragmentTransactionOptions.enterAnimation,
                            fragmentTransactionOptions.exitAnimation)
                }

                if (fragmentTransactionOptions.shouldClearBackStack()) {
                    // Pops every back stack entry before the new fragment goes in, so back from it
                    // leaves the activity rather than returning to an earlier fragment.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }

                val transitions = fragmentTransactionOptions.operations
                TransitionUtil.addSharedElements(transaction, transitions)

                // A null fragment removes the current one, and nothing is added to the back stack.
                if (fragment == null) {
                    transaction.remove(currentFragment)
                } else {
                    when (fragmentTransactionOptions.type) {
                        FragmentAnimation.TransactionType.ADD -> transaction.add(replaceId, fragment)
                        else -> transaction.replace(replaceId, fragment)
                    }
                    if (fragmentTransactionOptions.shouldAddToBackStack()) {
                        transaction.addToBackStack(null)
                    }
                }
            } else if (fragment != null) {
                transaction.add(replaceId, fragment)
            }

            transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
            transaction.commit()
        }
    }

    /**
     * Maps each Permission to its permission string before the check.
     */
    fun requestPermissions(permissions: Array<Permission>, lambda: () -> Unit) {
        requestPermissionsIfNeeded(permissions.map{ p -> p.perm }.toTypedArray(), lambda)
    }

    /**
     * The lambda runs only when every permission is already granted. Otherwise only the missing
     * ones are requested and the lambda is not called; the outcome arrives in
     * onRequestPermissionsResult.
     */
    private fun requestPermissionsIfNeeded(permissions: Array<String>, lambda: () -> Unit) {
        val denied = PermissionUtils.filterUngranted(permissions)
        if (denied.size == 0) {
            lambda()
        } else {
            PermissionUtils.requestActivityPermissions(this, denied)
        }
    }

    private fun runDeferredActions() {
        for (action in deferredActions) {
            action.run()
        }
        deferredActions.clear()
    }

    /**
     * Each Permission value is checked against the results. One granted there goes to
     * onPermissionGranted with the request code. One requested but not granted goes to
     * onPermissionDenied, and values absent from the request are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!skipPermissionHandling()) {
            Permission.values().forEach {
                handlePermissionResult(it, requestCode, permissions, grantResults)
            }
        }
    }

    protected open fun skipPermissionHandling() = false

    private fun handlePermissionResult(permission: Permission, requestCode: Int,
                                       permissions: Array<String>, grantResults: IntArray) {
        val perm = permission.perm
        if (PermissionUtils.isPermissionGrantedInResults(perm, permissions, grantResults)) {
            onPermissionGranted(permission, requestCode)
        } else if (PermissionUtils.isPermissionRequested(perm, permissions, grantResults)) {
            onPermissionDenied(permission)
        }
    }

    protected open fun onPermissionGranted(permission: Permission, requestCode: Int) {
        // override to handle permission grants
    }

    protected open fun onPermissionDenied(permission: Permission) {
        // A rationale is shown only when the platform reports that one should be.
        if (PermissionUtils.shouldShowRationale(this, permission.perm)) {
            showRationale(createRationaleAction(permission))
        } else {
            when (permission) {
                else -> {

                }
            }
        }
    }

    protected fun showRationale(runnable: Runnable) {
    }

    protected fun createRationaleAction(permission: Permission): Runnable {
        return when (permission) {
            else -> Runnable { }
        }
    }

    /**
     * Called from attachToolbar after the toolbar field has been set, so the non-null assertion
     * holds on that path.
     */
    private fun attachDrawerToolbar() {
        val drawerController = getDrawerController()
        if (drawerController != null) {
            drawerController.attachToolbar(toolbar!!)
        }
    }

    fun setDrawerEnabled(enabled: Boolean) {
        val controller = getDrawerController()
        if (controller != null) {
            controller.setDrawerEnabled(enabled)
        }
    }

    protected open fun getDefaultTitle(): String {
        return ""
    }

    protected open fun hasAnimatedTitle(): Boolean {
        return false
    }

    protected open fun getDefaultNavigationIcon(): Int {
        return 0
    }

    /**
     * Without a ContentFragment in the container, up navigation is off.
     */
    protected open fun shouldShowUpNavigation(): Boolean {
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        val primaryFragment = fragment as? ContentFragment
        return primaryFragment?.showUpNavigation() ?: false
    }

    /**
     * Without a ContentFragment in the container, the title is shown.
     */
    protected fun shouldShowTitle(): Boolean {
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        val primaryFragment = fragment as? ContentFragment
        return primaryFragment?.showTitle() ?: true
    }

    protected open fun getDrawerController(): DrawerController? {
        return null
    }

    fun <T> createIntent(context: Context, clz: Class<T>, extra: Any?): Intent {
        return SharedObjectUtil.createIntent(context, clz, extra)
    }

    /**
     * Returns the shared object for this activity's intent, or defaultValue when there is no
     * intent or no object. The cast to T is unchecked here.
     */
    fun <T> getIntentExtraOr(defaultValue: T): T {
        val intent = getIntent()
        val extra = if (intent != null) SharedObjectUtil.getFromIntent<T>(intent) else null
        return if (extra != null) extra as T else defaultValue
    }

}
