package com.syvonex.annotations.data.api.entity

import y8.c_2

/**
 * Envelope holding exactly one annotation; unlike the list wrappers, data has no null default.
 */
data class AnnotationData(
    @c_2("data") val data: SingleAnnotation
)
