package com.syvonex.annotations.data.api

import android.content.Context
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.entity.AnnotationsResultData
import com.syvonex.annotations.data.api.entity.SignatureData
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.annotations.data.api.request.AWSFileRequestData
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import com.syvonex.annotations.data.api.request.GetAllRequestData
import com.syvonex.annotations.data.api.request.SignedURLRequestData
import com.syvonex.core.BaseRequestHandler
import com.syvonex.core.model.Failure
import app.annotations.tasks.CreateAnnotationTask
import app.annotations.tasks.DeleteAnnotationTask
import app.annotations.tasks.DownloadAnnotationTask
import app.annotations.tasks.GetAllAnnotationsTask
import app.annotations.tasks.GetAnnotationTask
import app.annotations.tasks.SignedUrlTask
import app.annotations.tasks.UpdateAnnotationTask
import app.annotations.tasks.UploadFileToAwsTask
import app.network.ServiceCreator
import app.network.ServiceFactory
import core.common.AppConfigurationNotifier
import core.common.ConfigurationObserver
import core.common.DefaultDispatcherProvider
import core.common.Outcome
import core.common.Request

/**
 *
 * The `AnnotationsService` is responsible for performing Annotations API methods. These are:
 * - Get annotations
 * - Create annotations
 * - Get annotation by ID
 * - Update annotation by ID
 * - Delete annotation by ID
 * - Download annotation
 * - Upload annotation file
 * - Get a signed upload URL
 *
 * Note that `destroy()` must manually be called when the AnnotationsService
 * instance has outlived its usage.
 *
 * @param context The context used to create the default [ServiceCreator].
 * @param httpService The creator of the API services.
 * @constructor Creates an instance of `AnnotationsService`.
 */
class AnnotationsService @JvmOverloads constructor(
    context: Context, private val httpService: ServiceCreator = ServiceFactory(context = context)
) : BaseRequestHandler("AnnotationsService") {

    override var messageObjectDestroyed: String =
        "AnnotationsService already destroyed. Please create another object"

    /**
     * This is null once destroy() has run. Every method that needs it then answers through
     * objectDestroyed(completion) instead of starting a task.
     */
    private var service: AnnotationsRequests? =
        httpService.createService(AnnotationsRequests::class.java)

    /**
     * Each task gets the IO dispatcher and the default dispatcher from this one provider.
     */
    private val coroutineDispatcher = DefaultDispatcherProvider()
    private val observer: ConfigurationObserver

    init {
        observer = object : ConfigurationObserver {
            override fun onConfigurationChanged() {
                // The service is rebuilt so that later requests use the new configuration. Tasks
                // already started keep the instance they were given.
                service = httpService.createService(AnnotationsRequests::class.java)
            }
        }
        // The notifier keeps this observer, and through it this service, reachable until destroy()
        // removes it.
        AppConfigurationNotifier.addObserver(observer)
    }

    companion object {
        const val MAX_LIMIT = 100
        private const val TAG = "AnnotationsService"
    }

    /**
     * Performs a create annotation request.
     *
     * @param request The create annotation request contract to be performed.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun createAnnotation(
        request: CreateOrUpdateRequestData,
        completion: (Outcome<AnnotationData?, Failure>) -> Unit
    ): Request =
        service?.let {
            // `it` is the non-null service read at call time, so a destroy() after this point does
            // not affect the request already created.
            CreateAnnotationTask(
                coroutineDispatcher.getIoDispatcher(),
                coroutineDispatcher.getDefaultDispatcher(),
                it,
                request
            ).execute(completion)
        } ?: objectDestroyed(completion)

    /**
     * Performs a delete annotation request.
     *
     * @param id The ID of the annotation to delete.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun delete(id: String, completion: (Outcome<AnnotationData?, Failure>) -> Unit): Request =
        service?.let {
            DeleteAnnotationTask(
                coroutineDispatcher.getIoDispatcher(),
                coroutineDispatcher.getDefaultDispatcher(),
                it,
                id
            ).execute(completion)
        } ?: objectDestroyed(completion)


    override fun destroy() {
        // The observer is removed before `service` is cleared, so no later configuration change
        // can set it again.
        AppConfigurationNotifier.removeObserver(observer)
        service = null
    }

    /**
     * Performs a download annotation request.
     *
     * @param url The URL of the annotation to download.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun downloadAnnotation(
        url: String,
        completion: (Outcome<AnnotationEntity?, Failure>) -> Unit,
    ):
            Request {
        // This builds a fresh service on every call without authorization and ignores `service`.
        // Downloads therefore still run after destroy().
        val service = httpService.createService(
            AnnotationsRequests::class.java, withHeaders = false
        )

        return DownloadAnnotationTask(
            coroutineDispatcher.getIoDispatcher(),
            coroutineDispatcher.getDefaultDispatcher(),
            service,
            url
        ).execute(completion)
    }

    /**
     * Performs a aws signed url request.
     *
     * @param request The aws signed url request contract to be performed.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun getAWSSignedUrl(
        request: SignedURLRequestData,
        completion: (Outcome<SignatureData?, Failure>) -> Unit,
    ): Request =
        service?.let {
            SignedUrlTask(
                coroutineDispatcher.getIoDispatcher(),
                coroutineDispatcher.getDefaultDispatcher(),
                it,
                request
            ).execute(completion)
        } ?: objectDestroyed(completion)

    /**
     * Performs a get all annotations request.
     *
     * @param request The get all annotations request contract to be performed.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun getAll(
        request: GetAllRequestData, completion: (Outcome<AnnotationsResultData?, Failure>) -> Unit
    ): Request = service?.let {
        GetAllAnnotationsTask(
            coroutineDispatcher.getIoDispatcher(),
            coroutineDispatcher.getDefaultDispatcher(),
            it,
            request
        ).execute(completion)
    } ?: objectDestroyed(completion)

    /**
     * Performs a get annotation by ID request.
     *
     * @param id The ID of the annotation to get.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun getBy(id: String, completion: (Outcome<AnnotationData?, Failure>) -> Unit): Request =
        service?.let {
            GetAnnotationTask(
                coroutineDispatcher.getIoDispatcher(),
                coroutineDispatcher.getDefaultDispatcher(),
                it,
                id
            ).execute(completion)
        } ?: objectDestroyed(completion)

    /**
     * This is derived from `service` alone and reads true once destroy() has cleared it.
     */
    override val isDestroyed: Boolean
        get() = service == null

    /**
     * Performs an update annotation request.
     *
     * @param annotationId The ID of the annotation to update.
     * @param request The update annotation request contract to be performed.
     * @param completion The completion closure called when an async result is available.
     * @return The request.
     */
    fun update(
        annotationId: String,
        request: CreateOrUpdateRequestData,
        completion: (Outcome<AnnotationData?, Failure>) -> Unit,
    ): Request =
        service?.let {
            UpdateAnnotationTask(
                coroutineDispatcher.getIoDispatcher(),
                coroutineDispatcher.getDefaultDispatcher(),
                it,
                annotationId,
                request
            ).execute(completion)
        } ?: objectDestroyed(completion)

    /**
     * Performs a upload file to AWS.
     *
     * @param request The aws file upload request contract to be performed.
     * @param completion The completion closure called when an async result is available.
     *
     * @return The request.
     */
    fun uploadFileToAWS(
        request: AWSFileRequestData,
        completion: (Outcome<Unit?, Failure>) -> Unit,
    ): Request {
        // No API service is involved, so uploads also run after destroy().
        return UploadFileToAwsTask(
            coroutineDispatcher.getIoDispatcher(),
            coroutineDispatcher.getDefaultDispatcher(),
            request
        ).execute(completion)
    }
}
