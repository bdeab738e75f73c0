/*
 * Uploads a local file to a URL with an HTTP PUT and reports the outcome through an RxJava 1
 * observable that runs on the use case's background scheduler. buildObservable defers creation, so
 * each subscription starts its own upload. uploadImage opens the connection, writes the whole
 * file, then emits one item for a 2xx response or an error for any other code. The file stream,
 * request stream and connection are released in the finally block whatever happened before.
 */
package app.teams2

import android.util.Log
import app.error2.SchedulersFactory
import app.error2.UseCase
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import rx.Observable
import rx.Scheduler
import rx.Subscriber

class UploadTeamImageUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val filePath: String,
    private val uploadUrl: String
) : UseCase(scheduler, postExecutionThread) {

    /**
     * Takes the background scheduler for the work and the main scheduler for delivering results
     * from the factory.
     */
    constructor(
        schedulersFactory: SchedulersFactory,
        filePath: String,
        uploadUrl: String
    ) : this(schedulersFactory.backgroundScheduler(), schedulersFactory.mainScheduler(), filePath, uploadUrl)

    override fun buildObservable(): Observable<Any> {
        // defer runs create again for every subscriber, so subscribing a second time repeats the
        // upload instead of replaying an earlier result.
        return Observable.defer { uploadObservable() }
    }

    private fun uploadObservable(): Observable<Any> {
        return Observable.create<Any> { uploadImage(it) }
    }

    private fun uploadImage(subscriber: Subscriber<in Any>?) {
        Log.d(TAG, "HTTP Image to Amazon S3 <PUT> request started ")


        var os: OutputStream? = null
        var fileStream: FileInputStream? = null
        var url: URL
        var conn: HttpURLConnection? = null

        try {
            url = URL(uploadUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.doOutput = true
            conn.doInput = true
            conn.requestMethod = "PUT"

            val file = File(filePath)
            conn.connect()
            os = conn.getOutputStream()
            fileStream = FileInputStream(file)
            // readBytes loads the entire file into memory before writing, so the size of the
            // request body is bounded by available heap.
            os.write(fileStream.readBytes())
            Log.d(
                TAG,
                "HTTP response code: " + conn.responseCode + "  message = " + conn.responseMessage
            )
            // Codes outside 200..299 end in onError, so the caller drops the team instead of waiting.
            when (conn.responseCode) {
                in 200..299 -> subscriber?.onNext(Any())
                else -> subscriber?.onError(IOException(
                    "HTTP response code: " + conn.responseCode + " message = " + conn.responseMessage
                ))
            }

        } catch (e: IOException) {
            // Failures while opening the connection, connecting, reading the file or writing the
            // body all arrive here as IOException and go to onError.
            e.printStackTrace()
            subscriber?.onError(e)

        } finally {
            // Each resource is null-checked because an early failure can leave any of them unset;
            // the file is closed first and the connection is disconnected last.
            fileStream?.close()
            os?.close()
            conn?.disconnect()
            subscriber?.onCompleted()
        }
    }

    companion object {
        private val TAG = "UploadTeamImageUseCase"
    }
}
