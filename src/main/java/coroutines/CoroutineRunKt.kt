/*
 * Helpers that run a suspend lambda directly on the calling thread, without going through a
 * dispatcher, and route its result or exception. The first starts a block and resumes the
 * completion itself unless the block suspended; the second runs a block as the body of a
 * ScopeCoroutine and returns its value or COROUTINE_SUSPENDED.
 */
package coroutines

import jobs.CompletionFailure
import jobs.CompletionState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Any exception thrown while starting goes to the completion, not to the caller.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineUninterceptedAndResume(
    receiver: R,
    completion: Continuation<T>
) {
    // All later resumes go through this returned continuation, not the raw completion.
    val completionWrapper = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // Installs the context's thread-local elements for the first run; finally restores them
        // even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, completionWrapper)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        completionWrapper.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the completion itself later, so resuming
    // here would complete it twice.
    if (value !== COROUTINE_SUSPENDED) {
        completionWrapper.resumeWith(Result.success(value as T))
    }
}

/**
 * A thrown exception is wrapped in CompletionFailure so makeCompletingOnce handles it like any
 * other result, and is rethrown below.
 */
internal fun <T, R> ScopeCoroutine<in T>.invokeBlockInScope(receiver: R, block: suspend R.() -> T): Any? {
    val wrapper = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        CompletionFailure(e)
    }

    return if (wrapper === COROUTINE_SUSPENDED) {
        // SUSPENDED to suspend
        COROUTINE_SUSPENDED
    } else {
        val state = makeCompletingOnce(wrapper)
        if (state === CompletionState.UNDEFINED) {
            // UNDEFINED to suspend
            COROUTINE_SUSPENDED
        } else {
            // Throw Exception
            if (state is CompletionFailure) {
                throw state.cause
            }

            CompletionState.unwrapState(state)
        }
    }
}
