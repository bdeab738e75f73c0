/*
 * Turns SerializableData into a JSON string with Gson. Previously saved drawable entities are
 * kept, each new shape layer is converted to a drawable and then to an entity, and all of them are
 * wrapped in one AnnotationEntity along with the format version, duration and operations.
 */
package com.syvonex.annotations.data.api.serialization

import android.util.Log
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.annotations.data.api.entity.format.DrawableEntity
import com.syvonex.annotations.data.drawable.AnnotationDrawable
import com.google.gson.Gson

class AnnotationsSerializer(
    private val data: SerializableData
) : ISerializer {

    private val gson = Gson()

    override fun execute(): String? {
        // A null shape layer list ends with null even when previous entities exist, while an empty
        // list still produces JSON with only the previous entities.
        if (data.shapeLayers == null) {
            Log.d(TAG, "Incorrect data for Json serialization. Nothing to serialize.")
            return null
        }

        val entities = mutableListOf<DrawableEntity>()
        // Previous entities are added first, so new ones always come after them in the drawables
        // list.
        data.previousEntities?.let {
            Log.d(TAG, "Adding previous entities")
            entities.addAll(it)
        }

        Log.d(TAG, "Converting new Annotations to drawables")
        val drawables = mutableListOf<AnnotationDrawable>()
        data.shapeLayers.forEach { drawables.add(it.toDrawable()) }

        Log.d(TAG, "Converting new Annotations to entities")
        drawables.forEach { entities.add(it.toEntity()) }

        Log.d(TAG, "Serializing of ${entities.size} entities to JSON")
        val entity = AnnotationEntity(
            formatVersion = data.formatVersion,
            duration = data.duration,
            drawables = entities,
            operations = data.operations
        )

        val json = gson.toJson(entity)
        Log.d(TAG, "Serialized JSON: $json")

        return json
    }

    private companion object {
        @Deprecated("Use of instance TAG if possible")
        const val TAG = "AnnotationsSerializer"
    }

}
