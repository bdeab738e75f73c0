package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import core.common.Outcome
import core.common.UseCase
import threading.Scheduler

/**
 * Creates an annotation on the service from requestData.
 */
class CreateAnnotationTask(
    uiThread: Scheduler,
    bgThread: Scheduler,
    private val service: AnnotationsRequests,
    private val requestData: CreateOrUpdateRequestData
) : UseCase<AnnotationData?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationData?> {
        val client = service.create(requestData)
        // The mapper returns the body as is; a null body stays null.
        return executeCall(client) { data: AnnotationData? ->
            data?.let {
                it
            }
        }
    }
}
