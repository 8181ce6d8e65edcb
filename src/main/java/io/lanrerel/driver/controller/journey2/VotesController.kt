/*
 * Journey controller for the voting step. onCreate fetches votes through a DriverLoader, and a
 * successful response opens VotesActivity with the returned passengers. The screen opens at most
 * once until an activity result with request code 356 resets the flag. votesRequest holds the
 * loader while a fetch is in flight, so repeated onCreate calls start no second fetch; it is
 * cleared on success and on error. A vote submission event or that activity result refreshes the
 * main fragment.
 */
package io.lanrerel.driver.controller.journey2

import android.content.Intent
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.requests.VotingGetRequest
import io.lanrerel.driver.controller.request.DriverLoader
import io.lanrerel.driver.model.EmptyMarkerEvent
import io.lanrerel.driver.model.model.user.Passenger
import io.lanrerel.driver.ui.activity.VotesActivity
import io.lanrerel.driver.ui.fragment.MainFragment
import org.greenrobot.eventbus.Subscribe

class VotesController(mainFragment: MainFragment) : JourneyController(mainFragment) {

    /**
     * Keeps showVotes from opening VotesActivity twice; it is reset only in onActivityResult.
     */
    private var votesSent: Boolean = false

    private var votesRequest: DriverLoader? = null

    private val responseListener = object : VotingGetRequest.VotingGetDelegate() {

        override fun onSuccess(responseData: VotingGetRequest.VotingGetResponse) {
            showVotes(responseData.votings)
            // Cleared after showing the votes, so a later onCreate can fetch again.
            votesRequest = null
        }

        // Clearing the loader here lets a later onCreate retry after the no-internet notification;
        // returns true.
        override fun onError(e: NetworkException?): Boolean {
            SplytApplication.application.showNoInternetNotification()
            votesRequest = null
            return true
        }
    }

    @Subscribe
    fun onVotesSubmitted(event: EmptyMarkerEvent) {
        refreshMainFragment()
    }

    override fun getTitle(): String {
        val context = context
        return context?.getString(R.string.journey_title_voting) ?: ""
    }

    override fun hasMenu(): Boolean {
        return true
    }

    override fun getViewContract(): ContentFragment? {
        return null
    }

    override fun onCreate() {
        createVotesRequest()
    }

    /**
     * Only request code 356 is acted on: it clears votesSent so a later response can open the
     * votes screen again, then refreshes the main fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            356 -> {
                votesSent = false
                refreshMainFragment()
            }
        }
    }

    /**
     * Does nothing while a fetch is in flight, so calls during that time are ignored rather than
     * queued.
     */
    private fun createVotesRequest() {
        if (votesRequest == null ) {
            val request = DriverLoader(context, responseListener)
            request.load()
            votesRequest = request
        }
    }

    /**
     * Synchronized on this controller and guarded by votesSent, so two responses cannot both start
     * VotesActivity.
     */
    private @Synchronized
    fun showVotes(list: List<Passenger>?) {
        if (!votesSent ) {
            VotesActivity.start(mainFragment, list)

            votesSent = true
        }
    }
}
