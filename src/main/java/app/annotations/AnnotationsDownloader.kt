/*
 * Fetches the annotation list for a request through a shared service wrapper, downloads each
 * listed annotation, and reports the outcome to the request's listener. init must run before load,
 * because until then the service is null and no request is made. load hands a successful list to
 * processResult, which collects the entries into DownloadParams and passes them to downloadAll.
 * That coroutine fetches the entries one at a time, with each callback-based download turned into
 * a suspend call, and delivers the gathered list on the main dispatcher.
 */
package app.annotations

import android.content.Context
import android.util.Log
import com.syvonex.annotations.data.api.AnnotationMapper
import com.syvonex.annotations.data.api.AnnotationsServiceWrapper
import com.syvonex.annotations.data.api.entity.AnnotationsResultData
import com.syvonex.annotations.data.api.entity.SingleAnnotation
import com.syvonex.annotations.data.model.Annotation
import com.syvonex.core.model.Failure
import core.common.Outcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AnnotationsDownloader {

    private val TAG = AnnotationsDownloader::class.java.simpleName
    /**
     * Every use goes through a safe call, so without init no callback ever arrives.
     */
    private var service: AnnotationsServiceWrapper? = null

    fun init(context: Context) {
        service = AnnotationsServiceWrapper(context)
    }

    /**
     * Only the call that starts the request is synchronized. The result is handled later, in the
     * callback.
     */
    @Synchronized
    fun load(params: AnnotationsRequest) {
        requestAnnotations(params) { result ->
            result.fold(
                {
                    // A successful response with a null body is reported as a failure. A null or
                    // empty list inside a body is instead reported as a successful empty load by
                    // processResult.
                    if (it != null) {
                        processResult(it, params.loadListener)
                    } else {
                        Log.e(TAG, "Annotations result is null. Skipping...")
                        params.loadListener.onFailure(Failure.MessageFailure("Received result is null."))
                    }
                },
                {
                    Log.e(TAG, "Error while loading Annotations!")
                    // If the failure carries no cause, a generic message failure is sent, so the
                    // listener always receives a Failure object.
                    if (it != null) {
                        params.loadListener.onFailure(it)
                    } else {
                        params.loadListener.onFailure(Failure.MessageFailure("Error while loading Annotations. Can't read cause!"))
                    }
                })
        }
    }


    private fun processResult(annotations: AnnotationsResultData, listener: AnnotationsListener) {
        // A set of data-class values merges entries whose id, time, url and version are all equal,
        // so each of them is downloaded only once. Download order is not the list order.
        val paramsSet = HashSet<DownloadParams>()
        annotations.data?.result?.takeIf { it.isNotEmpty() }?.let { singleAnnotationList ->
            for (annotation: SingleAnnotation in singleAnnotationList) {
                paramsSet.add(DownloadParams(annotation.id, annotation.startTimePTS, annotation.url, annotation.version))
            }
            if (paramsSet.isEmpty()) {
                Log.e(TAG, "No Urls for Annotations. Nothing to download.")
                listener.onFailure(Failure.MessageFailure("Error while downloading Annotations. No Urls.  Nothing to download."))
            } else {
                Log.i(TAG, "${paramsSet.size} Annotations need to be downloaded")
                downloadAll(paramsSet, listener)
            }
            return
        }
        // A null data, a null result or an empty list all end here, and they are reported as a
        // successful load with an empty list rather than as a failure.
        Log.e(TAG, "Annotations list is null or empty! Skipping processing...")
        listener.onAnnotationsLoaded(emptyList())
    }

    private fun notifyDownloaded(downloaded: List<Annotation>, listener: AnnotationsListener) {
        Log.i(TAG, "${downloaded.size} Annotations were downloaded")
        if (downloaded.isEmpty()) Log.e(TAG, "No downloaded Annotations!")
        listener.onAnnotationsLoaded(downloaded)
    }


    private fun downloadAll(params: Set<DownloadParams>, listener: AnnotationsListener) {
        // The list is written only inside the single coroutine below, one entry after another, and
        // it is read only after the loop ends.
        val downloaded = ArrayList<Annotation>()
        GlobalScope.launch {
            for (download in params) {
                // Entries with a null or empty url are skipped here, which is why fetchAnnotation
                // can assert that the url is non-null.
                if (download.url.isNullOrEmpty()) {
                    Log.i(TAG, "Bad url: $download.url")
                    continue
                }
                val annotation = fetchAnnotation(download)
                Log.d("AnnotationsDownloaded", "$annotation")
                // Failed downloads and null entities return null and are dropped. Placeholders for
                // unsupported versions are kept.
                annotation?.let { downloaded.add(it) }
            }
            // The listener is called on the main thread, and only after every entry has been
            // tried.
            withContext(Dispatchers.Main) {
                notifyDownloaded(downloaded, listener)
            }
        }
    }

    private fun isVersionSupported(version: String): Boolean {
        return AnnotationVersionChecker.isVersionSupported(version)
    }

    /**
     * A null version counts as supported. For an unsupported version such as "2.0", nothing is
     * downloaded, and an Annotation is resumed that has the entry's id and appear time, with null
     * and false for the other fields. Every branch that reaches the service or the placeholder
     * resumes the continuation exactly once.
     */
    private suspend fun fetchAnnotation(params: DownloadParams): Annotation? {
        return suspendCoroutine { continuation ->
            if (params.version == null || isVersionSupported(params.version)) {
                service?.downloadAnnotation(params.url!!) { result ->
                    result.fold({ entity ->

                        if (entity == null) {
                            Log.e(TAG, "Entity is null. Skipping...")
                            continuation.resume(null)
                        } else {
                            continuation.resume(AnnotationMapper.fromEntity(params.annotationId, params.appearTime, entity))
                        }

                    }, { error ->
                        Log.e(TAG, "Can't download Annotation. Url: ${params.url}")
                        continuation.resume(null)
                    })
                }

            } else {
                // Unsupported versions are not downloaded; only a placeholder annotation is returned.
                continuation.resume(Annotation(params.annotationId, params.appearTime, null, false, false))
            }

        }
    }

    /**
     * The service's outcome is passed unchanged to completion, which load supplies.
     */
    private fun requestAnnotations(params: AnnotationsRequest, completion: (Outcome<AnnotationsResultData?, Failure>) -> Unit): Unit {
        service?.getAll(params.targetId, params.targetType, params.videoType, params.videoMode, completion)
    }

    /**
     * Being a data class gives the equality and hashing that the set in processResult relies on.
     */
    private data class DownloadParams(val annotationId: String, val appearTime: Int, val url: String?, val version: String?)
}
