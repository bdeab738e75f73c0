/*
 * Holds the logo picker's mode plus an optional color and an optional image id, and writes them to
 * and reads them from an Android Parcel so the picker state can be passed between components or
 * restored.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.os.Parcel
import android.os.Parcelable
import app.crop.ui.PickerMode

data class CreateLogoInfo(
    var createLogoState: PickerMode = PickerMode.SELECT_COLOR,
    var color: Int? = null,
    var imageId: Int? = null
) : Parcelable {
    /**
     * Arguments are evaluated left to right, so each nullable field reads its presence flag first
     * and reads the value only when the flag is non-zero.
     */
    constructor(parcel: Parcel) : this(
        PickerMode.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    /**
     * Writes the mode's enum name, then for each nullable field either 1 followed by the value or
     * a lone 0; the parcel constructor depends on exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createLogoState.name)
        if (color != null) {
            parcel.writeInt(1)
            parcel.writeInt(color!!)
        } else {
            parcel.writeInt(0)
        }
        if (imageId != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageId!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateLogoInfo> {
        override fun createFromParcel(parcel: Parcel): CreateLogoInfo {
            return CreateLogoInfo(parcel)
        }

        override fun newArray(size: Int): Array<CreateLogoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
