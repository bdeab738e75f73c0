/*
 * Creates an annotation on the server: runUseCase builds a call from the injected request data
 * through the service and hands it to the inherited executeCall, whose Outcome carries the
 * returned AnnotationData or a Failure.
 */
package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class CreateAnnotationTask(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: AnnotationsRequests,
    private val requestData: CreateOrUpdateRequestData
) : UseCase<AnnotationData?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationData?, Failure> {
        val client = service.create(requestData)
        // The lambda returns the body as it is, null included.
        return executeCall(client) { data: AnnotationData? ->
            data?.let {
                it
            }
        }
    }
}
