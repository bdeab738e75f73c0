/*
 * Four optional image sizes, parceled by placing each ImgRes's own format after a presence flag.
 */
package com.syvonex.player.core.presentation.model.team

import android.os.Parcel
import android.os.Parcelable

data class Logo(
        var small: ImgRes? = null,
        var medium: ImgRes? = null,
        var big: ImgRes? = null,
        var large: ImgRes? = null
) : Parcelable {

    /**
     * The write order small, medium, big, large must match the argument order in createFromParcel,
     * or sizes land in the wrong slots.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable image is preceded by a 0/1 flag telling whether it follows
        small?.let {
            parcel.writeInt(1)
            // Passes the flags through unchanged to the nested image.
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)

        medium?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)

        big?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)

        large?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Logo> {
        /**
         * Each readInt consumes one flag. A 1 hands the parcel to ImgRes.CREATOR, which reads
         * exactly that image's fields and leaves the position at the next flag. For example, with
         * only medium set, the parcel holds 0, 1, medium's fields, 0, 0.
         */
        override fun createFromParcel(parcel: Parcel): Logo {
            return Logo(
                    if (parcel.readInt() == 0) null else ImgRes.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ImgRes.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ImgRes.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else ImgRes.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Logo?> {
            return arrayOfNulls(size)
        }
    }
}
