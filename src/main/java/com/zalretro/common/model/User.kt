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
    private var id: String? = null

    // Exposes the private id field through the Identifiable accessors.
    override fun getId(): String? {
        return id
    }

    override fun setId(id: String?) {
        this.id = id
    }

    /**
     * Determines whether or not there is an active access token for the backend.
     * @return `true` if the user contains a valid token; `false` otherwise.
     */
    fun hasAccessToken(): Boolean {
        // An empty token is treated the same as no token.
        return !accessToken.isNullOrEmpty()
    }
}
