/*
 * Gson mapping of one page of clips, with its data list, meta object and pagination links. prev
 * and next read the cursor URLs and give null when links or pagination is absent.
 */
package com.syvonex.player.core.api.model.events

import com.syvonex.player.core.api.model.PaginationEntity

import com.google.gson.annotations.SerializedName

class ClipsEntity : Cloneable {

    @SerializedName("links")
    var links: PaginationEntity? = null

    val prev: String?
        get() = if (links != null && links!!.pagination != null) links!!.pagination!!.prev else null

    val next: String?
        get() = if (links != null && links!!.pagination != null) links!!.pagination!!.next else null

    @SerializedName("data")
    var data: List<ClipEntity>? = null

    @SerializedName("meta")
    var meta: MetaEntity? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ClipsEntity {
        // Object.clone makes a shallow copy, so the copy shares the same data list, links and meta
        // objects as the source.
        return super.clone() as ClipsEntity
    }
}
