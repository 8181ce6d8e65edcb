/*
 * Lists the two modes a Cracker can hold; Cracker starts in DEFAULT.
 */
package io.lanrerel.driver.ui.cracker

enum class CrackerStyle {
    DEFAULT,
    STICKY
}
