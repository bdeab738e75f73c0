/*
 * Maps a camera entity's camera entries into CameraType values, keeping their order.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.CameraTypeEntity
import com.syvonex.player.core.presentation.model.CameraType

internal object CameraTypeMapper {

    fun fromEntity(entity: CameraTypeEntity.CameraEntity): List<CameraType> =
        mutableListOf<CameraType>().apply {
            entity
                .cameras?.forEach {
                add(CameraType(it.value, it.name))
            }
        }
}
