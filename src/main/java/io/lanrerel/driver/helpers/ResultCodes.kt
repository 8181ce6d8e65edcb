package io.lanrerel.driver.helpers

object ResultCodes {
    /**
     * Sentinels -1 and -2 for result values.
     */
    val unsetValue = -1
    val invalidValue = -2
}
