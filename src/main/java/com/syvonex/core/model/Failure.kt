/*
 * Sealed error type carried by Outcome failures; every case wraps a Throwable that rawException
 * exposes. MessageFailure has no exception of its own, so it wraps its message in a new Throwable,
 * which keeps rawException non-null for every case.
 */
package com.syvonex.core.model

import androidx.annotation.Keep
import retrofit2.HttpException
import errorhandling.ErrorDetails

@Keep
sealed class Failure constructor(private val exception: Throwable) {
    val rawException: Throwable
        get() = exception

    class ObjectDestroyedFailure constructor(exception: Throwable, private val message: String) : Failure(exception)
    class HttpErrorFailure constructor(exception: HttpException, private val error: ErrorDetails) : Failure(exception)
    class NetworkHttpFailure constructor(exception: com.syvonex.core.networking.HttpException) : Failure(exception)
    class UnknownFailure constructor(exception: Throwable) : Failure(exception)
    class MessageFailure constructor(private val message: String) : Failure(Throwable(message))
}
