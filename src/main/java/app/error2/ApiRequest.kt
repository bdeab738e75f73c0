package app.error2

import rx.Scheduler

/**
 * A [UseCase] that calls one backend service.
 */
abstract class ApiRequest<S>(
    requestScheduler: Scheduler,
    postExecutionThread: Scheduler,
    @JvmField protected val service: S
) : UseCase(requestScheduler, postExecutionThread)
