/*
 * Contract for producing a serialized string, where null means no result.
 */
package com.syvonex.annotations.data.api.serialization

interface ISerializer {

    fun execute(): String?

}
