/*
 * Contract for producing an AnnotationEntity from input held by the implementation.
 */
package com.syvonex.annotations.data.api.serialization

import com.syvonex.annotations.data.api.entity.format.AnnotationEntity

interface IDeserializer {

    fun execute(): AnnotationEntity

}
