/*
 * Reads enums stored as ordinals, turning -1 into UNDEFINED with an error log instead of null; any
 * other number indexes values().
 */
package com.syvonex.player.core.presentation.model

import android.os.Parcel
import android.util.Log

const val TAG = "ParcelizeExtension"

fun Parcel.readEventType(): EventType {
    val tmp = readInt()
    return if (tmp == -1) {
        Log.e(TAG, "Can't parcelize EventType; tmp = $tmp")
        return EventType.UNDEFINED
    } else EventType.values()[tmp]
}

fun Parcel.readSportType(): SportType {
    val tmp: Int = this.readInt()
    return if (tmp == -1) {
        Log.e(TAG, "Can't parcelize SportType; tmp = $tmp")
        return SportType.UNDEFINED
    } else SportType.values()[tmp]
}
