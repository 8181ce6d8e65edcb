/*
 * Shows the journey history list in a JourneyHistoryFragment, with up navigation and fixed title
 * strings.
 */
package io.lanrerel.driver.ui.activity.rides

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.ui.activity.BaseActivity
import io.lanrerel.driver.ui.fragment.history.JourneyHistoryFragment

class RidesActivity : BaseActivity() {

    override fun createMainFragment(bundle: Bundle?): ContentFragment? {
        return createFragment(bundle)
    }

    /**
     * Uses a different string resource from getDefaultTitle below.
     */
    override fun getToolbarTitle(): String {
        return getString(R.string.activity_rides)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rides
    }

    protected fun createFragment(savedInstanceState: Bundle?): JourneyHistoryFragment {
        // A fresh fragment is created on every call; savedInstanceState is not used.
        return JourneyHistoryFragment()
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.title_activity_rides)
    }

    override fun shouldShowUpNavigation(): Boolean {
        return true
    }
}
