package com.zalretro.common.model

/**
 * Stub class to document core datatypes that have an ID.
 */
abstract class Identifiable
/**
 * Creates a new [Identifiable] object.
 */
{

    /**
     * Returns true if this object contains a valid id
     */
    fun hasID(): Boolean {
        // An id counts as valid only when it is neither null nor an empty string.
        return !id.isNullOrEmpty()
    }

    abstract var id: String?
}
