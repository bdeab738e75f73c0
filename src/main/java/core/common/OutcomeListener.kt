/*
 * Takes the error type first, and both callbacks accept nullable values.
 */
package core.common

interface OutcomeListener<E, S> {

    fun onSuccess(result: S?)

    fun onError(error: E?)
}
