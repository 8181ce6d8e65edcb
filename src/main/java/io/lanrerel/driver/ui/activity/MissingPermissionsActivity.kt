/*
 * Shows MissingPermissionsFragment as its only content, in a layout without a toolbar and with an
 * empty default title; createMainFragment delegates to createContentFragment, which ignores the
 * saved state and builds a new fragment on each call.
 */
package io.lanrerel.driver.ui.activity

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.ui.fragment.MissingPermissionsFragment

class MissingPermissionsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_generic_fragment_no_toolbar

    protected fun createContentFragment(savedInstanceState: Bundle?) = MissingPermissionsFragment()

    override fun getDefaultTitle() = ""

    public override fun createMainFragment(savedInstanceState: Bundle?): ContentFragment = createContentFragment(savedInstanceState)
}
