package io.lanrerel.driver

import com.orhanobut.logger.Logger as OrhanobutLogger
import com.crashlytics.android.Crashlytics
import io.lanrerel.driver.model.config.DebugSettings

/**
 * Local output needs the enabled build check, but errors can still go to Crashlytics in any build.
 */
object Logger {

    init {
        OrhanobutLogger.init("ExampleDriver")
                .methodCount(5)
    }

    // Local logging is only on for debug, dev and alpha builds
    private fun isLoggingEnabled(): Boolean {
        return DebugSettings.isDebugEnabled || DebugSettings.isDevBuild || DebugSettings.isAlphaBuild
    }

    fun logInfo(message: String, vararg extraMessageData: Any) {
        if (isLoggingEnabled()) {
            OrhanobutLogger.i(message, *extraMessageData)
        }
    }

    fun logDebug(message: String, vararg extraMessageData: Any) {
        if (isLoggingEnabled()) {
            OrhanobutLogger.d(message, *extraMessageData)
        }
    }

    fun reportError(message: String, error: Throwable?, vararg extraMessageData: Any) {
        logError(true, message, error, *extraMessageData)
    }

    fun logError(reportToCrashlytics: Boolean, message: String, error: Throwable?, vararg extraMessageData: Any) {
        // A null error still gets logged and reported, with this placeholder text as its message.
        val errorMessage = error?.message ?: "[Null throwable object]"
        if (isLoggingEnabled()) {
            OrhanobutLogger.e(error, "$message - $errorMessage", *extraMessageData)
        }
        if (reportToCrashlytics) {
            // The message is used as a format string only when extra data is given, as the local
            // logger does, so a '%' in a message without extra data is kept as it is.
            val formattedMessage = if (extraMessageData.isEmpty()) message else String.format(message, *extraMessageData)
            // Wrapping keeps the original error as the cause, so Crashlytics records the formatted
            // message and the cause's stack.
            Crashlytics.logException(Exception(formattedMessage, error))
        }
    }

}
