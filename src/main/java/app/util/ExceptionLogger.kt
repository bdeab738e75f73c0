package app.util

/**
 * Reports exceptions and debug messages to the crash reporting service.
 */
interface ExceptionLogger {
    fun logDebug(tag: String, message: String)

    /**
     * Records the exception; debug builds may rethrow it so it surfaces during development.
     */
    fun logNonFatal(e: Throwable)

    /**
     * Records the exception only.
     */
    fun logToCrashlytics(e: Throwable)
}
