/*
 * Converts a server ad response into presentation Ad values taken from each data item's
 * attributes.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.ad.GetAdEntity
import com.syvonex.player.core.presentation.model.ad.Ad

internal object AdMapper {

    fun fromServer(getAdEntity: GetAdEntity?): List<Ad> =
        mutableListOf<Ad>().apply {
            getAdEntity?.let {
                // Items without attributes are skipped; a null entity or null data yields an empty
                // list.
                it.data?.forEach { data -> data.attributes?.let { ad -> add(fromServer(ad)) } }
            }
        }

    fun fromServer(adEntity: GetAdEntity.AttributesEntity): Ad = with(adEntity) {
        Ad(url,
            timeOffset)
    }
}
