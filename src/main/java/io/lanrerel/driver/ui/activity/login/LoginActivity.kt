/*
 * Entry login screen. Unlike the other login screens it has no toolbar or up navigation, and its
 * content is a new LoginEmailFragment.
 */
package io.lanrerel.driver.ui.activity.login

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.ui.fragment.login.LoginEmailFragment

class LoginActivity : BaseLoginActivity() {

    public override fun createMainFragment(bundle: Bundle?): ContentFragment {
        return createFragment(bundle)
    }

    override fun shouldShowUpNavigation(): Boolean { return false }

    override fun getLayoutId(): Int { return R.layout.activity_generic_fragment_no_toolbar }

    /**
     * The bundle is ignored; each call returns a new fragment.
     */
    protected fun createFragment(bundle: Bundle?): LoginEmailFragment {
        return LoginEmailFragment()
    }
}
