/*
 * Declares the Retrofit endpoints for annotations: list, create, read, update and delete under
 * v1/annotations, plus requesting a signed upload URL and downloading an annotation body. Relative
 * paths resolve against the Retrofit base URL. Each method returns an unstarted Call, so the
 * caller chooses whether to execute or enqueue it.
 */
package com.syvonex.annotations.data.api

import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.entity.AnnotationsResultData
import com.syvonex.annotations.data.api.entity.SignatureData
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import com.syvonex.annotations.data.api.request.SignedURLRequestData
import com.syvonex.annotations.data.api.request.VideoType
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import video.quality.VideoQuality

interface AnnotationsRequests {


    @Headers("Content-Type: application/json", "type: default")
    @POST("v1/files/signedUrl")
    fun createAWSSignedUrl(@Body signedURLRequestData: SignedURLRequestData): Call<SignatureData?>

    @GET
    fun downloadAnnotation(@Url url: String): Call<AnnotationEntity>

    /**
     * The videoMode parameter is sent under the query name streamName, not videoMode.
     */
    @Headers("Content-Type: application/json", "type: default")
    @GET("v1/annotations")
    fun getAnnotations(
        @Query("targetId") targetId: String,
        @Query("videoType") videoType: VideoType,
        @Query("streamName") videoMode: VideoQuality,
        @Query("limit") limit: Int,
    ): Call<AnnotationsResultData?>


    @Headers("Content-Type: application/json", "type: default")
    @POST("v1/annotations")
    fun create(@Body createRequestData: CreateOrUpdateRequestData): Call<AnnotationData?>

    @Headers("Content-Type: application/json", "type: default")
    @GET("v1/annotations/{id}")
    fun getBy(@Path("id") id: String): Call<AnnotationData?>

    /**
     * PATCH sends the same request body type that create posts.
     */
    @Headers("Content-Type: application/json", "type: default")
    @PATCH("v1/annotations/{id}")
    fun update(
        @Path("id") id: String,
        @Body createRequestData: CreateOrUpdateRequestData
    ): Call<AnnotationData?>

    /**
     * Delete reads its response as AnnotationData?, the same type that create, getBy and update
     * return.
     */
    @Headers("Content-Type: application/json", "type: default")
    @DELETE("v1/annotations/{id}")
    fun delete(@Path("id") id: String): Call<AnnotationData?>

}
