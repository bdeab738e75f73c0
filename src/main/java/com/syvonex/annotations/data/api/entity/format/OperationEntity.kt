/*
 * Describes one timed operation from the annotation JSON, with a start time and a duration, and
 * parcels it for Android. The parcel constructor reads the type, start time and duration in the
 * same order that writeToParcel writes them.
 */
package com.syvonex.annotations.data.api.entity.format

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OperationEntity(
    @SerializedName("type")
    val type: OperationType?,

    @SerializedName("startTime")
    val startTime: Float,

    @SerializedName("duration")
    val duration: Float

): Parcelable {
    constructor(parcel: Parcel) : this(
        OperationType.fromString(parcel.readString()),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The type is written as its enum name, for example "VIDEO_FREEZE", which
        // OperationType.fromString matches back. A null type stays null.
        parcel.writeString(type?.name)
        parcel.writeFloat(startTime)
        parcel.writeFloat(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OperationEntity> {
        override fun createFromParcel(parcel: Parcel): OperationEntity {
            return OperationEntity(parcel)
        }

        override fun newArray(size: Int): Array<OperationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
