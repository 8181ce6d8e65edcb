package com.zalretro.common.util.shared.fragments

import android.app.FragmentManager
import android.app.FragmentTransaction
import com.oga.driver.R
import com.zalretro.common.util.TransitionUtil
import com.zalretro.common.view.fragments.AnimationEndListener
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.common.view.fragment.FragmentAnimation
import java.util.LinkedList

/**
 * Manages back-stack interactions with fragments shown in a single container.
 *
 * The fragment manager is provided by the host.
 *
 * Use push() to open any subscreen fragments, and use pop() to navigate back.
 */
open class FragmentStack(private val containerId: Int,
                           /* nullable */ private val host: Host?) {
    // options applied to the transactions
    private var transactionOptions: FragmentAnimation? = null

    private val pendingActions = LinkedList<Runnable>()

    // runs the queued actions once the animation has ended
    private val pendingRunner = object : AnimationEndListener() {
        override fun onAnimationEnd() {
            super.onAnimationEnd()

            // Drains every queued action, including ones queued while earlier actions run.
            while (true) {
                val action = pendingActions.poll() ?: break
                action.run()
            }
        }
    }

    /* animated by default */
    fun push(fragment: ContentFragment): Boolean {
        return pushAnimated(fragment, true)
    }

    /**
     * Push a fragment into the host if the container is empty.
     *
     * @param animated selects the enter animation: in from the bottom when true, out to the bottom otherwise
     */
    fun pushAnimated(fragment: ContentFragment, animated: Boolean): Boolean {
        val fragmentManager = fragmentManager
        var options: FragmentAnimation? = transactionOptions
        if (options != null) {
            // Options are shared and mutated on each push, so the animation chosen here persists
            // into later transactions.
            options.setAnimated(true)
            val anim = if (animated) R.anim.animatable_in_bottom else R.anim.animatable_out_bottom
            options.setEnterAnimation(anim)
        }

        // Only one fragment is pushed onto an empty container; otherwise nothing happens and false
        // is returned.
        if (!isEmpty || fragmentManager == null) {
            return false
        }

        // The host is told before the transaction commits, always with animated set to true.
        host?.onFragmentPushed(this, fragment, true)

        val transaction = fragmentManager.beginTransaction()
        TransitionUtil.applyAnimations(transaction, options)
        attachFragment(transaction, fragment, options)
        transaction.commit()

        return true
    }

    // BACK STACK
    private val fragmentManager: FragmentManager?
        get() {
            if (host != null) {
                val result = host.getFragmentManager(this)
                // Enables fragment manager debug logging on every access.
                FragmentManager.enableDebugLogging(true)
                if (null != result) {
                    // remove and re-add the listener to avoid multiple dispatch.
                    result.removeOnBackStackChangedListener(backStackListener)
                    result.addOnBackStackChangedListener(backStackListener)
                }
                return result
            }
            return null
        }

    /**
     * Dispatch onBackStackChanged events to the active fragment.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        val currentFragment = currentFragment
        if (currentFragment is BackStackListener) {
            currentFragment.onBackStackChanged()
        }
    }

    /**
     * Add or replace the fragment in the container and add the transaction to the back stack.
     */
    protected fun attachFragment(fragmentTransaction: FragmentTransaction,
                                 fragment: ContentFragment,
                                 options: FragmentAnimation?) {
        // Replace only when the options ask for it; with no options the fragment is added.
        if (options?.type == FragmentAnimation.TransactionType.REPLACE) {
            fragmentTransaction.replace(containerId, fragment)
        } else {
            fragmentTransaction.add(containerId, fragment)
        }

        // Every attach goes on the back stack so pop can undo it.
        fragmentTransaction.addToBackStack(null)
    }

    /**
     * Pop the fragment off the back stack. This will return to the previous fragment.
     *
     * @return true if the pop operation was completed
     */
    fun pop(): Boolean {
        val fragmentManager = fragmentManager
        // Pops synchronously; false when there is no manager or nothing to pop.
        return fragmentManager?.popBackStackImmediate() ?: false
    }

    /**
     * Returns whether the container holds no fragment.
     */
    protected open val isEmpty: Boolean
        get() = currentFragment == null

    /**
     * Returns the visible fragment.
     */
    private val currentFragment: ContentFragment?
        get() {
            val fragmentManager = fragmentManager
            // Null when the container is empty or holds a fragment that is not a ContentFragment.
            return fragmentManager?.findFragmentById(containerId) as? ContentFragment
        }

    /**
     * Set transaction options.
     */
    fun setOptions(options: FragmentAnimation) {
        // Keeps a reference, so later pushes change this same object.
        transactionOptions = options
        options.setAnimated(true)

        options.setEnterAnimation(R.anim.animatable_in_bottom)
        options.setExitAnimation(R.anim.animatable_out_bottom)
    }

    /**
     * Provides the fragment manager used by the stack.
     */
    interface Host : Listener {
        /**
         * May return null, in which case push and pop do nothing and return false.
         */
        fun getFragmentManager(stack: FragmentStack): FragmentManager?
    }

    interface Listener {
        fun onFragmentPushed(stack: FragmentStack, fragment: ContentFragment, animated: Boolean)
    }
}
