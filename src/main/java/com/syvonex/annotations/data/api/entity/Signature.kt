package com.syvonex.annotations.data.api.entity

import y8.c_2

/**
 * Both key and url are required non-null strings with no defaults.
 */
data class Signature(
    @c_2("key") val key: String,
    @c_2("url") val url: String
)
