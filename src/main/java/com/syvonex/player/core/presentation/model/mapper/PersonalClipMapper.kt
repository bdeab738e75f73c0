/*
 * Maps clips between the REST entities (ClipEntity and GetSharedClipEntity), the Realm ClipModel
 * and the player's PersonalClip, and translates between EventLabel and the server's type strings.
 * ClipModel and PersonalClip convert into each other, and server entities turn into either one, so
 * a new field usually needs a matching line in several converters. Entity paths use !! on required
 * parts and throw NullPointerException when these are missing, while optional publish flags
 * default to false. The target's clips and events lists are paired by index into clip events.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.share.GetSharedClipEntity
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.clip.ClipEvent
import io.realm.RealmList
import app.model.ClipEvent2
import app.model.ClipModel
import java.util.Date

object PersonalClipMapper {

    /**
     * Only the four listed strings map to a label. Null or any other string, including one that
     * differs only in letter case, yields EventLabel.UNDEFINED.
     */
    fun getEventLabelForType(type: String?): EventLabel {
        return when (type) {
            "highlight" -> EventLabel.PERSONAL_HIGHLIGHT
            "clip" -> EventLabel.REMOTE_CLIPS
            "highlightFromClips" -> EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS
            "my_clip" -> EventLabel.MY_CLIPS
            else -> EventLabel.UNDEFINED
        }
    }

    /**
     * Given an [EventLabel], returns a type to send through a REST call.
     */
    fun serverValue(value: EventLabel): String? {
        // This is the inverse of getEventLabelForType for the three server types. MY_CLIPS and
        // every other label throw IllegalStateException through error(), so callers must pass only
        // server-side labels.
        return when (value) {
            EventLabel.REMOTE_CLIPS -> "clip"
            EventLabel.PERSONAL_HIGHLIGHT -> "highlight"
            EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS -> "highlightFromClips"
            EventLabel.MY_CLIPS -> error("It is local label and cannot be sent to server.")
            else -> error("It is not allowed to use labels others from allowed by server.")
        }
    }

    /**
     * Builds a clip that covers the whole event: the offsets run from 0 to the event's length in
     * milliseconds, and clipId is assigned last, after the other fields.
     */
    fun toClip(event: Event) = PersonalClip(event).also {
        it.createdAt = event.startDate
        it.startOffset = 0
        // Date.time is in epoch milliseconds, so an event from 10:00:00 to 10:00:30 gives an
        // endOffset of 30000.
        it.endOffset = event.endDate.time - event.startDate.time
        it.clipId = it.createKey()
    }

    /**
     * Converts each entity with toModel, in order. An empty input gives an empty list, and a
     * single entity without attributes or type makes the whole call throw.
     */
    fun toList(entities: List<ClipEntity>): List<ClipModel> {
        val list = ArrayList<ClipModel>()
        entities.forEach {
            list.add(toModel(it))
        }
        return list
    }

    /**
     * Converts a clip API entity into into its `Realm` representation.
     */
    fun toModel(entity: ClipEntity) = ClipModel().also {
        val payload = entity.attributes!!
        it.id = entity.id
        it.uniqueId = payload.targetId
        it.name = payload.name
        it.version = payload.version
        // The stored label is the parsed label's value, not the raw server string, so an unknown
        // type is saved as the value of UNDEFINED.
        it.eventLabel = getEventLabelForType(entity.type!!).value
        it.endOffset = payload.endTime
        it.startOffset = payload.startTime
        it.hdUrl = payload.url
        it.thumbnailPath = payload.thumbnail
        it.hdMp4Url = payload.downloadUrl
        it.createdAt = payload.createdAt
        it.status = payload.status
        it.streamName = payload.streamName
        it.publish = payload.isPublish ?: false
        it.canBePublish = payload.canBePublish ?: false
        it.clips = RealmList<ClipEvent2>().apply {
            // clips[i] is paired with events[i]. A null target or a null clips list leaves the
            // list empty, while a null events list, or one shorter than clips, throws.
            payload.target?.let { target ->
                target.clips?.forEachIndexed { index, clipId ->
                    add(
                        ClipEvent2(clipId, target.events!![index])
                    )
                }
            }
        }
    }

    /**
     * Creates a local clip from an event, with its start, end and path taken directly from the
     * caller. It is labelled MY_CLIPS, a label that serverValue refuses.
     */
    fun toPersonalClip(
        event: Event,
        startTime: Long,
        endTime: Long,
        path: String,
        name: String
    ) = PersonalClip().also { clip ->
        clip.uniqueId = event.uniqueId
        clip.eventLabel = EventLabel.MY_CLIPS
        clip.name = name
        clip.startOffset = startTime
        clip.endOffset = endTime
        clip.hdUrl = path
        clip.thumbnailPath = event.thumbnailPath
        clip.createdAt = Date()
        clip.clipId = clip.createKey()
        clip.status = CutClipStatus.CREATED
        clip.isPublish = false
        clip.isCanBePublish = false
    }

    /**
     * Converts API clip entity into the model used by the player.
     */
    fun toPersonalClip(entity: ClipEntity) = PersonalClip().apply {
        eventLabel = getEventLabelForType(entity.type!!)
        val payload = entity.attributes!!
        clipId = entity.id
        name = payload.name
        version = payload.version
        createdAt = payload.createdAt
        // Unlike toModel(ClipEntity), which reads startTime and endTime from the payload itself,
        // this path reads them from payload.duration and converts them to Long. A missing duration
        // throws.
        startOffset = payload.duration!!.startTime.toLong()
        endOffset = payload.duration!!.endTime.toLong()
        hdUrl = payload.url
        thumbnailPath = payload.thumbnail
        hdMp4Url = payload.downloadUrl
        uniqueId = payload.targetId
        status = CutClipStatus.fromString(payload.status)
        streamName = payload.streamName
        isPublish = payload.isPublish ?: false
        isCanBePublish = payload.canBePublish ?: false
        payload.target?.let { target ->
            target.clips?.forEachIndexed { index, clipId ->
                clips.add(ClipEvent(clipId, target.events!![index]))
            }
        }
    }

    /**
     * Converts a [PersonalClip] into its `Realm` representation.
     */
    fun toModel(clip: PersonalClip) = ClipModel().also {
        // Mostly mirrors toPersonalClip(ClipModel), but version is not copied here, and status is
        // stored as its string value.
        it.id = clip.clipId
        it.uniqueId = clip.uniqueId
        it.name = clip.name
        it.eventLabel = clip.eventLabel.value
        it.endOffset = clip.endOffset
        it.startOffset = clip.startOffset
        it.hdUrl = clip.hdUrl
        it.thumbnailPath = clip.thumbnailPath
        it.hdMp4Url = clip.hdMp4Url
        it.createdAt = clip.createdAt
        it.streamName = clip.streamName
        it.publish = clip.isPublish
        it.canBePublish = clip.isCanBePublish
        it.status = clip.status.value
        // The loop copies each clip event of the clip into the newly created list.
        it.clips = RealmList<ClipEvent2>().apply {
            clip.clips.forEach { clipEvent ->
                add(
                    ClipEvent2(clipEvent.clipId, clipEvent.eventId)
                )
            }
        }
    }

    /**
     * Converts a `Realm` model to the model used by the player.
     */
    fun toPersonalClip(model: ClipModel) = PersonalClip().also {
        // The Realm createdAt fills both startDate and createdAt. The label and status strings are
        // parsed back through EventLabel.fromString and CutClipStatus.fromString.
        it.clipId = model.id
        it.uniqueId = model.uniqueId
        it.eventLabel = EventLabel.fromString(model.eventLabel)
        it.name = model.name
        it.version = model.version
        it.startDate = model.createdAt
        it.startOffset = model.startOffset
        it.endOffset = model.endOffset
        it.hdUrl = model.hdUrl
        it.thumbnailPath = model.thumbnailPath
        it.hdMp4Url = model.hdMp4Url
        it.createdAt = model.createdAt
        it.status = CutClipStatus.fromString(model.status)
        it.streamName = model.streamName
        it.isPublish = model.publish
        it.isCanBePublish = model.canBePublish
        // A null clips list adds nothing. A stored clip event whose clip id or event id reads as
        // null throws.
        model.clips?.forEach { clipEvent ->
            it.clips.add(ClipEvent(clipEvent.readClipId()!!, clipEvent.readEventId()!!))
        }
    }

    fun toPersonalClip(entity: GetSharedClipEntity): PersonalClip {
        return PersonalClip().also {
            // entity.data and its clip must both be present, or NullPointerException is thrown.
            // The label here comes from attributes.clipType rather than from an entity type.
            entity.data!!.clip!!.let { clip ->
                it.eventLabel = getEventLabelForType(clip.attributes!!.clipType)
                it.clipId = clip.id
                val attributes = clip.attributes!!
                it.name = attributes.name
                it.version = attributes.version
                it.createdAt = attributes.createdAt
                // The duration and both of its times are required here. The urls are optional by
                // contrast, and when they are absent the URL fields stay null.
                it.startOffset = attributes.duration!!.startTime!!.toLong()
                it.endOffset = attributes.duration!!.endTime!!.toLong()
                it.hdUrl = attributes.urls?.clip
                it.thumbnailPath = attributes.urls?.thumbnail
                it.hdMp4Url = attributes.downloadUrs?.clip
                it.uniqueId = attributes.targetId
                it.status = CutClipStatus.fromString(attributes.status)
                it.streamName = attributes.streamName
                it.isPublish = attributes.isPublish == true
                it.isCanBePublish = attributes.canBePublish ?: false
                clip.attributes!!.target?.let { target ->
                    target.clips?.forEachIndexed { index, clipId ->
                        it.clips.add(ClipEvent(clipId, target.events!![index]))
                    }
                }
            }

        }
    }
}
