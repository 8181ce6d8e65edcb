/*
 * Applies optional animations and shared elements to a fragment transaction. A null transaction
 * makes each call do nothing.
 */
package com.zalretro.common.util

import android.app.FragmentTransaction
import android.os.Build
import com.zalretro.common.view.fragment.FragmentAnimation
import com.zalretro.common.view.fragment.FragmentOperation

object TransitionUtil {

    fun applyAnimations(ft: FragmentTransaction?, animation: FragmentAnimation?) {
        if (animation != null && animation.hasCustomAnimations()) {
            // The enter and exit animations are reused as popEnter and popExit, so going back
            // plays them as well.
            ft?.setCustomAnimations(
                animation.enterAnimation, animation.exitAnimation,
                animation.enterAnimation, animation.exitAnimation)
        }
    }

    fun addSharedElements(ft: FragmentTransaction?, elements: List<FragmentOperation>?) {
        // addSharedElement exists only from API 21, so older devices get no shared elements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elements?.let {
                for (element in  it) {
                    ft?.addSharedElement(element.view, element.transitionName)
                }
            }
        }
    }
}
