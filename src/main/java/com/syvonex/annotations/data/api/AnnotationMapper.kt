/*
 * Wraps a downloaded AnnotationEntity in an Annotation model, pairing it with a caller-supplied id
 * and appear time.
 */
package com.syvonex.annotations.data.api

import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.annotations.data.model.Annotation

object AnnotationMapper {

    fun fromEntity(id: String, appearTime: Int, entity: AnnotationEntity): Annotation {
        return Annotation(
            data = entity,
            id = id,
            appearTime = appearTime
        )
    }
}
