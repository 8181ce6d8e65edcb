/*
 * Represents a passenger as a user profile of the PASSENGER type.
 */
package io.lanrerel.driver.model.model.user

import com.zalretro.common.model.UserProfile
import java.io.Serializable

class Passenger : UserProfile(UserProfile.UserType.PASSENGER), Serializable
