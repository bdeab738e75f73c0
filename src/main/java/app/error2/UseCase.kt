package app.error2

import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.Subscription
import rx.subscriptions.Subscriptions

/**
 * Base of the RxJava requests: subclasses build the observable in [buildObservable]; [execute]
 * runs it on the request scheduler and delivers it on the post-execution scheduler.
 */
abstract class UseCase(
    private val requestScheduler: Scheduler,
    private val postExecutionThread: Scheduler
) {
    private var subscription: Subscription = Subscriptions.empty()

    protected abstract fun buildObservable(): Observable<*>

    /**
     * Subscribes the given subscriber; the subscription is kept so [unsubscribe] can cancel it.
     */
    @Suppress("UNCHECKED_CAST")
    fun execute(subscriber: Subscriber<*>) {
        subscription = (buildObservable() as Observable<Any?>)
            .subscribeOn(requestScheduler)
            .observeOn(postExecutionThread)
            .subscribe(subscriber as Subscriber<Any?>)
    }

    fun unsubscribe() {
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }
}
