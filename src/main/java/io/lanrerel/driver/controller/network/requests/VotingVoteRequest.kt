/*
 * Submits a vote to VOTING_VOTE and reports the result through a VotingVoteDelegate.
 * VotingVoteParameters holds a voting id and a Vote.VoteDirection, set through setters and
 * serialized as voting_id and vote. Both delegate callbacks receive the request itself, so one
 * delegate can serve several vote requests and tell them apart.
 */
package io.lanrerel.driver.controller.network.requests

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.callback.Callback
import com.zalretro.network.callback.Payload
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.message.Response
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.Endpoint
import io.lanrerel.driver.model.model.Vote
import java.lang.reflect.Type

class VotingVoteRequest(
    context: Context,
    requestParameters: VotingVoteParameters,
    requestDelegate: VotingVoteDelegate
) : BaseNetworkRequest<VotingVoteRequest.VotingVoteParameters, ResponseData, VotingVoteRequest.VotingVoteDelegate>(context, Endpoint.VOTING_VOTE, requestParameters, requestDelegate) {

    override fun onReceivedResponse(response: Response, data: ResponseData) {
        handleResponse(response, data as VotingVoteResponse)
    }

    override fun getResponseDataType(): Type {
        return object : TypeToken<VotingVoteResponse>() {}.type
    }

    protected fun handleResponse(response: Response, data: VotingVoteResponse?) {
        if (data != null) {
            // Passing this lets the delegate match the answer to the request that produced it, for
            // example when votes on two votings are in flight at once.
            delegate?.onResponse(this, data)
        }
    }

    override fun onReceivedException(exception: NetworkException): Boolean {
        // The default onException returns false, and so does a missing delegate.
        return delegate?.onException(this, exception) ?: false
    }

    class VotingVoteParameters: Payload() {

        /**
         * Id
         *
         * Voting ID
         */
        @SerializedName("voting_id")
        private var votingId: String? = null

        /**
         * Vote
         */
        @SerializedName("vote")
        private var vote: Vote.VoteDirection? = null

        fun setVotingId(votingId: String?) {
            this.votingId = votingId
        }

        fun setVote(vote: Vote.VoteDirection?) {
            this.vote = vote
        }
    }


    /**
     * Has no fields, so a successful decode is the only result the delegate gets.
     */
    class VotingVoteResponse: ResponseData

    abstract class VotingVoteDelegate : Callback() {
        abstract fun onResponse(request: VotingVoteRequest, response: VotingVoteResponse)

        open fun onException(request: VotingVoteRequest, exception: NetworkException?): Boolean {
            return false
        }
    }

}
