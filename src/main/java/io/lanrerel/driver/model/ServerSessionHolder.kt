/*
 * Wraps a User object in a read-only serverSession property.
 */
package io.lanrerel.driver.model

import com.zalretro.common.model.User

class ServerSessionHolder(val serverSession: User)
