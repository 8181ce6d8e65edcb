/*
 * Exposes build-time facts from the generated BuildConfig: the debug flag, and flavor checks that
 * compare the flavor name by string equality.
 */
package io.lanrerel.driver.model.config

import com.oga.driver.BuildConfig

object DebugSettings {

    val isDebugEnabled: Boolean
        get() = BuildConfig.DEBUG

    val isDevBuild: Boolean
        get() = BuildConfig.FLAVOR == "dev"

    val isAlphaBuild: Boolean
        get() = "alpha" == BuildConfig.FLAVOR

    val isSandboxBuild: Boolean
        get() = "sandbox" == BuildConfig.FLAVOR

    const val SECRET_MENU_PASSWORD = "<secret-menu-password>"
}
