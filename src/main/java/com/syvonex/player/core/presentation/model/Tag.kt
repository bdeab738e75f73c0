/*
 * Tag is a Parcelable model for one tagged action at a time in a sport event, so it can pass
 * between Android components. writeToParcel and createFromParcel must handle the same fields in
 * the same order, or every later field is read wrong. The sport type travels as its enum name and
 * is rebuilt with valueOf.
 */
package com.syvonex.player.core.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class Tag(
    val sportType: SportType,
    var type: ActionType,
    var time: Int,
    var permission: String? = null,
    val id: String? = null,
    var streamType: String? = null,
    val serverTimestamp: String? = null,
    val isSynced: Boolean = false,
    var startTime: Int? = null,
    var endTime: Int? = null
) : Parcelable {

    /**
     * Builds a new Tag from all ten fields of the given one.
     */
    constructor(tag: Tag) : this(
        tag.sportType,
        tag.type,
        tag.time,
        tag.permission,
        tag.id,
        tag.streamType,
        tag.serverTimestamp,
        tag.isSynced,
        tag.startTime,
        tag.endTime
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sportType.name)
        writeParcelable(type, flags)
        writeInt(time)
        writeString(permission)
        writeString(id)
        writeString(streamType)
        writeString(serverTimestamp)
        writeInt(if (isSynced) 1 else 0)
        // Each nullable Int is written as a 0 or 1 flag, then the value only when the flag is 1.
        // For example, startTime 15 writes 1 then 15, and null writes only 0.
        writeInt(if (startTime == null) 0 else 1)
        if (startTime != null) {
            writeInt(startTime!!)
        }
        writeInt(if (endTime == null) 0 else 1)
        if (endTime != null) {
            writeInt(endTime!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            // The arguments are read in exactly the order writeToParcel wrote them.
            return Tag(
                SportType.valueOf(parcel.readString()!!),
                parcel.readParcelable(Tag::class.java.classLoader)!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
