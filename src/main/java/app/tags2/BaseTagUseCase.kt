/*
 * Shared base for the tag use cases: forwards the work and result schedulers and the tags service
 * to ApiRequest and keeps the event id every request targets.
 */
package app.tags2

import api.TagsApi
import app.error2.ApiRequest
import app.util.AppUtils
import rx.Scheduler

abstract class BaseTagUseCase constructor(scheduler: Scheduler,
                                          postExecutionThread: Scheduler,
                                          service: TagsApi,
                                          val eventId: String):
        ApiRequest<TagsApi>(scheduler, postExecutionThread, service){

    init {
        AppUtils.checkNotNull(eventId, "Id of the event can not be null")
    }
}
