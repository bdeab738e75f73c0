package com.syvonex.annotations.data.api.entity

import y8.c_2

/**
 * Envelope whose data defaults to null, so an absent result can be represented.
 */
data class AnnotationsResultData(
    @c_2("data") val data: AnnotationsResult? = null
)
