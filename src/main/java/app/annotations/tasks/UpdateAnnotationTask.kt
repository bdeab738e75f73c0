/*
 * Updates an existing annotation: the service builds a call from annotationId and the request
 * body, and the inherited executeCall returns an Outcome with the AnnotationData or a Failure.
 */
package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class UpdateAnnotationTask(
    uiThread: CoroutineDispatcher, bgThread: CoroutineDispatcher,
    private val service: AnnotationsRequests,
    private val annotationId: String,
    private val requestData: CreateOrUpdateRequestData
) : UseCase<AnnotationData?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationData?, Failure> {
        // This sends the same CreateOrUpdateRequestData type that creation uses, with the
        // annotation addressed by annotationId.
        val client = service.update(id = annotationId, createRequestData = requestData)
        // The lambda returns the body unchanged, null included.
        return executeCall(client) { data: AnnotationData? ->
            data?.let {
                it
            }
        }
    }
}
