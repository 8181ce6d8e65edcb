/*
 * Steps the driver through rating each passenger of a journey, then submits all votes at once.
 * start parcels the passenger list into the intent; onCreate reads it before the base class builds
 * views, and initViews shows a RateUserFragment for the first passenger with no stored vote.
 * recordVote stores the chosen direction per passenger id. Each call to showNextPassengerOrSubmit
 * either shows the next unrated passenger or, once none remain, submits the collected votes. Full
 * success refreshes the driver and opens MainActivity, while a partial failure only shows the
 * no-internet notification.
 */
package io.lanrerel.driver.ui.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.zalretro.common.model.UserProfile
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.common.view.fragment.FragmentAnimation
import com.oga.driver.R
import com.transitionseverywhere.Scene
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.fetch2.DriverMeFetcher
import io.lanrerel.driver.controller.fetch2.FetcherProvider
import io.lanrerel.driver.controller.request.VoteResultController
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.util.writeSerializableList
import io.lanrerel.driver.model.model.Vote
import io.lanrerel.driver.model.model.user.Driver
import io.lanrerel.driver.model.model.user.Passenger
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.fragment.journey.RateUserFragment
import io.lanrerel.driver.ui.view.imageview.UserPhotoImageView

/**
 * Activity for handling voting.
 */

class VotesActivity : BaseActivity() {
    /**
     * Votes live only in this instance and are not parcelled, so a recreated activity starts
     * rating again from the first passenger.
     */
    private val voteStore = VoteStore()
    private var votesData: Data = Data()
    private var rateScene: Scene? = null
    private var rateLayout: View? = null
    private var sceneRoot: ViewGroup? = null
    /**
     * Passenger whose rating fragment is showing; recordVote files votes under it and
     * updateToolbar shows its photo.
     */
    private var selectedPassenger: UserProfile? = null

    private lateinit var userPhotoImageView: UserPhotoImageView

    class VoteStore {
        /**
         * Keyed by passenger id, so each passenger holds at most one vote and a repeat vote
         * overwrites the direction.
         */
        val votes: MutableMap<String, Vote> = HashMap()
    }

    /**
     * Holds data for this activity
     */
    class Data : Parcelable {

        /**
         * Null when started with no passengers; the parcel constructor always produces a non-null
         * list.
         */
        var passengers: List<Passenger>? = null

        constructor() {
        }

        /**
         * Expects an int count followed by that many serialized Passenger objects, the layout
         * writeSerializableList must produce; a count of 0 yields an empty list.
         */
        constructor(parcel: Parcel) {
            val length = parcel.readInt()
            val passengers = ArrayList<Passenger>()
            (0 until length).forEach {
                val passenger = parcel.readSerializable() as Passenger
                passengers.add(passenger)
            }
            this.passengers = passengers
        }

        override fun writeToParcel(dest: Parcel, i: Int) {

            dest.writeSerializableList(passengers)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    public override fun initViews() {
        super.initViews()
        rateLayout = findViewById(R.id.layout_rate_user)
        userPhotoImageView = findViewById<View>(R.id.image_profile_photo) as UserPhotoImageView
        sceneRoot = findViewById<View>(R.id.scene_root) as ViewGroup
        // Builds the scene once the views exist, then shows the first passenger to rate.
        rateScene = Scene(sceneRoot, rateLayout)
        showNextPassengerOrSubmit()
    }

    override fun updateToolbar() {
        super.updateToolbar()

        val passenger = selectedPassenger
        if (passenger != null) {
            userPhotoImageView.setUser(passenger)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the passenger list is ready when the base class sets up
        // views. initViews calls showNextPassengerOrSubmit, which relies on votesData.
        votesData = getIntentExtraOr { Data() }
        super.onCreate(savedInstanceState)


    }

    override fun onStart() {
        super.onStart()

        //Force screen on during this activity
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Empty body, so any call to it does nothing in this activity.
     */
    override fun exitOrPopBackStack(cancelled: Boolean) {

    }

    override fun getToolbarTitle(): String? {
        return getString(R.string.booking_rate_passenger) ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rate
    }

    private fun refreshDriverAndOpenMain() {
        // MainActivity opens whatever the fetch result, even when it fails or returns no driver.
        FetcherProvider.getDriverMeFetcher(this).fetchDriverMe(object : DriverMeFetcher.DriverMeCallback {
            override fun onResult(success: Boolean, driver: Driver?) {
                MainActivity.start(this@VotesActivity)
            }
        }, false)
    }

    private val ratingCallback = object : VoteResultController.VoteCallback {
        override fun onAllSucceeded(controller: VoteResultController) {
            refreshDriverAndOpenMain()
        }

        // Votes are neither retried nor cleared here; the activity stays open and only the
        // no-internet notification appears.
        override fun onSomeFailed(controller: VoteResultController) {

            resetAfterVotes(ArrayList())
        }
    }

    private fun resetAfterVotes(votes: List<Vote>) {


        SplytApplication.application.showNoInternetNotification()
    }

    /**
     * Checks for a passenger yet to be rated.
     *
     * @return Returns the first person yet to be rated that we find when iterating over this session's passengers. If not found
     * null is returned.
     */
    private fun findPassengerToRate(): UserProfile? {
        if (votesData.passengers != null) {
            for (passenger in votesData.passengers!!) {
                // Passengers are checked in list order: with A, B and C and a vote stored for A, B
                // is returned.
                if (voteStore.votes.containsKey(passenger.id)) {
                    continue
                }

                return passenger
            }
        }

        return null
    }

    /**
     * Votes are dropped when no passenger is selected or the selected passenger has no id; calling
     * again for the same passenger changes its direction instead of adding a second vote.
     */
    fun recordVote(vote: Vote.VoteDirection) {
        if (selectedPassenger == null) return

        val passengerId = selectedPassenger!!.id

        if (passengerId == null) {
            return
        }

        val existing = voteStore.votes[passengerId]

        if (existing == null) {
            voteStore.votes[passengerId] = Vote(passengerId, vote)
        } else {
            existing.vote = vote
        }
    }

    /**
     * The user reaches RateUserFragment through shared data, not fragment arguments.
     */
    private fun createRateFragment(user: UserProfile?): BaseFragment? {
        val data = RateUserFragment.Data()
        data.user = user
        val fragment = RateUserFragment()
        fragment.setSharedData(data)
        return fragment
    }

    /**
     * Rated passengers are skipped by id, so the selection advances only after a vote is recorded
     * for the current passenger. With no passengers at all, an empty vote list is submitted
     * straight away.
     */
    fun showNextPassengerOrSubmit() {
        val next = findPassengerToRate()
        if (next != null) {
            selectedPassenger = next
            showRateDialog(next)
            updateToolbar()
        } else {
            //Submit the collected votes
            val votes = ArrayList(voteStore.votes.values)
            VoteResultController(this, ratingCallback).submitVotes(votes)
        }
    }

    private fun showRateDialog(user: UserProfile?) {
        val animation = FragmentAnimation()
        animation.setAnimated(true)
        animation.setReversed(false)

        val rateFragment = createRateFragment(user)

        // createRateFragment never returns null, so the !! cannot throw here.
        showFragmentWithOptions(rateFragment!!, animation)
    }

    companion object {

        /**
         * Launches the votes activity for the given passengers.
         *
         * @param fragment   the fragment that receives the result
         * @param passengers the passengers to be rated
         */
        fun start(fragment: Fragment, passengers: List<Passenger>?) {
            val data = Data()
            data.passengers = passengers

            val intent = Intent(fragment.activity, VotesActivity::class.java)
            ParcelExtras.putParcelInIntent(intent, data)
            // The result arrives in the calling fragment's onActivityResult with request code 356.
            ViewUtil.withSingleTopClearTop(intent)

            fragment.startActivityForResult(intent, 356)
        }
    }
}
