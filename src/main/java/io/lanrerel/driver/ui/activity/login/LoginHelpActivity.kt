/*
 * Login screen whose content is a LoginHelpFragment, with toolbar, up navigation and status bar
 * colour inherited from BaseLoginActivity.
 */
package io.lanrerel.driver.ui.activity.login

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import io.lanrerel.driver.ui.fragment.login.LoginHelpFragment

class LoginHelpActivity : BaseLoginActivity() {

    public override fun createMainFragment(bundle: Bundle?): ContentFragment {
        return createFragment(bundle)
    }

    /**
     * The bundle is unused; every call creates a new fragment.
     */
    protected fun createFragment(bundle: Bundle?): LoginHelpFragment {
        return LoginHelpFragment()
    }
}
