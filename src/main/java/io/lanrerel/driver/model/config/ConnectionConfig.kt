/*
 * Holds connection constants and picks the server environment: a debug override URL when one is
 * set, otherwise an environment chosen from the build flavor.
 */
package io.lanrerel.driver.model.config

import com.zalretro.common.environment.ServerEnvironment
import io.lanrerel.driver.helpers.ApplicationHelper

object ConnectionConfig {
    const val CONNECTION_TIMEOUT_MS = 5000

    const val HEADER_NAME_APPLICATION = "x-application"
    const val HEADER_NAME_ENVIRONMENT = "x-environment"

    val defaultConnectionURL: ServerEnvironment
        get() {
            return when {
                // Alpha and dev flavors share QA, sandbox has its own, and any other flavor,
                // unknown ones included, gets PRODUCTION.
                DebugSettings.isAlphaBuild || DebugSettings.isDevBuild -> ServerEnvironment.QA
                DebugSettings.isSandboxBuild -> ServerEnvironment.sandbox
                else -> ServerEnvironment.PRODUCTION
            }
        }

    val splytConnectionURL: ServerEnvironment
        get() {
            // Any exception while reading the override, like a null result, falls through to the
            // flavor-based default.
            try {
                val connectionURL = ApplicationHelper.debugWsapiUrl
                if (null != connectionURL) {
                    return ServerEnvironment("CUSTOM", connectionURL)
                }
            } catch (e: Exception) { /* falls back to the default connection URL */
            }
            return defaultConnectionURL
        }

}
