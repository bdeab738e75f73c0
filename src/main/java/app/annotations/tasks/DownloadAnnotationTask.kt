/*
 * Downloads an annotation document from a given url: the service builds the call, and executeCall
 * from UseCase turns its result into an Outcome holding the AnnotationEntity or a Failure.
 */
package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class DownloadAnnotationTask(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: AnnotationsRequests,
    private val url: String,
) : UseCase<AnnotationEntity?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationEntity?, Failure> {
        val client = service.downloadAnnotation(url = url)
        // The lambda is an identity, so a null entity passes through as null.
        return executeCall(client) { entity: AnnotationEntity? ->
            entity?.let {
                it
            }
        }
    }
}
