/*
 * Static factory, also callable from Java through JvmStatic, that only wraps its input in the
 * matching serializer; no parsing or serializing happens until execute is called.
 */
package com.syvonex.annotations.data.api.serialization

import kotlin.jvm.JvmStatic

class SerializerFactory {

    companion object {

        @JvmStatic
        fun createDeserializer(rawJson: String?): AnnotationsDeserializer = AnnotationsDeserializer(rawJson)

        @JvmStatic
        fun createSerializer(serializableData: SerializableData): AnnotationsSerializer = AnnotationsSerializer(serializableData)

    }

}
