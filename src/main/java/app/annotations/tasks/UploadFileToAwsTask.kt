/*
 * Uploads annotation JSON by HTTP PUT to the signed URL in the request, using HttpURLConnection
 * directly instead of the service. runUseCase opens the connection, writes the body and reads the
 * status. It maps 2xx to a success holding null, other codes to NetworkHttpFailure and
 * IOExceptions to UnknownFailure. The finally block closes the writer and disconnects whenever the
 * try is left.
 */
package app.annotations.tasks

import android.util.Log
import com.syvonex.annotations.data.api.request.AWSFileRequestData
import com.syvonex.core.model.Failure
import com.syvonex.core.networking.HttpException
import core.common.Outcome
import core.common.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class UploadFileToAwsTask(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val request: AWSFileRequestData
) : UseCase<Unit?>(uiThread, bgThread) {

    private val TAG: String = "UploadFileToAWSUseCase"

    override suspend fun runUseCase(): Outcome<Unit?, Failure> {
        val connection = try {
            // A malformed URL or a failed open throws IOException, and the method returns before
            // any cleanup is needed.
            URL(request.signedUrl).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            e.printStackTrace()
            return Outcome.Failure(Failure.UnknownFailure(e))
        }

        var writer: OutputStreamWriter? = null
        try {
            // doOutput must be set before connect so that the connection accepts a request body.
            connection.doOutput = true
            connection.doInput = true
            connection.addRequestProperty("Content-Type", "application/json")
            connection.requestMethod = "PUT"
            connection.connect()

            val outputStream = connection.outputStream
            writer = OutputStreamWriter(outputStream)
            writer.write(request.annotationJson)
            // Closing here flushes the body before the response is read, and the later close in
            // finally then has no effect.
            writer.close()

            val responseCode = connection.responseCode
            val responseMsg = connection.responseMessage

            Log.d(TAG, "HTTP response code: $responseCode  message = $responseMsg")

            // For example, 204 counts as success, while 403 becomes an HttpException carrying the
            // code and message.
            return if (responseCode in 200..299) {
                Outcome.Success(null)
            } else {
                Log.e(TAG,"HTTP response code: $responseCode message = $responseMsg")
                val exception = HttpException(responseCode, responseMsg)
                Outcome.Failure(Failure.NetworkHttpFailure(exception))
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return Outcome.Failure(Failure.UnknownFailure(e))
        } finally {
            writer?.close()
            connection.disconnect()
        }
    }
}
