package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import core.common.Outcome
import core.common.UseCase
import threading.Scheduler

/**
 * Fetches the annotation entity stored at url through the service.
 */
class DownloadAnnotationTask(
    uiThread: Scheduler,
    bgThread: Scheduler,
    private val service: AnnotationsRequests,
    private val url: String,
) : UseCase<AnnotationEntity?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<AnnotationEntity?> {
        val client = service.downloadAnnotation(url = url)
        // The entity is returned as is; a null entity stays null.
        return executeCall(client) { entity: AnnotationEntity? ->
            entity?.let {
                it
            }
        }
    }
}
