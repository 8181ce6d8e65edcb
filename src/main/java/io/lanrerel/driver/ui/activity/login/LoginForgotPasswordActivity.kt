/*
 * Login screen whose content is a ForgotPasswordFragment, keeping the toolbar, up navigation and
 * status bar colour from BaseLoginActivity.
 */
package io.lanrerel.driver.ui.activity.login

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import io.lanrerel.driver.ui.fragment.login.ForgotPasswordFragment

class LoginForgotPasswordActivity : BaseLoginActivity() {

    public override fun createMainFragment(bundle: Bundle?): ContentFragment {
        return createFragment(bundle)
    }

    /**
     * Ignores the bundle and returns a fresh fragment.
     */
    protected fun createFragment(bundle: Bundle?): ForgotPasswordFragment {
        return ForgotPasswordFragment()
    }
}
