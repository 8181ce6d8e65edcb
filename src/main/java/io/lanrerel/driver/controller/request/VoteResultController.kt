/*
 * Sends one vote request per Vote and reports once, through VoteCallback, after every request in
 * the batch has answered. completed and succeeded map each request to its state, and
 * responseCallback feeds both through onRequestFinished. The final check picks onSomeFailed if any
 * request failed and onAllSucceeded otherwise. Entries are never removed, so a controller handles
 * only its first non-empty batch.
 */
package io.lanrerel.driver.controller.request

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.message.ApiRequest
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.requests.VotingVoteRequest
import io.lanrerel.driver.controller.network.requests.VotingVoteRequest.VotingVoteResponse
import io.lanrerel.driver.controller.network.requests.VotingVoteRequest.VotingVoteParameters
import io.lanrerel.driver.model.model.Vote
import java.util.HashMap

class VoteResultController(context: Context?,
                           private val listener: VoteCallback?) :
        RequestController<VotingVoteRequest, VotingVoteResponse>(context) {

    interface VoteCallback {
        fun onAllSucceeded(controller: VoteResultController)
        fun onSomeFailed(controller: VoteResultController)
    }

    private val completed = HashMap<ApiRequest<*, *, *>, Boolean>()
    private val succeeded = HashMap<ApiRequest<*, *, *>, Boolean>()

    private val responseCallback = object : VotingVoteRequest.VotingVoteDelegate() {
        override fun onResponse(request: VotingVoteRequest, responseData: VotingVoteResponse) {
            // detachView is called for each answer and once more when the whole batch completes.
            detachView()
            onRequestFinished(request, true)
        }

        override fun onException(request: VotingVoteRequest, e: NetworkException?): Boolean {
            detachView()
            onRequestFinished(request, false)
            return true
        }
    }

    @Synchronized
    fun submitVotes(voteResultList: List<Vote>) {
        // A null context or an earlier batch turns the call into a no-op, and an empty list
        // attaches the view but never calls the listener.
        if (context != null && completed.size <= 0) {
            attachView()

            for (vote in voteResultList) {
                val params = VotingVoteParameters()
                params.setVotingId(vote.votingId)
                params.setVote(vote.vote)
                val request = VotingVoteRequest(context, params, responseCallback)

                completed[request] = false

                deliver(request)
            }
        }
    }


    @Synchronized
    private fun allCompleted(): Boolean {
        return completed.values.all { it }
    }

    @Synchronized
    private fun anyFailed(): Boolean {
        return succeeded.values.any { !it }
    }

    @Synchronized
    private fun onRequestFinished(request: VotingVoteRequest, success: Boolean) {
        completed.put(request, true)
        succeeded.put(request, success)


        // Example: two votes give two false entries in completed; the first answer sets one to
        // true and allCompleted stays false, then the second makes both true and the callback
        // fires once.
        if (allCompleted()) {
            detachView()
            if (anyFailed()) {
                listener?.onSomeFailed(this)
            } else {
                listener?.onAllSucceeded(this)
            }
        }
    }
}
