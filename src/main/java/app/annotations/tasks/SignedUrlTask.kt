/*
 * Requests signed upload data from the server. The request goes to service.createAWSSignedUrl, and
 * the inherited executeCall returns an Outcome with the SignatureData or a Failure.
 */
package app.annotations.tasks

import com.syvonex.annotations.data.api.AnnotationsRequests
import com.syvonex.annotations.data.api.entity.SignatureData
import com.syvonex.annotations.data.api.request.SignedURLRequestData
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class SignedUrlTask(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val service: AnnotationsRequests,
    private val request: SignedURLRequestData
) : UseCase<SignatureData?>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<SignatureData?, Failure> {
        val client = service.createAWSSignedUrl(request)
        // The lambda returns the body as it is, null included.
        return executeCall(client) { data: SignatureData? ->
            data?.let {
                it
            }
        }
    }
}
