/*
 * Holds the data of one event (times, teams, scores, enum categories and ids) as mutable fields
 * and moves it across Android parcels. writeToParcel writes the fields in a fixed order, and the
 * protected constructor, reached through CREATOR, reads them back in exactly that order. Any
 * added, removed or reordered field must therefore change both together. Nulls are encoded as -1
 * for dates and enum ordinals, as a zero byte for the auto production flag, and by writeString or
 * writeValue for strings and scores. init copies every field from another instance by reference.
 */
package com.syvonex.player.core.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.core.api.model.events.ConnectedSystemData
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.presentation.model.team.Team
import java.util.Date

class EventData : Parcelable {
    var startTime: Date?
    var endTime: Date?
    var firstTeam: Team?
    var secondTeam: Team?
    var system: ConnectedSystemData?
    var name: String?
    var eventType: EventType?
    var sportType: SportType?
    var permission: Permission?
    var eventLabel: EventLabel?
    var payment: Payment?
    var isAutoProduction: Boolean?
    var eventId: String?
    var clubId: String?
    var clubName: String?
    var mainBackEndId: String?
    var cameraType: String?
    var cameraTypeLocalized: String?
    var status: EventsLabelStatus?
    var isShouldUpdateScore: Boolean
    var tenant: String?
    var firstTeamScore: Int?
    var secondTeamScore: Int?

    constructor() {
        // Starts with no times, ids, enums or scores and with auto production false; only the two
        // teams are made non-null, through Team.createNewTeam.
        startTime = null
        endTime = null
        firstTeam = Team.Companion.createNewTeam()
        secondTeam = Team.Companion.createNewTeam()
        system = null
        name = null
        eventType = null
        sportType = null
        eventLabel = null
        permission = null
        payment = null
        isAutoProduction = false
        eventId = null
        clubId = null
        clubName = null
        mainBackEndId = null
        firstTeamScore = null
        secondTeamScore = null
        cameraType = null
        cameraTypeLocalized = null
        status = null
        isShouldUpdateScore = false
        tenant = null
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. The parcel carries no field
     * names, so each read must stay in the same position as its matching write.
     */
    protected constructor(`in`: Parcel) {
        val tmpStartTime: Long = `in`.readLong()
        // -1 stands for a null date; any other value is epoch milliseconds, so 0 gives the epoch
        // start.
        startTime = if ((tmpStartTime == -1L)) null else Date(tmpStartTime)
        val tmpEndTime: Long = `in`.readLong()
        endTime = if ((tmpEndTime == -1L)) null else Date(tmpEndTime)
        firstTeam = `in`.readParcelable<Team?>(Team::class.java.getClassLoader())
        secondTeam = `in`.readParcelable<Team?>(Team::class.java.getClassLoader())
        system = `in`.readParcelable<ConnectedSystemData?>(ConnectedSystemData::class.java.getClassLoader())
        name = `in`.readString()
        val tmpEventType: Int = `in`.readInt()
        // An enum travels as its ordinal, so -1 becomes null and 2 becomes EventType.values()[2];
        // reordering the enum's constants between writer and reader would change the decoded
        // value.
        eventType = (if ((tmpEventType == -1)) null else EventType.values()[tmpEventType])
        val tmpSportType: Int = `in`.readInt()
        sportType = (if ((tmpSportType == -1)) null else SportType.values()[tmpSportType])
        val tmpEventLabel: Int = `in`.readInt()
        eventLabel = (if ((tmpEventLabel == -1)) null else EventLabel.values()[tmpEventLabel])
        val tmpPermission: Int = `in`.readInt()
        permission = (if ((tmpPermission == -1)) null else Permission.values()[tmpPermission])
        val tmpPayment: Int = `in`.readInt()
        payment = (if ((tmpPayment == -1)) null else Payment.values()[tmpPayment])
        val tmpAutoProduction: Byte = `in`.readByte()
        // Any nonzero byte reads as true; a null flag was written as 0 and so comes back false,
        // not null.
        isAutoProduction = (if ((tmpAutoProduction.toInt() == 0)) false else true)
        eventId = `in`.readString()
        clubId = `in`.readString()
        clubName = `in`.readString()
        mainBackEndId = `in`.readString()
        // readValue pairs with writeValue, which also records a null value, so both scores keep
        // null across the parcel.
        firstTeamScore = `in`.readValue(Int::class.java.getClassLoader()) as Int?
        secondTeamScore = `in`.readValue(Int::class.java.getClassLoader()) as Int?
        cameraType = `in`.readString()
        cameraTypeLocalized = `in`.readString()
        val tmpStatus: Int = `in`.readInt()
        status = if ((tmpStatus == -1)) null else EventsLabelStatus.values()[tmpStatus]
        isShouldUpdateScore = (`in`.readByte().toInt() != 0)
        tenant = `in`.readString()
    }

    /**
     * Overwrites every field with the other instance's values. Objects such as the Dates and Teams
     * are shared by reference, so later changes made inside them are seen through both instances.
     */
    fun init(eventData: EventData) {
        startTime = eventData.startTime
        endTime = eventData.endTime
        firstTeam = eventData.firstTeam
        secondTeam = eventData.secondTeam
        system = eventData.system
        name = eventData.name
        eventType = eventData.eventType
        sportType = eventData.sportType
        permission = eventData.permission
        eventLabel = eventData.eventLabel
        payment = eventData.payment
        isAutoProduction = eventData.isAutoProduction
        eventId = eventData.eventId
        clubId = eventData.clubId
        clubName = eventData.clubName
        mainBackEndId = eventData.mainBackEndId
        firstTeamScore = eventData.firstTeamScore
        secondTeamScore = eventData.secondTeamScore
        cameraType = eventData.cameraType
        cameraTypeLocalized = eventData.cameraTypeLocalized
        status = eventData.status
        isShouldUpdateScore = eventData.isShouldUpdateScore
        tenant = eventData.tenant
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes defines the parcel layout that the protected constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null date is written as -1, which the reader maps back to null.
        dest.writeLong((if ((startTime != null)) startTime!!.getTime() else -1L))
        dest.writeLong((if ((endTime != null)) endTime!!.getTime() else -1L))
        dest.writeParcelable(firstTeam, flags)
        dest.writeParcelable(secondTeam, flags)
        dest.writeParcelable(system, flags)
        dest.writeString(name)
        dest.writeInt(if ((eventType == null)) -1 else eventType!!.ordinal)
        dest.writeInt(if ((sportType == null)) -1 else sportType!!.ordinal)
        dest.writeInt(if ((eventLabel == null)) -1 else eventLabel!!.ordinal)
        dest.writeInt(if ((permission == null)) -1 else permission!!.ordinal)
        dest.writeInt(if ((payment == null)) -1 else payment!!.ordinal)
        // Comparing with true lets both false and null be written as 0.
        dest.writeByte(if (isAutoProduction == true) 1.toByte() else 0.toByte())
        dest.writeString(eventId)
        dest.writeString(clubId)
        dest.writeString(clubName)
        dest.writeString(mainBackEndId)
        dest.writeValue(firstTeamScore)
        dest.writeValue(secondTeamScore)
        dest.writeString(cameraType)
        dest.writeString(cameraTypeLocalized)
        dest.writeInt(if ((status == null)) -1 else status!!.ordinal)
        dest.writeByte((if (isShouldUpdateScore) 1 else 0).toByte())
        dest.writeString(tenant)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android parcel framework looks up
         * to rebuild EventData instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EventData> = object : Parcelable.Creator<EventData> {
            override fun createFromParcel(`in`: Parcel): EventData {
                return EventData(`in`)
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator expects for
            // typed arrays.
            override fun newArray(size: Int): Array<EventData?> {
                return arrayOfNulls<EventData>(size)
            }
        }
    }
}
