/*
 * Asks whether the driver would ride with a passenger again, naming the passenger from the
 * UserProfile carried in the Data argument, and offers up and down vote containers. A tap chooses
 * the direction, moves the scene root to the matching response layout with a combined transition,
 * and records the vote with the hosting VotesActivity. One second later, a runnable on the main
 * looper asks that activity to show the next passenger or submit. Data travels in the argument
 * bundle under "shared_parcel_object" and writes the profile as a Serializable.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.common.model.UserProfile
import com.oga.driver.R
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.ChangeTransform
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Scene
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import com.transitionseverywhere.Visibility
import io.lanrerel.driver.model.model.Vote
import io.lanrerel.driver.ui.activity.VotesActivity
import io.lanrerel.driver.ui.fragment.BaseFragment

class RateUserFragment : BaseFragment() {

    private lateinit var viewUpVote: View
    private lateinit var viewDownVote: View
    private lateinit var viewUpVoteContainer: View
    private lateinit var viewDownVoteContainer: View
    private lateinit var textRideAgainQuestion: TextView
    private lateinit var sceneVoteUp: Scene
    private lateinit var sceneChoice: Scene
    private lateinit var sceneVoteDown: Scene
    private lateinit var sceneRoot: ViewGroup
    /**
     * Starts as an empty Data, so sharedData is never null even when no argument is supplied.
     */
    private var sharedData = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The argument is read before super.onCreate, so later view setup sees it; an empty Data
        // is used when the argument is absent.
        sharedData = arguments?.getParcelable<Data>("shared_parcel_object") ?: Data()
        super.onCreate(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        textRideAgainQuestion = findTextView(R.id.text_ride_again_question)!!
        viewUpVote = rootView.findViewById<View>(R.id.view_vote_up)!!
        viewUpVoteContainer = rootView.findViewById<View>(R.id.view_vote_up_container)!!
        viewDownVote = rootView.findViewById<View>(R.id.view_vote_down)!!
        viewDownVoteContainer = rootView.findViewById<View>(R.id.view_vote_down_container)!!
        sceneRoot = (rootView.findViewById<View>(R.id.scene_root) as? ViewGroup)!!
        val layoutChoice = rootView.findViewById<View>(R.id.layout_view_rate_user_choice) as? ViewGroup
        // The choice scene wraps the layout already in the view, while the two response scenes are
        // inflated from layout resources into the same root.
        sceneChoice = Scene(sceneRoot, layoutChoice)
        sceneVoteUp = Scene.getSceneForLayout(sceneRoot, R.layout.view_rate_user_response_up, activity)
        sceneVoteDown = Scene.getSceneForLayout(sceneRoot, R.layout.view_rate_user_response_down, activity)
        val questionFormat = getString(R.string.booking_rate_ride_again_question)
        // Uses the generic unknown string when there is no user or no first name.
        val userFirstName = sharedData.user?.firstName ?: getString(R.string.generic_unknown)
        val questionText = String.format(questionFormat, userFirstName ?: "")
        textRideAgainQuestion.text = questionText
        viewUpVoteContainer.setOnClickListener(voteClickListener)
        viewDownVoteContainer.setOnClickListener(voteClickListener)
    }

    /**
     * Declared as a property so it is built with the fragment; any view other than the down
     * container counts as an UP vote.
     */
    private val voteClickListener = View.OnClickListener { view ->
        // Determine the vote direction from the clicked container
        val direction =
            if (view === viewDownVoteContainer) Vote.VoteDirection.DOWN else Vote.VoteDirection.UP
        val isDownSelected = direction == Vote.VoteDirection.DOWN

        // Determine which actions to perform
        val sceneToTransitionTo = if (isDownSelected) sceneVoteDown else sceneVoteUp
        // Set again on every tap, replacing the previous actions: entering the scene hides the
        // chosen vote view, and leaving it shows the view again.
        sceneToTransitionTo.setEnterAction {
            (if (isDownSelected) viewDownVote else viewUpVote).visibility =
                View.GONE
        }
        sceneToTransitionTo.setExitAction {
            (if (isDownSelected) viewDownVote else viewUpVote).visibility =
                View.VISIBLE
        }

        // Animate selection result
        val transition = createVoteTransition()
        transition.addListener(object : Transition.TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
            }
        })
        // Replaces the scene root's content with the chosen response scene and animates the
        // change.
        TransitionManager.go(sceneToTransitionTo, transition)
        submitVote(true, direction)
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_rate_user

    private fun submitVote(runDeferred: Boolean, vote: Vote.VoteDirection) {
        val votesActivity = activity as? VotesActivity
        // The vote is recorded only when the fragment is not processing and the host is a
        // VotesActivity.
        if (!isProcessing && votesActivity != null) {
            votesActivity.recordVote(vote)

        }
        if (runDeferred) {
            val handler = Handler(Looper.getMainLooper())
            // Posted even when no vote was recorded; the runnable holds the activity captured now
            // and does nothing if that is null.
            handler.postDelayed(VotesActivityRunnable(votesActivity), 1000)
        }
    }

    private fun createVoteTransition(): Transition {
        val transitionSet = TransitionSet()
        transitionSet.addTransition(Fade(Visibility.MODE_OUT)).addTransition(ChangeTransform())
            .addTransition(ChangeBounds()).addTransition(Fade(Visibility.MODE_IN))
        // All four transitions run at the same time instead of one after another.
        transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
        return transitionSet
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Data() : Parcelable {
        var user: UserProfile? = null

        constructor(parcel: Parcel) : this() {
            // Reads back the single value written by writeToParcel, and anything that is not a
            // UserProfile becomes null.
            user = parcel.readSerializable() as? UserProfile
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(user)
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

    /**
     * Runs the deferred actions of the votes activity, if there is one.
     *
     * @see Handler.postDelayed
     */
    private class VotesActivityRunnable(private val activity: VotesActivity?) : Runnable {
        override fun run() {
            // As a non-inner class, it holds only the activity reference and no reference to the
            // fragment.
            activity?.showNextPassengerOrSubmit()
        }
    }
}
