/*
 * Converts events between the presentation Event, the persisted EventModel (which holds Realm
 * lists), the server EventEntity and EventData, and also builds derived models for downloaded
 * videos and cut clips. A cut clip's number travels inside the Event id as "<number>cut<id>":
 * fromModel builds that string, and parseClipNumber, parseUniqueId and findEventModelKey split it
 * back apart to choose between a clip key and a plain key. Media and highlights are handed off to
 * MediaMapper and HighlightMapper. Most conversions drop mainBackEndId for demo labels. The object
 * holds no state besides a constant, so calls need no particular order.
 */
package com.syvonex.player.core.presentation.model.mapper

import app.events3.EventStore
import app.model.ClipModel2
import app.model.EventModel
import app.model.HighlightModel
import app.util.DownloadTypeHelper
import com.syvonex.player.core.api.model.events.ConnectedSystemData
import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.Payment
import com.syvonex.player.core.presentation.model.PaymentOption
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.sdk.StreamType
import io.realm.RealmList
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

object EventMapper {

    /**
     * Separates a clip number prefix from the original id. parseUniqueId skips index + 3, which is
     * this divider's length, so the two must change together.
     */
    private const val CUT_DIVIDER = "cut"

    /**
     * SUPPOSE_TO_PAY and PAID both become PAYMENT_PAID, and every other option becomes
     * PAYMENT_FREE, so the difference between those two options is lost.
     */
    private fun getPayment(paymentOption: PaymentOption) =
        if (paymentOption == PaymentOption.SUPPOSE_TO_PAY || paymentOption == PaymentOption.PAID)
            Payment.PAYMENT_PAID
        else
            Payment.PAYMENT_FREE

    /**
     * Reads the text before the first "cut" as the clip number, e.g. "12cutabc" gives 12, and
     * gives -1 when the divider is absent. A prefix that is not a plain number makes toLong throw
     * NumberFormatException.
     */
    private fun parseClipNumber(event: Event): Long {
        val uniqueId = event.uniqueId
        val index = uniqueId.indexOf(CUT_DIVIDER)
        return if (index != -1)
            uniqueId.substring(0, index).toLong()
        else
            -1
    }

    /**
     * Returns the text after the first "cut", e.g. "12cutabc" has index 2 and gives substring(5) =
     * "abc". findEventModelKey calls it only after parseClipNumber has found the divider.
     */
    private fun parseUniqueId(event: Event): String {
        val uniqueId = event.uniqueId
        val index = uniqueId.indexOf(CUT_DIVIDER)
        return uniqueId.substring(index + 3)
    }

    /**
     * Rebuilds the storage key for an event from its id alone. Ids carrying a clip prefix get the
     * clip key, in the form fromLocalToCut writes it. Local events get a key that also holds the
     * stream type derived from downloadType, in the form toLoaded writes it. Everything else gets
     * the plain label-and-id key used by fromEvent and fromServerApi.
     */
    fun findEventModelKey(event: Event): String {
        val clipNumber = parseClipNumber(event)

        // The literal is compared as -1L because parseClipNumber returns Long.
        val key = if (clipNumber != -1L) {
            EventModel.createClipKey(
                clipNumber,
                event.downloadType, event.eventLabel, parseUniqueId(event)
            )
        } else {
            if (EventStore.isLocal(event)) {
                EventModel.createKey(
                    event.eventLabel, event.uniqueId,
                    DownloadTypeHelper.toStreamType(event.downloadType)
                )
            } else {
                EventModel.createKey(event.eventLabel, event.uniqueId)
            }
        }

        return key
    }

    /**
     * Copies an Event into a new EventModel for persistence, storing enums by name. The key is
     * always label plus id and never includes the stream type or clip number, even for local
     * events. Local paths, downloadType and clipNumber are not copied, so fromModel on the result
     * gives an Event without them.
     */
    fun fromEvent(event: Event): EventModel {
        val result = EventModel()

        result.uniqueId = event.uniqueId
        result.eventLabel = event.eventLabel.value
        result.key = EventModel.createKey(event.eventLabel, event.uniqueId)
        result.status = event.eventsLabelStatus.name
        result.startDate = event.startDate
        result.endDate = event.endDate
        result.downloadId = event.downloadId
        result.name = event.name
        result.permission = event.permission.name
        // The stored value is the collapsed Payment, not the original PaymentOption, so fromModel
        // later parses a Payment string through PaymentOption.fromString.
        result.payment = getPayment(event.paymentOption).toString()
        result.clubId = event.clubId
        result.eventLogoUrl = event.eventLogoUrl
        result.hdUrl = event.hdUrl
        result.panoUrl = event.panoUrl
        result.highlightUrl = event.highlightUrl
        result.hdMp4Url = event.hdMp4Url
        result.panoMp4Url = event.panoMp4Url
        result.eventType = event.eventType.name
        result.sportType = event.sportType.name
        result.firstTeamId = event.firstTeam.id
        result.secondTeamId = event.secondTeam.id
        result.firstTeamName = event.firstTeam.name
        result.secondTeamName = event.secondTeam.name
        // Only a permission whose toString is exactly "club" marks the event exclusive. The line
        // above stores permission.name instead.
        result.exclusive = event.permission.toString() == "club"
        result.favorite = event.isFavorite
        result.autoProduction = event.isAutoProduction
        result.connectedSystemId = event.connectedSystemData.id
        result.connectedSystemName = event.connectedSystemData.name

        // Demo events keep no backend id. The same check appears in fromEventToData, fromModel,
        // fromServerApi and fromServerApiToEvent.
        if (EventStore.isDemoLabel(event.eventLabel)) {
            result.mainBackEndId = null
        } else {
            result.mainBackEndId = event.mainBackEndId
        }

        result.shouldShowLogo = event.shouldShowLogo()
        result.media = MediaMapper.fromLocal(event.media)
        result.firstTeamScore = event.firstTeamScore
        result.secondTeamScore = event.secondTeamScore
        result.hasAlreadySeenEditDialog = event.isHasAlreadySeenEditDialog

        // A fresh RealmList is filled with converted highlights rather than reusing the Event's
        // list, since the Event holds presentation objects.
        val highlightList = RealmList<HighlightModel>()
        event.highlights.forEach {
            highlightList.add(HighlightMapper.fromEvent(it))
        }

        result.highlights = highlightList
        result.cameraAutoProduction = event.cameraAutoProduction
        result.thumbnailPath = event.thumbnailPath

        return result
    }

    /**
     * Builds EventData from an Event. The teams are cloned and cast to Team, so changes to the
     * EventData's teams do not reach the Event's team objects. Payment is collapsed through
     * getPayment, and isShouldUpdateScore is true only for labels EventStore treats as team
     * labels.
     */
    fun fromEventToData(event: Event): EventData {
        return EventData().also {
            it.eventId = event.uniqueId
            it.startTime = event.startDate
            it.endTime = event.endDate
            it.name = event.name
            it.permission = event.permission
            it.payment = getPayment(event.paymentOption)
            it.eventLabel = event.eventLabel
            it.eventType = event.eventType
            it.sportType = event.sportType
            it.firstTeam = event.firstTeam.clone() as Team
            it.secondTeam = event.secondTeam.clone() as Team
            it.isAutoProduction = event.isAutoProduction
            it.clubId = event.clubId
            it.system = event.connectedSystemData

            if (EventStore.isDemoLabel(event.eventLabel)) {
                it.mainBackEndId = null
            } else {
                it.mainBackEndId = event.mainBackEndId
            }

            it.firstTeamScore = event.firstTeamScore
            it.secondTeamScore = event.secondTeamScore
            it.cameraType = event.cameraAutoProduction
            it.status = event.eventsLabelStatus
            it.isShouldUpdateScore = EventStore.isTeamLabel(event.eventLabel)
        }
    }

    /**
     * Builds a MY_CLIPS model for a clip cut out of a stored event. The clip's name, duration,
     * local file and clip number come from the arguments, and most other fields come from
     * eventModelLocal. Payment is forced to free, exclusive to true and autoProduction to false.
     */
    fun fromLocalToCut(
        eventModelLocal: EventModel,
        eventName: String,
        localFileName: File,
        playMode: StreamType,
        startTime: Long,
        endTime: Long,
        totalClipNumber: Long,
        sameNameClipNumber: Long,
        unit: TimeUnit,
        downloadType: Int
    ): EventModel {
        val eventModel = EventModel()
        val eventLabel = EventLabel.MY_CLIPS
        eventModel.uniqueId = eventModelLocal.uniqueId
        eventModel.eventLabel = eventLabel.value
        val time = eventModelLocal.startDate.time
        eventModel.startDate = Date(time)
        // The start stays at the source event's start, and the end is moved by the cut length. For
        // example, startTime 10 and endTime 40 with SECONDS gives end = start + 30000 ms.
        eventModel.endDate = Date(time + unit.toMillis(endTime - startTime))

        // A sameNameClipNumber of 1 keeps the plain name. A value of 3 gives "Name [2]", so the
        // counter shown is one less than the argument.
        if (sameNameClipNumber != 1L) {
            eventModel.name = "$eventName [${sameNameClipNumber - 1L}]"
        } else {
            eventModel.name = eventName
        }

        eventModel.permission = eventModelLocal.permission
        eventModel.payment = PaymentOption.FREE.toString()
        eventModel.clubId = eventModelLocal.clubId
        eventModel.eventLogoUrl = eventModelLocal.eventLogoUrl

        if (eventModelLocal.clips != null) {
            // The clips are moved into a new RealmList, so the two models do not share one list
            // object. A null source leaves the new model's clips unset.
            val clipList = RealmList<ClipModel2>()
            clipList.addAll(eventModelLocal.clips)
            eventModel.clips = clipList
        }

        // Only the URL and local path of the chosen stream are filled in. Any playMode other than
        // HD is stored in the panoramic fields.
        if (playMode == StreamType.HD) {
            eventModel.hdUrl = eventModelLocal.hdUrl
            eventModel.hdLocalPath = localFileName.absolutePath
        } else {
            eventModel.panoUrl = eventModelLocal.panoUrl
            eventModel.panoLocalPath = localFileName.absolutePath
        }

        eventModel.downloadType = downloadType
        eventModel.eventType = eventModelLocal.eventType
        eventModel.sportType = eventModelLocal.sportType
        eventModel.firstTeamName = eventModelLocal.firstTeamName
        eventModel.secondTeamName = eventModelLocal.secondTeamName
        eventModel.firstTeamId = eventModelLocal.firstTeamId
        eventModel.secondTeamId = eventModelLocal.secondTeamId
        eventModel.firstTeamScore = eventModelLocal.firstTeamScore
        eventModel.secondTeamScore = eventModelLocal.secondTeamScore
        eventModel.exclusive = true
        eventModel.autoProduction = false
        eventModel.connectedSystemId = eventModelLocal.connectedSystemId
        eventModel.connectedSystemName = eventModelLocal.connectedSystemName

        // clipNumber must be set before the key is built, because createClipKey reads it back from
        // the model. fromModel treats a clipNumber of 0 as not a clip, so a totalClipNumber of 0
        // would yield a plain id that findEventModelKey cannot map back to this clip key.
        eventModel.clipNumber = totalClipNumber
        eventModel.key = EventModel.createClipKey(
            eventModel.clipNumber, eventModel.downloadType,
            EventLabel.fromString(eventModel.eventLabel),
            eventModel.uniqueId
        )

        eventModel.mainBackEndId = null
        eventModel.media = eventModelLocal.media
        eventModel.thumbnailPath = eventModelLocal.thumbnailPath

        return eventModel
    }

    /**
     * Rebuilds an Event from a stored model, returning null for a null model. String fields are
     * parsed back into enums with each type's fromString.
     */
    fun fromModel(model: EventModel?): Event? {
        if (model == null) {
            return null
        }

        val event = Event()

        // A clip model gets the encoded id, e.g. clipNumber 5 and uniqueId "abc" give "5cutabc".
        // parseClipNumber and parseUniqueId later split this id back apart.
        if (model.clipNumber == 0L) {
            event.uniqueId = model.uniqueId
        } else {
            event.uniqueId = model.clipNumber.toString() + CUT_DIVIDER + model.uniqueId
        }
        event.downloadId = model.downloadId
        event.isDownloaded = model.downloaded
        event.eventLabel = EventLabel.fromString(model.eventLabel)
        event.eventsLabelStatus = EventsLabelStatus.fromString(model.status)
        event.startDate = model.startDate
        event.endDate = model.endDate
        event.name = model.name
        event.permission = Permission.fromString(model.permission)
        event.paymentOption = PaymentOption.fromString(model.payment)
        event.isHasAlreadySeenEditDialog = model.hasAlreadySeenEditDialog
        event.hdUrl = model.hdUrl
        event.panoUrl = model.panoUrl
        event.panoMp4Url = model.panoMp4Url
        event.hdMp4Url = model.hdMp4Url
        event.highlightUrl = model.highlightUrl
        event.clubId = model.clubId
        event.eventType = EventType.fromString(model.eventType)
        event.sportType = SportType.fromString(model.sportType)
        event.firstTeam =
            Team(model.firstTeamId, model.firstTeamName)
        event.secondTeam =
            Team(model.secondTeamId, model.secondTeamName)
        event.isExclusive = model.exclusive
        event.isAutoProduction = model.autoProduction
        event.isFavorite = model.favorite
        event.connectedSystemData =
            ConnectedSystemData(model.connectedSystemId, model.connectedSystemName)
        event.downloadType = model.downloadType
        event.panoLocalPath = model.panoLocalPath
        event.hdLocalPath = model.hdLocalPath
        event.highlightLocalPath = model.highlightLocalPath
        event.eventLogoUrl = model.eventLogoUrl

        // The demo check uses the label parsed above, not the raw string in the model.
        if (EventStore.isDemoLabel(event.eventLabel)) {
            event.mainBackEndId = null
        } else {
            event.mainBackEndId = model.mainBackEndId
        }

        event.media = MediaMapper.fromModel(model.media)
        event.setShouldShowLogo(model.shouldShowLogo)
        event.firstTeamScore = model.firstTeamScore
        event.secondTeamScore = model.secondTeamScore

        // Converted highlights are appended to the list the new Event already holds.
        model.highlights.forEach {
            event.highlights.add(HighlightMapper.fromModel(it))
        }

        event.cameraAutoProduction = model.cameraAutoProduction
        event.thumbnailPath = model.thumbnailPath

        return event
    }

    /**
     * Builds a stored model from a server entity under the given label. A null attributes block
     * throws NullPointerException through the !! operator. A missing urls, gameInfo or system
     * block, or a null system id or name, leaves the matching fields at the model's defaults.
     */
    fun fromServerApi(datum: EventEntity, label: EventLabel): EventModel {
        val eventModel = EventModel()
        eventModel.uniqueId = datum.id
        eventModel.eventLabel = label.value
        eventModel.key = EventModel.createKey(label, datum.id)

        datum.attributes!!.let {
            eventModel.startDate = it.startDateTime
            eventModel.endDate = it.endDateTime
            eventModel.name = it.name
            eventModel.permission = it.permission
            eventModel.payment = it.payment
            eventModel.clubId = it.clubId
            eventModel.eventLogoUrl = it.eventLogoUrl
            eventModel.status = it.status

            it.urls?.run {
                eventModel.hdUrl = hd
                eventModel.panoUrl = pano
                eventModel.highlightUrl = highlight
                eventModel.hdMp4Url = hdMP4
                eventModel.panoMp4Url = panoMP4
            }

            if (EventStore.isDemoLabel(label)) {
                eventModel.mainBackEndId = null
            } else {
                eventModel.mainBackEndId = it.mainBEId
            }

            it.gameInfo?.let { gameInfo ->
                eventModel.eventType = gameInfo.type
                eventModel.sportType = gameInfo.name
                eventModel.firstTeamId = gameInfo.team1Id
                eventModel.secondTeamId = gameInfo.team2Id
                eventModel.firstTeamName = gameInfo.team1
                eventModel.secondTeamName = gameInfo.team2
                eventModel.firstTeamScore = gameInfo.score1
                eventModel.secondTeamScore = gameInfo.score2
                eventModel.cameraAutoProduction = gameInfo.cameraAutoProduction
                eventModel.autoProduction = gameInfo.isAutoProduction
            }

            // exclusive is computed from the raw permission string, matching the "club" test in
            // fromEvent.
            eventModel.exclusive = it.permission == "club"

            it.system?.run {
                id?.run { eventModel.connectedSystemId = this }
                name?.run { eventModel.connectedSystemName = this }
            }

            eventModel.media = MediaMapper.fromServerApi(it.media)

            val highlightList = RealmList<HighlightModel>()
            it.highlights?.forEach { highlightData ->
                highlightList.add(HighlightMapper.fromServer(highlightData))
            }
            eventModel.highlights = highlightList

            // The server sends a hidden flag, so it is inverted to get shouldShowLogo.
            eventModel.shouldShowLogo = !it.isPlayerLogoHidden
        }

        return eventModel
    }

    /**
     * Builds an Event straight from a server entity and is stricter than fromServerApi. Missing
     * attributes throw IllegalStateException with the given message, and a missing gameInfo,
     * system or system name throws NullPointerException through !!. A null system id becomes "".
     * streamType is copied only by this method.
     */
    fun fromServerApiToEvent(datum: EventEntity, eventLabel: EventLabel): Event {
        val event = Event()
        event.uniqueId = datum.id
        event.eventLabel = eventLabel

        checkNotNull(datum.attributes) { "Attributes can not be null.." }.let {
            event.startDate = it.startDateTime
            event.endDate = it.endDateTime
            event.eventsLabelStatus = EventsLabelStatus.fromString(it.status)

            val gameInfo = it.gameInfo
            event.name = it.name
            event.permission = Permission.fromString(it.permission)
            event.paymentOption = PaymentOption.fromString(it.payment)
            event.clubId = it.clubId
            event.streamType = it.streamType
            event.eventLogoUrl = it.eventLogoUrl

            it.urls?.run {
                event.hdUrl = hd
                event.panoUrl = pano
                event.hdMp4Url = hdMP4
                event.panoMp4Url = panoMP4
                event.highlightUrl = highlight
            }

            if (EventStore.isDemoLabel(eventLabel)) {
                event.mainBackEndId = null
            } else {
                event.mainBackEndId = it.mainBEId
            }

            event.eventType = EventType.fromString(gameInfo!!.type)
            event.sportType = SportType.fromString(gameInfo.name)
            event.firstTeam = Team(gameInfo.team1Id, gameInfo.team1)
            event.secondTeam = Team(gameInfo.team2Id, gameInfo.team2)
            event.firstTeamScore = gameInfo.score1
            event.secondTeamScore = gameInfo.score2
            event.cameraAutoProduction = gameInfo.cameraAutoProduction
            event.isExclusive = it.permission == "club"
            event.isAutoProduction = gameInfo.isAutoProduction

            it.system!!.run {
                event.connectedSystemData = ConnectedSystemData(id ?: "", name!!)
            }

            event.media = MediaMapper.fromServerApiToLocal(it.media)
            event.setShouldShowLogo(!it.isPlayerLogoHidden)

            it.highlights?.forEach { highlightData ->
                event.highlights.add(HighlightMapper.fromServerToEvent(highlightData))
            }
        }

        return event
    }

    /**
     * Builds a DOWNLOADED_VIDEOS model for a finished download. The key includes playMode, so HD,
     * panoramic and highlight downloads of the same event are stored under different keys. Payment
     * is forced to free, exclusive to true and autoProduction to false. Unlike the other
     * conversions, mainBackEndId is copied without a demo-label check.
     */
    fun toLoaded(
        modelToCopyFrom: Event, destinationFile: File, downloadId: Long,
        playMode: StreamType
    ): EventModel {
        val eventModel = EventModel()

        eventModel.downloadId = downloadId

        val eventId = modelToCopyFrom.uniqueId
        val eventLabel = EventLabel.DOWNLOADED_VIDEOS

        eventModel.uniqueId = eventId
        eventModel.eventLabel = eventLabel.value

        eventModel.key = EventModel.createKey(eventLabel, eventId, playMode)
        // The status is stored through toString here, while fromEvent uses name.
        eventModel.status = modelToCopyFrom.eventsLabelStatus.toString()
        eventModel.startDate = modelToCopyFrom.startDate
        eventModel.endDate = modelToCopyFrom.endDate
        eventModel.name = modelToCopyFrom.name
        eventModel.permission = modelToCopyFrom.permission.name
        eventModel.payment = PaymentOption.FREE.toString()
        eventModel.clubId = modelToCopyFrom.clubId
        eventModel.eventLogoUrl = modelToCopyFrom.eventLogoUrl

        // download type: 0 = HD, 1 = panoramic, 2 = highlight
        val downloadType = when (playMode) {
            // Each branch sets only its own stream's URL fields and local path, then yields the
            // download-type code. Any other stream type gets code 0 and sets no URL or path.
            StreamType.HD -> {
                eventModel.hdUrl = modelToCopyFrom.hdUrl
                eventModel.hdLocalPath = destinationFile.absolutePath
                eventModel.hdMp4Url = modelToCopyFrom.hdMp4Url
                0
            }

            StreamType.PANORAMIC -> {
                eventModel.panoUrl = modelToCopyFrom.panoUrl
                eventModel.panoLocalPath = destinationFile.absolutePath
                eventModel.panoMp4Url = modelToCopyFrom.panoMp4Url
                1
            }

            StreamType.HIGHLIGHT -> {
                eventModel.highlightUrl = modelToCopyFrom.highlightUrl
                eventModel.highlightLocalPath = destinationFile.absolutePath
                2
            }

            else -> 0
        }

        eventModel.downloadType = downloadType
        eventModel.eventType = modelToCopyFrom.eventType.name
        eventModel.sportType = modelToCopyFrom.sportType.name
        eventModel.firstTeamName = modelToCopyFrom.firstTeam.name
        eventModel.secondTeamName = modelToCopyFrom.secondTeam.name
        eventModel.firstTeamId = modelToCopyFrom.firstTeam.id
        eventModel.secondTeamId = modelToCopyFrom.secondTeam.id
        eventModel.exclusive = true
        eventModel.autoProduction = false
        eventModel.connectedSystemId = modelToCopyFrom.connectedSystemData.id
        eventModel.connectedSystemName = modelToCopyFrom.connectedSystemData.name
        eventModel.mainBackEndId = modelToCopyFrom.mainBackEndId
        eventModel.media = MediaMapper.fromLocal(modelToCopyFrom.media)
        eventModel.shouldShowLogo = modelToCopyFrom.shouldShowLogo()

        val realmList = RealmList<HighlightModel>()
        modelToCopyFrom.highlights.forEach {
            realmList.add(HighlightMapper.fromEvent(it))
        }
        eventModel.highlights = realmList
        eventModel.thumbnailPath = modelToCopyFrom.thumbnailPath

        return eventModel
    }
}
