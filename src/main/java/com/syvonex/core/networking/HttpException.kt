/*
 * Unchecked exception built from an error code and a message; Failure.NetworkHttpFailure wraps it.
 */
package com.syvonex.core.networking

class HttpException(errorCode: Int, errorMsg: String) : RuntimeException()
