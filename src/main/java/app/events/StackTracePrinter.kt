package app.events

/**
 * Convenience implementation for function parameter to handle exception
 */
object StackTracePrinter : (Throwable) -> Unit {
    /**
     * Only prints the error, so fetchTeams callers do not see it rethrown.
     */
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
