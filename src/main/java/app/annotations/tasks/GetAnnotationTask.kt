/*
 * Loads a single annotation by id: the service builds the call, and the inherited executeCall
 * returns an Outcome with the AnnotationData or a Failure.
 */
package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetAnnotationTask(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: AnnotationsRequests,
    private val id: String
) : UseCase<AnnotationData?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationData?, Failure> {
        val client = service.getBy(id = id)
        // The lambda returns the body unchanged, null included.
        return executeCall(client) { data: AnnotationData? ->
            data?.let {
                it
            }
        }
    }
}
