/*
 * Hosts a single notifier fragment chosen by a NotifierState passed in through the launching
 * intent, and mirrors that fragment's title, icon and dismissibility into its own header views.
 * newIntent packs a Params object into the intent, and onCreate reads it back before
 * super.onCreate so the fragment's theme can be applied first. The fragment is built by reflection
 * from the state's fragment class, once for the theme and again when the base activity asks for
 * its main fragment. updateToolbar then reads from whichever NotifierFragment sits in the fragment
 * container.
 */
package io.lanrerel.driver.ui.activity.notifier

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.oga.driver.R
import com.zalretro.common.util.SharedObjectUtil
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.fragment.ContentFragment
import io.lanrerel.driver.Logger
import io.lanrerel.driver.ui.activity.BaseActivity
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.fragment.notifier.NotifierFragment
import io.lanrerel.driver.ui.view.NotifierImageView

open class NotifierUserActivity : BaseActivity() {
    private lateinit var textTitle: TextView
    private lateinit var imageIcon: ImageView
    private lateinit var cancelImageView: NotifierImageView
    private lateinit var iconViewContainer: ViewGroup

    /**
     * Stays null until onCreate, and createNotifierFragment returns null while it is null.
     */
    private var params: Params? = null

    override fun createMainFragment(bundle: Bundle?): ContentFragment? =
        createFragment(bundle)

    public override fun getToolbarTitle(): String? = getCustomTitle() as String?

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // The default passed in has a null state, so if it is the value returned, the activity
        // finishes below.
        params = getIntentExtraOr(Params())
        if (params?.state == null) {
            finish()
        } else {
            // This instance is used only for its theme and is then discarded; createFragment
            // builds the one actually shown. If construction fails, no theme is set.
            createNotifierFragment()?.let {
                setTheme(it.getThemeResId())
            }
        }

        // Runs even after finish(), so the base setup still happens on the finishing path.
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()

        textTitle = findViewById(R.id.text_title)
        imageIcon = findViewById(R.id.image_cancel_icon)
        iconViewContainer = findViewById(R.id.view_icon_container)
        cancelImageView = findViewById(R.id.image_cancel_icon_bg)
    }

    override fun updateToolbar() {
        super.updateToolbar()

        (fragmentManager.findFragmentById(R.id.fragment_container) as? NotifierFragment)?.let {
            textTitle.text = it.getTitleText()

            val icon = it.getIconResId()
            // A positive value is treated as a drawable resource id; zero or below falls back to
            // the fragment's custom view, if it has one.
            if (icon > 0) {
                imageIcon.setImageResource(icon)
            } else {
                val view = it.getCustomView()
                if (view != null) {
                    iconViewContainer.addView(view)
                }
            }

            cancelImageView.setShouldDrawInnerCircle(it.isDismissible())
        }
    }

    private fun createNotifierFragment(): NotifierFragment? {
        val params = this.params ?: return null
        try {
            val cancelFragment =
                params.state?.fragmentClass?.getConstructor()?.newInstance()

            val callback = params.callback
            if (callback != null) {
                // Only overwrites the fragment's callback when one was supplied, so a fragment's
                // own default stays otherwise.
                cancelFragment?.callback = callback
            }

            return cancelFragment
        } catch (exception: Exception) {
            // Any construction failure is logged and turned into a null fragment instead of being
            // thrown.
            Logger.reportError("Failed to create cancel activity fragment", exception)

            return null
        }

    }

    /**
     * Subclasses override this to supply a toolbar title; the base returns null, which leaves the
     * title null.
     */
    protected open fun getCustomTitle(): Void? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notifier_generic
    }

    protected open fun createFragment(bundle: Bundle?): BaseFragment? {
        if (params?.state != null) {
            return createNotifierFragment()
        }
        return null
    }

    class Params {
        var state: NotifierState? = null
        var callback: CancelCallback? = null
    }

    abstract class CancelCallback {}

    companion object {
        /**
         * Generates Java overloads with and without the callback argument.
         */
        @JvmOverloads
        fun newIntent(
            context: Context,
            state: NotifierState,
            callback: CancelCallback? = null
        ): Intent {
            return newIntent(
                clazz = NotifierUserActivity::class.java,
                context = context,
                state = state,
                callback = callback
            )
        }

        fun newIntent(
            clazz: Class<out NotifierUserActivity>,
            context: Context,
            state: NotifierState,
            callback: CancelCallback?
        ): Intent {
            val params = Params()
            params.state = state
            params.callback = callback

            val intent = ViewUtil.withSingleTopClearTop(Intent(context, clazz))
            // Params travels through SharedObjectUtil rather than as a plain extra; onCreate reads
            // it back with getIntentExtraOr.
            SharedObjectUtil.putInIntent(intent, params)
            return intent
        }

        fun start(context: Context, state: NotifierState) {
            val intent = newIntent(context, state)
            // These flags allow starting from a non-activity context and clear the existing task;
            // no callback is passed on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}
