/*
 * Fetches the annotations for one target. The fields of GetAllRequestData are unpacked into
 * service.getAnnotations, and the inherited executeCall wraps the AnnotationsResultData or a
 * Failure in an Outcome.
 */
package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.AnnotationsResultData
import com.syvonex.annotations.data.api.request.GetAllRequestData
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetAllAnnotationsTask(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: AnnotationsRequests,
    private val request: GetAllRequestData
) : UseCase<AnnotationsResultData?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationsResultData?, Failure> {
        // These arguments are positional, so their order must follow the parameter order of
        // getAnnotations.
        val client = service.getAnnotations(
            request.targetId,
            request.videoType,
            request.videoMode,
            request.limit
        )
        // The body is returned as it is, null included.
        return executeCall(client) { data: AnnotationsResultData? ->
            data?.let {
                it
            }
        }
    }
}
