package io.lanrerel.security

import java.security.MessageDigest

/**
 * Hashes secrets before they leave the device: SHA-256 of the UTF-8 bytes, as lowercase hex.
 */
object KeyHasher {
    fun hash(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // "%02x" keeps leading zeros, so byte 0x0a gives "0a" and every hash is 64 hex characters.
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
