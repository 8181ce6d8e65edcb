/*
 * Pairs a voting id with an up or down direction, which Gson writes as "voting_id" and "vote".
 */
package io.lanrerel.driver.model.model

import com.google.gson.annotations.SerializedName

class Vote(@SerializedName("voting_id") val votingId: String, @SerializedName("vote") var vote: VoteDirection)
{
    enum class VoteDirection {
        @SerializedName("up") UP,
        @SerializedName("down") DOWN
    }
}
