/*
 * Carries an event's local status flags, connected systems and two JSON objects across Parcel
 * boundaries. writeToParcel and the private Parcel constructor must write and read the same fields
 * in the same order. CREATOR lets Android rebuild instances, and copyFrom overwrites one
 * instance's fields with another's.
 */
package com.syvonex.player.ui.createEvent

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.core.api.model.events.ConnectedSystemData
import java.util.ArrayList
import org.json.JSONObject

class LocalStatusInfo() : Parcelable {
    var isLocal: Boolean = false

    var isSynced: Boolean = false

    var isPending: Boolean = false

    var connectedSystems: ArrayList<ConnectedSystemData>? = null

    var settingsJson: JSONObject? = null

    var statusJson: JSONObject? = null

    private constructor(
        parcel: Parcel
    ) : this() {
        // Booleans travel as one byte each, 1 for true and 0 for false, in the order isLocal,
        // isSynced, isPending.
        isLocal = parcel.readByte().toInt() != 0
        isSynced = parcel.readByte().toInt() != 0
        isPending = parcel.readByte().toInt() != 0
        // A null list written by writeTypedList comes back as null here.
        connectedSystems = parcel.createTypedArrayList(ConnectedSystemData.CREATOR)
        // JSON is carried as text. A null string means the field was null, so it stays null;
        // otherwise the text is parsed into a new JSONObject.
        val jsonString = parcel.readString()
        if (jsonString != null) {
            settingsJson = JSONObject(jsonString)
        }
        val jsonStringStatus = parcel.readString()
        if (jsonStringStatus != null) {
            statusJson = JSONObject(jsonStringStatus)
        }
    }

    /**
     * Copies references, so the list and both JSON objects are then shared with the source, and
     * changing them through either instance affects both.
     */
    fun copyFrom(localStatusInfo: LocalStatusInfo) {
        isLocal = localStatusInfo.isLocal

        isSynced = localStatusInfo.isSynced

        isPending = localStatusInfo.isPending

        connectedSystems = localStatusInfo.connectedSystems

        settingsJson = localStatusInfo.settingsJson

        statusJson = localStatusInfo.statusJson
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, indexFlags: Int) {
        dest.writeByte((if (isLocal) 1 else 0).toByte())
        dest.writeByte((if (isSynced) 1 else 0).toByte())
        dest.writeByte((if (isPending) 1 else 0).toByte())
        dest.writeTypedList(connectedSystems)
        // The text from toString is what the Parcel constructor parses back into a JSONObject.
        dest.writeString(settingsJson?.toString())
        dest.writeString(statusJson?.toString())
    }

    companion object CREATOR : Parcelable.Creator<LocalStatusInfo> {
        override fun createFromParcel(parcel: Parcel): LocalStatusInfo {
            return LocalStatusInfo(parcel)
        }

        override fun newArray(index: Int): Array<LocalStatusInfo?> {
            return arrayOfNulls(index)
        }

    }


}
