/*
 * Shows the details of one past journey, read from the launching intent, in a
 * RideHistoryDetailFragment. The journey is read in onCreate before the base setup runs.
 */
package io.lanrerel.driver.ui.activity.rides

import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.model.model.journey.JourneyHistory
import io.lanrerel.driver.ui.activity.BaseActivity
import io.lanrerel.driver.ui.fragment.history.RideHistoryDetailFragment

class RideHistoryDetailsActivity : BaseActivity() {

    private var journey: JourneyHistory? = null

    override fun createMainFragment(bundle: Bundle?): ContentFragment? {
        return createFragment(bundle)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        intent?.extras?.let {
            // If the intent has no extras or no value under KEY_JOURNEY, journey stays null and
            // null is passed to newInstance.
            journey = it.getParcelable(KEY_JOURNEY)
        }

        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_generic_fragment_splyt_toolbar
    }

    protected fun createFragment(savedInstanceState: Bundle?): RideHistoryDetailFragment {
        // The saved state is ignored; a new fragment is created from the current journey.
        return RideHistoryDetailFragment.newInstance(journey)
    }

    companion object {
        const val KEY_JOURNEY = "KEY_JOURNEY"
    }
}
