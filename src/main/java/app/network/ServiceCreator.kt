/*
 * Contract for building a typed API client with optional extra headers and JSON null handling.
 */
package app.network

interface ServiceCreator {
    fun <S> createService(
        serviceClass: Class<S>,
        headers: Map<String, String>? = null,
        allowNulls: Boolean = true,
        withHeaders: Boolean = true
    ): S
}
