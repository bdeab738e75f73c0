/*
 * Holds one annotation document parsed from JSON by Gson, along with its drawables and operations,
 * and lets it travel between Android components as a Parcelable. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and each list is written with
 * writeTypedList and rebuilt through its element type's CREATOR.
 */
package com.syvonex.annotations.data.api.entity.format

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AnnotationEntity(
    @SerializedName("formatVersion")
    val formatVersion: String,

    @SerializedName("duration")
    val duration: Long,

    @SerializedName("drawables")
    val drawables: List<DrawableEntity>,

    @SerializedName("operations")
    val operations: List<OperationEntity>

): Parcelable {
    /**
     * If the format version or either list is null in the parcel, the !! throws a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.createTypedArrayList(DrawableEntity.CREATOR)!!,
        parcel.createTypedArrayList(OperationEntity.CREATOR)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formatVersion)
        parcel.writeLong(duration)
        parcel.writeTypedList(drawables)
        parcel.writeTypedList(operations)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnnotationEntity> {
        override fun createFromParcel(parcel: Parcel): AnnotationEntity {
            return AnnotationEntity(parcel)
        }

        override fun newArray(size: Int): Array<AnnotationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
