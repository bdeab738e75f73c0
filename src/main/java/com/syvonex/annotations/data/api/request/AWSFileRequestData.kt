/*
 * Pairs a signed URL with an annotation JSON string.
 */
package com.syvonex.annotations.data.api.request

data class AWSFileRequestData(
    val signedUrl: String,
    val annotationJson: String
)
