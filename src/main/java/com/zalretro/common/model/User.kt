package com.zalretro.common.model

import com.google.gson.annotations.SerializedName

/**
 * The User data class holding credential data.
 */
class User
/**
 * Instantiates a new User.
 */
    : Identifiable() {


    @SerializedName("gcmToken")
    var gcmToken: String? = null

    @SerializedName("accessToken")
    var accessToken: String? = null

    @SerializedName("isLocaleSubmitted")
    private var isLocaleSubmitted = false

    @SerializedName("isPushTokenSubmited")
    var isPushTokenSubmited = false

    @SerializedName("locale")
    private var locale: String? = null

    @SerializedName("id")
    override var id: String? = null

    /**
     * Determines whether or not there is an active access token for the backend.
     * @return `true` if the user contains a valid token; `false` otherwise.
     */
    fun hasAccessToken(): Boolean {
        // An empty token is treated the same as no token.
        return !accessToken.isNullOrEmpty()
    }
}
