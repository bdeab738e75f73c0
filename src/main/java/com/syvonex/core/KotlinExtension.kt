/*
 * Null-guard helpers for two or three values: the callback runs only when all inputs are non-null
 * and receives them as non-null types. Otherwise null is returned, which a nullable R can also
 * produce.
 */
package com.syvonex.core

import androidx.annotation.Keep

@Keep
fun <T : Any, N : Any, R> whenNotNull(input: T?, input2: N?, callback: (T, N) -> R) : R? {
    return if (input != null && input2 != null) {
        callback(input, input2)
    } else {
        null
    }
}

@Keep
fun <T : Any, N : Any, K : Any, R> whenNotNull(
        input: T?,
        input2: N?,
        input3: K?,
        callback: (T, N, K) -> R
) : R? {
    return if (input != null && input2 != null && input3 != null) {

        callback(input, input2, input3)
    } else {
        null
    }
}
