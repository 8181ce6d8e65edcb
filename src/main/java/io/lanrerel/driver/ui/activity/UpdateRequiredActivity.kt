/*
 * Hosts UpdateRequiredFragment as its main content in a layout without a toolbar;
 * createMainFragment ignores the saved state and returns a new fragment each time it is called.
 */
package io.lanrerel.driver.ui.activity

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.ui.fragment.UpdateRequiredFragment

/**
 * Displays the App Update Required fragment.
 */
class UpdateRequiredActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_generic_fragment_no_toolbar
    }

    public override fun createMainFragment(savedInstanceState: Bundle?): ContentFragment? {
        return createFragment(savedInstanceState)
    }

    protected fun createFragment(savedInstanceState: Bundle?): UpdateRequiredFragment {
        return newUpdateRequiredFragment()
    }

    private fun newUpdateRequiredFragment(): UpdateRequiredFragment {
        return UpdateRequiredFragment()
    }
}
