package com.syvonex.annotations.data.model

import android.os.Parcel
import android.os.Parcelable

import com.syvonex.annotations.data.api.entity.format.AnnotationEntity

/**
 * Data class that represents annotation entity on the client side
 *
 *  @property id
 *  An unique and immutable identifier of the annotation
 *
 *  @property appearTime
 *  Time of appearing
 *
 *  @property isPresented
 *  Indicator if annotation was shown to user
 *
 *  @property data
 *  Content of the annotation
 *
 *  @property isSupported
 *  Indicator, true by default
 */
data class Annotation @JvmOverloads constructor(
        val id: String,
        val appearTime: Int,
        val data: AnnotationEntity?,
        var isPresented: Boolean = false,
        var isSupported: Boolean = true
) : Parcelable {
    /**
     * Reads in the exact order writeToParcel writes: id, appearTime, data, isPresented.
     * isSupported is not parceled, so a restored instance gets true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readParcelable(AnnotationEntity::class.java.classLoader),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) =
            with(parcel){
                writeString(id)
                writeInt(appearTime)
                writeParcelable(data, flags)
                // The boolean is stored as one byte, 1 or 0; reading treats any nonzero byte as
                // true.
                writeByte(if (isPresented) 1 else 0)
            }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the Parcelable framework finds it as the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<Annotation> {
        override fun createFromParcel(parcel: Parcel): Annotation {
            return Annotation(parcel)
        }

        override fun newArray(size: Int): Array<Annotation?> {
            return arrayOfNulls(size)
        }
    }
}
