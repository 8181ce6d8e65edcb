/*
 * Holds the Application and app name; reading either before assignment throws.
 */
package com.zalretro.common

import android.app.Application

object CommonContext {

    lateinit var instance: Application
    lateinit var appName: String

    private var defaultIntA = -1
    private var defaultIntB = -1
}
