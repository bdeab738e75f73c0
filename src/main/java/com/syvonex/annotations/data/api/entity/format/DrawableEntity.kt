/*
 * Describes one drawn shape from the annotation JSON and parcels it for Android: its timing,
 * stroke, size, position and anchor arrays, an optional transform, and optional start, control and
 * end points. Gson fills the fields by their serialized keys. The parcel path writes the shape
 * type by its enum name and restores it through ShapeType.fromString, so both parcel methods must
 * keep the same field order.
 */
package com.syvonex.annotations.data.api.entity.format

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DrawableEntity @JvmOverloads constructor(
    @SerializedName("id")
    val id: String,

    @SerializedName("type")
    val type: ShapeType?,

    @SerializedName("appearAtTime")
    val appearAtTime: Int,

    @SerializedName("disappearAtTime")
    val disappearAtTime: Int,

    @SerializedName("lineWidth")
    val lineWidth: Float,

    @SerializedName("strokeColor")
    val strokeColor: String,

    @SerializedName("size")
    val size: FloatArray,

    @SerializedName("position")
    val position: FloatArray,

    @SerializedName("anchor")
    val anchor: FloatArray,

    @SerializedName("transform")
    val transform: TransformEntity? = null,

    @SerializedName("startPoint")
    val startPoint: FloatArray? = null,
    @SerializedName("controlPoint")
    val controlPoint: FloatArray? = null,
    @SerializedName("endPoint")
    val endPoint: FloatArray? = null

): Parcelable {
    /**
     * The id, the stroke colour and the size, position and anchor arrays are unwrapped with !!, so
     * a null in any of them throws. The nullable trailing values come back null when they were
     * written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ShapeType.fromString(parcel.readString()),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.createFloatArray()!!,
        parcel.createFloatArray()!!,
        parcel.createFloatArray()!!,
        parcel.readParcelable(TransformEntity::class.java.classLoader),
        parcel.createFloatArray(),
        parcel.createFloatArray(),
        parcel.createFloatArray()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A null type is written as a null string, and fromString turns it back into null after
        // logging an error. OVAL is written as "OVAL", which fromString matches again.
        parcel.writeString(type?.name)
        parcel.writeInt(appearAtTime)
        parcel.writeInt(disappearAtTime)
        parcel.writeFloat(lineWidth)
        parcel.writeString(strokeColor)
        parcel.writeFloatArray(size)
        parcel.writeFloatArray(position)
        parcel.writeFloatArray(anchor)
        parcel.writeParcelable(transform, flags)
        parcel.writeFloatArray(startPoint)
        parcel.writeFloatArray(controlPoint)
        parcel.writeFloatArray(endPoint)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DrawableEntity> {
        override fun createFromParcel(parcel: Parcel): DrawableEntity {
            return DrawableEntity(parcel)
        }

        override fun newArray(size: Int): Array<DrawableEntity?> {
            return arrayOfNulls(size)
        }
    }
}
