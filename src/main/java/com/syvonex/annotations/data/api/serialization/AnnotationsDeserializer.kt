package com.syvonex.annotations.data.api.serialization

import android.util.Log
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.google.gson.Gson
import com.google.gson.JsonParseException

class AnnotationsDeserializer(
    private val rawJson: String?
) : IDeserializer {

    private val TAG = AnnotationsDeserializer::class.java.simpleName
    private val gson = Gson()

    override fun execute(): AnnotationEntity {
        Log.d(TAG, "Deserializing entity")
        // rawJson may be null or empty; when no entity results, a parse error is thrown. The
        // whole resulting entity is then written to the debug log.
        val entity = gson.fromJson(rawJson, AnnotationEntity::class.java)
            ?: throw JsonParseException("No annotation entity in JSON")
        Log.d(TAG, "Entity after deserialization: $entity")
        return entity
    }

}
