/*
 * Converts tags between the presentation Tag, the database ClipModel2 and the server's
 * TagAttributes and TagEntity. toDatabaseModel and the ClipModel2 overload of fromServerApi fill
 * the same ClipModel2 slots, and toPresentationModel reads them back. In those slots, url holds
 * the tag id, note the permission, type the action key, index the time, sizeBytes and
 * durationSeconds the start and end times, name the event id, status the stream type, thumbnailUrl
 * the server timestamp and selected the sync flag. These pairings must change together.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.tag.TagAttributes
import com.syvonex.player.core.api.model.events.tag.TagEntity
import com.syvonex.player.core.presentation.model.ActionType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.sdk.StreamType
import app.events3.EventStore
import app.model.ClipModel2

object TagMapper {

    fun toDatabaseModel(eventId: String, tag: Tag): ClipModel2 {
        val model = ClipModel2()
        model.applyUrl(tag.id)
        model.applyNote(tag.permission)
        model.applyType(tag.type.key)
        model.applyIndex(tag.time)
        model.applySizeBytes(tag.startTime)
        model.applyDurationSeconds(tag.endTime)
        model.applyName(eventId)
        model.applyStatus(tag.streamType)
        model.applyThumbnailUrl(tag.serverTimestamp)
        model.applySelected(tag.isSynced)
        return model
    }

    /**
     * The sport type is not stored, so the caller supplies it, and ActionType is rebuilt from the
     * stored key alone. The Tag arguments are positional, so their order must match the Tag
     * constructor.
     */
    fun toPresentationModel(model: ClipModel2, type: SportType): Tag {
        return Tag(
            type, ActionType(model.type, null, -1), model.index,
            model.note, model.url, model.status, model.thumbnailUrl,
            model.isSelected, model.sizeBytes, model.durationSeconds
        )
    }

    /**
     * Converts a [Tag] into the API tag attributes entity.
     */
    fun toServerModel(tag: Tag, mode: StreamType): TagAttributes {
        return TagAttributes().also {
            it.permission = tag.permission
            // The server receives the time in seconds as a Double; tag.time is in milliseconds.
            it.time = tag.time / 1000.0
            // Only time is converted; startTime and endTime are sent unchanged.
            it.startTime = tag.startTime
            it.endTime = tag.endTime
            it.type = tag.type.key
            it.streamName = EventStore.qualityTag(mode)
        }
    }

    /**
     * attributesEntity must be present, or NullPointerException is thrown. A null isSynced counts
     * as false, and timeInMillis fills the tag time.
     */
    fun fromServerApi(tagEntity: TagEntity, streamType: String, sportType: SportType) =
        with(tagEntity.attributesEntity!!) {
            Tag(
                sportType,
                ActionType(type, null, -1),
                timeInMillis,
                permission,
                tagEntity.id,
                streamType,
                serverTimestamp,
                isSynced == true,
                startTime,
                endTime
            )
        }

    fun fromServerApi(tagEntity: TagEntity, eventId: String, streamType: String): ClipModel2 =
        with(tagEntity.attributesEntity!!) {
            ClipModel2().also {
                it.applyUrl(tagEntity.id)
                it.applyNote(permission)
                it.applyType(type)
                it.applyIndex(timeInMillis)
                it.applySizeBytes(startTime)
                it.applyDurationSeconds(endTime)
                it.applyName(eventId)
                it.applyStatus(streamType)
                it.applySelected(isSynced == true)
                it.applyThumbnailUrl(serverTimestamp)
            }
        }
}
