/*
 * Holds either a success value or an error value. fold runs exactly one of two lambdas, and
 * observe forwards through fold to a listener.
 */
package core.common

sealed class Outcome<out S, out E> {

    data class Success<S>(val success: S) :
        Outcome<S, Nothing>()

    data class Failure<E>(val error: E) :
        Outcome<Nothing, E>()

    fun fold(funSuccess: (S) -> Unit, funError: (E) -> Unit) {
        when (this) {
            is Failure -> funError(this.error)
            is Success -> funSuccess(this.success)
        }
    }

    /**
     * The listener lists the error type first, in reverse of Outcome's order.
     */
    fun observe(listener: OutcomeListener<in E, in S>) {
        fold({
            success: S ->
            listener.onSuccess(success)
        }, {
            err: E ->
            listener.onError(err)
        })
    }
}
