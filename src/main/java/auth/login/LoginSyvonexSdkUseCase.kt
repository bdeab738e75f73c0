/*
 * Request whose observable calls authSyvonexSdk on the users API; the secondary constructor passes
 * the factory's background and main schedulers as scheduler and postExecutionThread.
 */
package auth.login

import api.UsersApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import rx.Scheduler

class LoginSyvonexSdkUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: UsersApi
) : ApiRequest<UsersApi>(scheduler, postExecutionThread, service) {

    constructor(
        schedulersFactory: SchedulersFactory,
        service: UsersApi
    ) : this(
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        service
    )

    override fun buildObservable() = service.authSyvonexSdk()
}
