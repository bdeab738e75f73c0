/*
 * Holds optional rotate, scale and anchor values that Gson fills from the matching JSON keys. The
 * class is Parcelable so it can be passed through Android parcels: writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.syvonex.annotations.data.api.entity.format

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TransformEntity(
    @SerializedName("rotate") val rotate: Float? = null,
    @SerializedName("scale") val scale: FloatArray? = null,
    @SerializedName("anchor") val anchor: FloatArray? = null
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them: rotate, then scale, then anchor.
     * Changing one order without the other misaligns the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.createFloatArray(),
        parcel.createFloatArray()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue, unlike writeFloat, can write a null rotate and read it back as null.
        parcel.writeValue(rotate)
        parcel.writeFloatArray(scale)
        parcel.writeFloatArray(anchor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransformEntity> {
        override fun createFromParcel(parcel: Parcel): TransformEntity {
            return TransformEntity(parcel)
        }

        override fun newArray(size: Int): Array<TransformEntity?> {
            return arrayOfNulls(size)
        }
    }
}
