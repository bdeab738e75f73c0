/*
 * Validates shape layers and a duration, serializes them to JSON, uploads the JSON to an AWS
 * signed URL and then creates or updates the annotation record with the uploaded file's key. Each
 * step of that save chain starts inside the previous step's callback, and every branch ends by
 * calling either onSuccess or onFailure on the caller's listener. The listing, lookup, download
 * and delete methods pass their completions straight to AnnotationsService, and destroy forwards
 * to it as well.
 */
package com.syvonex.annotations.data.api

import android.content.Context
import android.util.Log
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.entity.AnnotationsResultData
import com.syvonex.annotations.data.api.entity.Signature
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.annotations.data.api.entity.format.OperationEntity
import com.syvonex.annotations.data.api.request.AWSFileRequestData
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import com.syvonex.annotations.data.api.request.GetAllRequestData
import com.syvonex.annotations.data.api.request.SignedURLRequestData
import com.syvonex.annotations.data.api.request.TargetType
import com.syvonex.annotations.data.api.request.VideoType
import com.syvonex.annotations.data.api.serialization.SerializableData
import com.syvonex.annotations.data.api.serialization.SerializerFactory
import com.syvonex.core.model.Failure
import core.common.Outcome
import video.quality.VideoQuality
import annotations.shape.AnnotationShape

class AnnotationsServiceWrapper(context: Context) {

    companion object {
        const val TAG = "AnnotationServiceWr"
        private const val MAX_LIMIT = 100
        private const val MIN_OFFSET = 0
        /**
         * Held in the companion object, so every instance shares this one list and passes it as
         * the operations of each serialized payload. This class only reads it.
         */
        private val operations = ArrayList<OperationEntity>()
    }

    private val service: AnnotationsService = AnnotationsService(context)

    /**
     * The save flow writes fileKey and version into request after the upload, so the caller's
     * request object is changed. isCreateRequest picks create or update, and annotationId is
     * checked only on the update path.
     */
    data class CreateUpdateData @JvmOverloads constructor(
        val shapeLayers: List<AnnotationShape>?,
        val duration: Long,
        val request: CreateOrUpdateRequestData,
        val isCreateRequest: Boolean = true,
        val annotationId: String? = null,
    )

    /**
     * One of these is called once the chain ends: onSuccess with the API result or onFailure with
     * the first failure met.
     */
    interface CreateOrUpdateAnnotationsResult {
        fun onSuccess(data: AnnotationData?)
        fun onFailure(failure: Failure)
    }

    fun getAll(
        targetId: String,
        targetType: TargetType,
        videoType: VideoType,
        videoMode: VideoQuality,
        completion: (Outcome<AnnotationsResultData?, Failure>) -> Unit,
    ) {
        // Always asks for the first page only: offset 0 and at most 100 results, so any
        // annotations beyond the hundredth are not returned by this call.
        val data = GetAllRequestData(
            targetId = targetId,
            targetType = targetType,
            videoType = videoType,
            videoMode = videoMode,
            limit = MAX_LIMIT,
            offset = MIN_OFFSET
        )

        service.getAll(data, completion)
    }

    fun getBy(
        targetId: String,
        completion: (Outcome<AnnotationData?, Failure>) -> Unit
    ) {
        service.getBy(targetId, completion)
    }

    fun createOrUpdateAnnotation(
        data: CreateUpdateData,
        result: CreateOrUpdateAnnotationsResult
    ) {
        // A null list and an empty list are both rejected here, before any serialization or
        // network call.
        if (data.shapeLayers == null || data.shapeLayers.isEmpty()) {
            result.onFailure(Failure.MessageFailure("No shape layers. Can't create or update Annotation."))
            return
        }

        // Zero counts as invalid too. For example, a duration of 0 fails here with "duration = 0".
        if (data.duration <= 0) {
            result.onFailure(Failure.MessageFailure("duration = ${data.duration}. Can't create or update Annotation."))
            return
        }

        // The "1.0" here matches the version written into the request after the upload succeeds.
        val serializableData = SerializableData(
            "1.0",
            data.duration,
            operations,
            null,
            data.shapeLayers
        )

        val annotationsJson = SerializerFactory.createSerializer(serializableData).execute()

        // A null or empty result stops the chain, so no signed URL is requested for an empty
        // payload.
        if (annotationsJson == null || annotationsJson.isEmpty()) {
            Log.e(TAG, "Serialized Json is: $annotationsJson")
            result.onFailure(Failure.MessageFailure("Wrong Json after serialization. Can't create or update Annotation."))
            return
        }

        createAWSSignedURlAndUpload(annotationsJson, data, result)
    }

    fun downloadAnnotation(url: String, completion: (Outcome<AnnotationEntity?, Failure>) -> Unit) {
        service.downloadAnnotation(url, completion)
    }

    fun delete(annotationId: String, completion: (Outcome<AnnotationData?, Failure>) -> Unit) {
        service.delete(annotationId, completion)
    }

    fun destroy() {
        service.destroy()
    }

    private fun createAWSSignedURlAndUpload(
        annotationsJson: String,
        data: CreateUpdateData,
        annotationResult: CreateOrUpdateAnnotationsResult
    ) {
        // 1. Create Signed AWS Url
        val requestData = SignedURLRequestData()
        // Step one of the chain. The upload starts only from the success branch, so a failed URL
        // request never reaches the API create or update.
        service.getAWSSignedUrl(requestData) { outcome ->
            outcome.fold(
                funSuccess = { signatureData ->
                    val signature = signatureData?.signature
                    val signedUrl = signature?.url

                    // 2. Verify signed url
                    if (signedUrl == null || signedUrl.isEmpty()) {
                        // signedUrl comes from signature?.url, so passing this check also means
                        // signature is non-null, which the !! below relies on.
                        annotationResult.onFailure(Failure.MessageFailure("Wrong AWS url: $signedUrl. Can't upload file to AWS."))
                        return@fold
                    }

                    Log.i(TAG, "AWS url: $signedUrl. Start uploading Annotations to AWS")

                    // 3. Upload Annotation Json to AWS
                    uploadToAWS(annotationsJson, signature!!, data, annotationResult)
                },
                funError = { failure ->
                    Log.e(TAG, "Failed to get AWS signed URL. Can't create Annotation")
                    if (failure == null) {
                        // A null failure from the service is replaced with a message, so the
                        // listener always receives a non-null Failure.
                        annotationResult.onFailure(Failure.MessageFailure("Unknown AWS error. Can't create Annotation."))
                    } else {
                        annotationResult.onFailure(failure)
                    }
                }
            )
        }
    }

    /**
     * Called only after the signed URL has been checked to be non-empty, with a non-null
     * signature.
     */
    private fun uploadToAWS(
        annotationsJson: String,
        signature: Signature,
        data: CreateUpdateData,
        annotationResult: CreateOrUpdateAnnotationsResult
    ) {
        // The JSON body is sent to the signed URL itself. The signature's key is kept for the API
        // request once the upload succeeds.
        val requestData = AWSFileRequestData(signature.url, annotationsJson)
        service.uploadFileToAWS(requestData) { outcome ->
            outcome.fold(
                funSuccess = {
                    Log.i(TAG, "Annotations uploaded successfully!")
                    data.request.fileKey = signature.key
                    data.request.version = "1.0"

                    // 4. create Or update Annotation
                    if (data.isCreateRequest) {
                        // Before this branch, fileKey is set to signature.key and version to
                        // "1.0", so the created or updated record refers to the file just
                        // uploaded.
                        createAnnotation(data, annotationResult)
                    } else {
                        updateAnnotation(data, annotationResult)
                    }
                },
                funError = { failure ->
                    Log.e(TAG, "Failed to upload Annotations to AWS.")
                    if (failure == null) {
                        annotationResult.onFailure(Failure.MessageFailure("Unknown AWS error. Can't create Annotation."))
                    } else {
                        annotationResult.onFailure(failure)
                    }
                }
            )
        }
    }

    private fun createAnnotation(
        data: CreateUpdateData,
        annotationResult: CreateOrUpdateAnnotationsResult
    ) {
        Log.i(TAG, "Creating Annotation on Annotation API")
        // data.request is sent as it stands after the upload step filled in fileKey and version.
        service.createAnnotation(data.request) { outcome ->
            outcome.fold(
                funSuccess = { data ->
                    annotationResult.onSuccess(data)
                },
                funError = { failure ->
                    if (failure == null) {
                        annotationResult.onFailure(Failure.MessageFailure("Unknown error. Can't create Annotation."))
                    } else {
                        annotationResult.onFailure(failure)
                    }
                }
            )
        }
    }

    private fun updateAnnotation(
        data: CreateUpdateData,
        annotationResult: CreateOrUpdateAnnotationsResult
    ) {
        Log.i(TAG, "Updating Annotation on Annotation API")

        // This check runs after the upload, so an update without an id still uploads the JSON to
        // AWS before it reports failure.
        if (data.annotationId.isNullOrEmpty()) {
            Log.e(TAG, "annotationId is ${data.annotationId}. Can't update annotation.")
            annotationResult.onFailure(Failure.MessageFailure("annotationId is ${data.annotationId}. Can't update Annotation."))
            return
        }

        // isNullOrEmpty returning false lets the compiler treat annotationId as a non-null String
        // here.
        service.update(data.annotationId, data.request) { outcome ->
            outcome.fold(
                funSuccess = { data ->
                    annotationResult.onSuccess(data)
                },
                funError = { failure ->
                    if (failure == null) {
                        annotationResult.onFailure(Failure.MessageFailure("Unknown error. Can't update Annotation."))
                    } else {
                        annotationResult.onFailure(failure)
                    }
                }
            )
        }
    }
}
