/*
 * Shared base for request handlers whose helpers report a failure through an Outcome callback
 * instead of doing any work. Subclasses supply the destroyed state and the destroyed message. Each
 * helper calls the completion synchronously and then returns a Request.
 */
package com.syvonex.core

import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.Request

abstract class BaseRequestHandler(private val tag: String) {

    abstract val isDestroyed: Boolean
    abstract fun destroy()
    protected abstract var messageObjectDestroyed: String

    protected open fun mockCancelable(message: String = "Nothing to cancel. Execution finished"): Request {
        return object : Request {

        }
    }

    protected open fun <T> objectDestroyed(completion: (Outcome<T, Failure>) -> Unit): Request {
        completion(Outcome.Failure(Failure.ObjectDestroyedFailure(IllegalStateException(messageObjectDestroyed), messageObjectDestroyed)))
        return mockCancelable()
    }

    /**
     * Returns the cancelable the caller passes in, or a new empty one when none is given.
     */
    protected open fun <T> argumentFailure(message: String, cancelable: Request = mockCancelable(), completion: (Outcome<T, Failure>) -> Unit): Request {

        completion(Outcome.Failure(Failure.MessageFailure(message)))
        return cancelable
    }

}
