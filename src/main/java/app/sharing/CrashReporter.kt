/*
 * Sends debug lines and exceptions to Firebase Crashlytics, and skips each call while no
 * FirebaseApp has been initialised for the application. logNonFatal records the throwable first
 * and then, when isStrictMode is true, rethrows it wrapped in an IllegalStateException. The
 * companion keeps one lazily fetched Crashlytics instance shared by every reporter, and can copy
 * recent logcat output into the Crashlytics log. Both flags are derived from buildType once, on
 * first use.
 */
package app.sharing

import app.util.AppUtils
import app.util.ExceptionLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.syvonex.player.SyvonexApplication
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CrashReporter(val buildType: String) : ExceptionLogger {
    /**
     * Lazy, so AppUtils is consulted on the first logNonFatal call and the result is cached for
     * this reporter's lifetime.
     */
    private val isStrictMode by lazy { AppUtils.isNotReleaseBuild(buildType) }
    private val isCrashlyticsEnabled by lazy { AppUtils.isReleaseBuild(buildType) }
    private val isSessionEmpty: Boolean
        /**
         * A getter, not a cached value, so logging starts as soon as Firebase is initialised.
         */
        get () = FirebaseApp.getApps(SyvonexApplication.getInstance()).isEmpty()

    override fun logDebug(tag: String, message: String) {
        if (!isSessionEmpty) {
            crashlytics().log("DEBUG: $tag: $message")
        }
    }

    override fun logNonFatal(e: Throwable) {
        logToCrashlytics(e)
        if (isStrictMode) {
            // The original throwable stays as the cause, and it has already been recorded above
            // before this throw propagates.
            throw IllegalStateException("NonFatal Crash", e)
        }
    }

    override fun logToCrashlytics(e: Throwable) {
        // Recording needs both an initialised Firebase app and isCrashlyticsEnabled.
        if (!isSessionEmpty and isCrashlyticsEnabled) {
            crashlytics().recordException(e)
        }
    }

    companion object CrashReporterCompanion {
        private const val LOG_LINE_LIMIT = 400
        private val crashlyticsInstance by lazy { FirebaseCrashlytics.getInstance() }

        private fun crashlytics() = crashlyticsInstance

        private fun dumpLogcat() {
            try {
                val process = Runtime.getRuntime()
                        .exec("logcat -t $LOG_LINE_LIMIT -d *:I -v threadtime")
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                try {
                    while (true) {
                        // readLine returns null at end of stream, which ends the loop.
                        val str = reader.readLine() ?: break
                        crashlytics().log(str)
                    }
                } finally {
                    // Runs whether reading finishes or throws, so the process and reader are
                    // released either way.
                    process.destroy()
                    reader.close()
                }
            } catch (ex: IOException) {
                // Only IOException is caught, and a failure leaves this single line in the
                // Crashlytics log instead.
                crashlytics().log("Error occurred during generating logs")
            }
        }

        fun dumpLogsIfEnabled() {
            // Logcat is copied only when the application's isDebugBuild is false.
            if (!SyvonexApplication.getInstance().isDebugBuild) dumpLogcat()
        }
    }
}
