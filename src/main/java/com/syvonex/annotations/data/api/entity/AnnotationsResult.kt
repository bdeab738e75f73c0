package com.syvonex.annotations.data.api.entity

import y8.c_2

/**
 * Nothing here ties total to result's size, and result defaults to null.
 */
data class AnnotationsResult(
    @c_2("total") val total: Int,
    @c_2("result") val result: List<SingleAnnotation>? = null
)
