package io.lanrerel.driver.app

object TimeTracker {

    /**
     * Plain field with no synchronization. It is only stored, never used here.
     */
    var serverTimeOffset = 0L

    /**
     * Tells whether time tracking is enabled
     */
    val isEnabled: Boolean
        get() = true

    /**
     * -1 means no start time has been recorded yet.
     */
    private var startTime = -1L

    private var stopTime = -1L


    /**
     * Records the current start time
     */
    fun recordStartTime() {
        startTime = System.currentTimeMillis()
    }

}
