package com.zalretro.common.map.listener

/**
 * Told when the map camera starts moving, moves and stops; a drag by the user also reports
 * onUserMoveStarted.
 */
interface MapMoveListener {
    fun onMoveStarted()

    /**
     * BaseMapView calls this right after onMoveStarted when a finger drags.
     */
    fun onUserMoveStarted()

    fun onMove()

    fun onMoveFinished()
}
