/*
 * An Event subtype that adds an id, a player number, a player result, a color and a creation date,
 * and carries them through an Android Parcel alongside the Event fields. writeToParcel writes the
 * parent's fields first and then its own. The Parcel constructor calls the parent first and then
 * reads in that same order, so any added field must be written and read at the same position.
 */
package com.syvonex.player.core.presentation.model.player_highlight

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.core.presentation.model.Event
import java.util.Date

class PlayerPersonalHighlight : Event {

    var id: String? = null
    var playerNumber: Int? = null
    var playerResult: Int? = null
    var color: String? = null
    var createdAt: Date? = null

    /**
     * Leaves every added field null.
     */
    constructor()

    constructor(source: Parcel) : super(source) {
        this.id = source.readString()
        // readValue restores a null Int written by writeValue, which readInt could not do.
        this.playerNumber = source.readValue(Int::class.java.classLoader) as Int?
        this.playerResult = source.readValue(Int::class.java.classLoader) as Int?
        this.color = source.readString()
        // readSerializable gives back null when null was written.
        this.createdAt = source.readSerializable() as Date?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.id)
        dest.writeValue(this.playerNumber)
        dest.writeValue(this.playerResult)
        dest.writeString(this.color)
        dest.writeSerializable(this.createdAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerPersonalHighlight> = object : Parcelable.Creator<PlayerPersonalHighlight> {
            override fun createFromParcel(source: Parcel): PlayerPersonalHighlight {
                return PlayerPersonalHighlight(source)
            }

            override fun newArray(size: Int): Array<PlayerPersonalHighlight?> {
                return arrayOfNulls(size)
            }
        }
    }
}
