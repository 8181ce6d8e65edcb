/*
 * Shared setup for the login screens: up navigation, a toolbar layout and a status bar colour that
 * the base activity applies.
 */
package io.lanrerel.driver.ui.activity.login

import android.os.Build
import android.support.annotation.ColorRes
import com.oga.driver.R
import io.lanrerel.driver.ui.activity.BaseActivity

abstract class BaseLoginActivity : BaseActivity() {
    /**
     * Fixed at construction: white from Android M, otherwise the base value, which is zero, so
     * updateToolbar leaves the bar alone.
     */
    @ColorRes private val statusBarColor: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) R.color.white else super.getStatusBarColor()

    override fun shouldShowUpNavigation() = true

    override fun getLayoutId(): Int { return R.layout.activity_generic_fragment_splyt_toolbar }

    @ColorRes override fun getStatusBarColor(): Int {
        return statusBarColor
    }
}
