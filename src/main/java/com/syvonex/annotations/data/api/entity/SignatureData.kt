package com.syvonex.annotations.data.api.entity

import y8.c_2

/**
 * Property is named signature although its annotation string is "data"; defaults to null.
 */
data class SignatureData(
    @c_2("data") val signature: Signature? = null
)
