/*
 * Image width, height and URL, made parcelable, with the nullable width and height written as
 * flag-plus-value pairs.
 */
package com.syvonex.player.core.presentation.model.team

import android.os.Parcel
import android.os.Parcelable

data class ImgRes(
        var width: Int? = null,
        var height: Int? = null,
        var url: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is preceded by a 0/1 flag telling whether a value follows
        width?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        height?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // writeString accepts null and readString returns it, so the URL needs no flag.
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<ImgRes> {
        /**
         * Reads in write order: a flag, then a value only when the flag is not 0. For example,
         * width null and height 480 are written as 0, 1, 480 and then the URL, and reading gives
         * back width null and height 480.
         */
        override fun createFromParcel(parcel: Parcel): ImgRes {
            return ImgRes(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ImgRes?> {
            return arrayOfNulls(size)
        }
    }
}
