package com.zalretro.common.model

import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.StringUtils
import java.io.Serializable

/**
 * The abstract definition of a user profile
 *
 * @constructor Initializes a new UserProfile object.
 * @param userType The type of user that this profile represents
 */
abstract class UserProfile(@SerializedName("userType") val userType: UserType) : Serializable {

    /**
     * Gets the identifier for this user
     *
     * @return The the user's unique id
     */
    @SerializedName("_id")
    var id: String? = null

    /**
     * Returns the user's first name from their profile
     *
     * @return The personal User's first name
     */
    @SerializedName("first_name")
    var firstName: String? = null

    /**
     * The last name of the User
     */
    @SerializedName("last_name")
    var lastName: String? = null

    /**
     * The email address of the User
     */
    @SerializedName("email")
    var email: String? = null

    /**
     * The Gender
     */
    @SerializedName("gender")
    var gender: Gender? = null

    /**
     * A Uri to a photo of the user.
     */
    @SerializedName("profile_picture")
    var profilePhotoURL: String? = null

    /**
     * The User's current Stats
     */
    @SerializedName("stats")
    private var stats: Stats? = null

    /**
     * Returns the Stats object
     * @return the Stats object
     */
    fun getStats(): Stats {
        // Created on first access, so callers always get an object even when the data had no
        // stats.
        if (stats == null) {
            stats = Stats()
        }
        return stats!!
    }

    /**
     * The Users Votes rating
     */
    @SerializedName("votes")
    private var votes: Votes? = null

    /**
     * Returns the Votes object
     * @return the Votes object
     */
    fun getVotes(): Votes {
        // Created lazily, like stats, so the result is never null.
        if (votes == null) {
            votes = Votes()
        }
        return votes!!
    }

    /**
     * The Gender enum: UNKNOWN, MALE, FEMALE or OTHER
     */
    enum class Gender {
        UNKNOWN, @SerializedName("male") MALE, @SerializedName("female") FEMALE, @SerializedName("other") OTHER
    }

    /**
     *  Keeps track of some user flags
     */
    @SerializedName("flags")
    private var flags: Flags? = null

    /**
     * Returns the Flags object
     * @return the Flags object
     */
    fun getFlags(): Flags {
        // Created lazily, so isLinkedWithFacebook reads false when the data had no flags.
        if (flags == null) {
            flags = Flags()
        }
        return flags!!
    }

    /**
     * Flags
     *
     * @constructor This is the constructor for the flags object
     */
    class Flags : Serializable {
        @SerializedName("is_facebook_linked")
        var isFacebookLinked = false
            private set
    }

    /**
     *
     * Stats
     *
     *
     * The class that stores statistical information about a user.
     */
    inner class Stats : Serializable {
        @SerializedName("number_of_journeys")
        private var numJourneys = 0

        @SerializedName("number_of_pool_journeys")
        private var numPooledJourneys = 0

        /**
         * Returns the number of trips the user has made
         * @return the number of trips
         */
        fun getNumJourneys(): Int {
            return numJourneys
        }

    }

    /**
     *
     * The class representing the Users voting statistics.
     */
    inner class Votes : Serializable {
        @SerializedName("down")
        private var down = 0

        @SerializedName("up")
        private var up = 0
    }

    /**
     * The base of UserType class See child classes for types
     */
    enum class UserType {
        /**
         * The Driver.
         */
        @SerializedName("driver") DRIVER,
        /**
         * The Passenger.
         */
        @SerializedName("passenger") PASSENGER,
        /**
         * The Match.
         */
        MATCH,
        /**
         * The Mutual Friend.
         */
        MUTUAL_FRIEND
    }

    /**
     * The number of trips the User has done
     * @return The number of trips.
     */
    open val numberOfJourneys: Int
        get() = getStats().getNumJourneys()

    /**
     * Returns whether the user's account is linked with Facebook
     */
    val isLinkedWithFacebook: Boolean
        get() = getFlags().isFacebookLinked

    /**
     * The user's rating as a double; only subclasses may change it.
     */
    var rating: Double? = null
        protected set

    /**
     * Returns whether the user profile has the user's complete personal information.
     *
     * @return `true` if the user's first name and last name are not empty; `false` otherwise.
     */
    open fun hasPersonalInformation(): Boolean {
        return !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()
    }

    fun hasGender(): Boolean {
        return gender != null
    }

    /**
     * Returns whether the user profile has a valid photo URL.
     *
     * @return `true` if the photo URL is not null or empty; `false` otherwise.
     */
    fun hasProfilePhotoURL(): Boolean {
        return !profilePhotoURL.isNullOrEmpty()
    }

    /**
     * Returns the user's complete first and last name.
     *
     * @return A string containing the user's full name.
     */
    val fullName: String
        get() {
            var name = firstName
            // The last name is appended only when it is not blank, so there is no trailing space.
            if (!lastName.isNullOrBlank()) {
                name = if (name == null) lastName else "$name $lastName"
            }
            return StringUtils.toTitleCase(name) ?: ""
        }

    /**
     * Returns a string presentation of the user's rating as a whole percentage using Java's
     * [String.format] method.
     *
     * @return A string value of the percentage.
     */
    fun getRatingStr(): String {
        // Rating is a fraction, for example 0.856 gives "86%". A missing rating gives "0%".
        return String.format("%.0f%%", if (rating != null) (rating!! * 100.0) else 0.0)
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UserProfile) {
            return false
        }
        // Identity is the id together with the user type. The same id with another type is a
        // different profile.
        return id == other.id && userType == other.userType
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    override fun hashCode(): Int {
        // A null id hashes to 0, which stays consistent with equals treating two null ids as
        // equal.
        var hash = if (id == null) 0 else id.hashCode()
        hash = 31 * hash + userType.hashCode()
        return hash
    }
}
