package io.lanrerel.driver.model.config

import android.graphics.Color
import io.lanrerel.driver.helpers.ApplicationHelper
import io.lanrerel.driver.model.dao.ApplicationStateDAO

object LocationSettings {

    /** Polyline colour.  */
    const val POLYLINE_WIDE_COLOUR = Color.WHITE

    /** Polyline width.  */
    const val POLYLINE_NARROW_WIDTH = 3

    /** Polyline width.  */
    const val POLYLINE_WIDE_NARROW_WIDTH = 5

    /** Polyline width.  */
    const val POLYLINE_DEFAULT_WIDTH = 5

    /** Polyline width.  */
    const val POLYLINE_WIDE_DEFAULT_WIDTH = 8

    /**
     * Manual location is active only when the secret menu is unlocked and the stored state has it
     * enabled.
     */
    fun isManualLocationEnabled(): Boolean {
        return ApplicationHelper.isSecretUnlocked() && ApplicationStateDAO.isManualLocationEnabled
    }

}
