/*
 * Carries playback analytics fields as an immutable Parcelable value: the live flag plus content,
 * entity, event, club, team, system and user data. Parcel data is positional, so writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. CREATOR is what Android
 * uses to rebuild instances from that stream.
 */
package com.syvonex.player.sdk

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlin.jvm.JvmField

/**
 * [AnalyticsDataSource] with prepared param types and names for default integration
 *
 * Classes used in this data class must be [Keep] annotated to avoid possible obfuscation
 */

@Keep
data class DefaultAnalyticsDataSource constructor(
        val isLive: Boolean = false,
        val contentTitle: String? = null,
        val tenant: String? = null,
        val entityId: String? = null,
        val entityType: EntityType? = null,
        val categoryName: String? = null,
        val eventId: String? = null,
        val sportType: String? = null,
        val userData: UserAnalyticsDataSource? = null,
        val clubId: String? = null,
        val clubName: String? = null,
        val teamId: String? = null,
        val teamName: String? = null,
        val systemId: String? = null,
        val systemName: String? = null)
    : AnalyticsDataSource {

    /**
     * Mirrors writeToParcel field by field. Any nonzero first byte means live. A non-null entity
     * string is turned back into an enum by name, so a name with no matching constant throws.
     */
    constructor(source: Parcel) : this(
            source.readByte() != 0.toByte(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()?.let { EntityType.valueOf(it) },
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable(UserAnalyticsDataSource::class.java.classLoader),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The boolean travels as one byte: 1 for live, 0 otherwise.
        parcel.writeByte(if (isLive) 1 else 0)
        parcel.writeString(contentTitle)
        parcel.writeString(tenant)
        parcel.writeString(entityId)
        // Writes the constant's name rather than analyticValue, so the reader can use valueOf;
        // null stays null.
        parcel.writeString(entityType?.toString())
        parcel.writeString(categoryName)
        parcel.writeString(eventId)
        parcel.writeString(sportType)
        // The nested user data is written together with its class, then read back using this
        // class's loader.
        parcel.writeParcelable(userData, flags)
        parcel.writeString(clubId)
        parcel.writeString(clubName)
        parcel.writeString(teamId)
        parcel.writeString(teamName)
        parcel.writeString(systemId)
        parcel.writeString(systemName)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable mechanism
         * looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DefaultAnalyticsDataSource> {
            override fun createFromParcel(source: Parcel): DefaultAnalyticsDataSource {
                return DefaultAnalyticsDataSource(source)
            }

            override fun newArray(size: Int): Array<DefaultAnalyticsDataSource?> {
                return arrayOfNulls(size)
            }
        }
    }
}
