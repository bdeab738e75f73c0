package com.syvonex.annotations.data.api.serialization

import annotations.shape.AnnotationShape
import com.syvonex.annotations.data.api.entity.format.DrawableEntity
import com.syvonex.annotations.data.api.entity.format.OperationEntity

/** Holds data for serialization */
data class SerializableData(
    val formatVersion: String,
    val duration: Long,
    val operations: List<OperationEntity>,
    val previousEntities: List<DrawableEntity>?,
    val shapeLayers: List<AnnotationShape>?
)
