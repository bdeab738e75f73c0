/*
 * Holds the editable tag fields sent in an update: type, time and an optional start and end. The
 * secondary constructor sets all four; the empty primary constructor leaves them null. equals and
 * hashCode use those four fields, and timeInMillis derives whole-second milliseconds from time.
 */
package com.syvonex.player.core.api.model.events.tag

import java.util.concurrent.TimeUnit
import com.google.gson.annotations.SerializedName

class UpdateTagData() {

    //region FIELDS
    @SerializedName("type")
    var type: String? = null

    @SerializedName("time")
    var time: Double? = null

    @SerializedName("startTime")
    var startTime: Int? = null

    @SerializedName("endTime")
    var endTime: Int? = null
    //endregion


    //region CONSTRUCTOR
    constructor(
        type: String,
        time: Double,
        startTime: Int?,
        endTime: Int?
    ) : this() {
        // Type and time must be non-null here, while startTime and endTime may be passed as null.
        this.type = type
        this.time = time
        this.startTime = startTime
        this.endTime = endTime
    }

    /**
     * Throws if time is null; it truncates first, so 3.9 seconds gives 3000 ms.
     */
    val timeInMillis get() = TimeUnit.SECONDS.toMillis(time!!.toInt().toLong()).toInt()


    //region EQUALS
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val that = other as UpdateTagData

        if (if (type != null) type != that.type else that.type != null) {
            return false
        }
        if (if (time != null) time != that.time else that.time != null) {
            return false
        }
        if (if (startTime != null) startTime != that.startTime else that.startTime != null) {
            return false
        }
        // The last field decides the result; two nulls count as equal.
        return if (endTime != null) endTime == that.endTime else that.endTime == null
    }

    /**
     * Uses the same fields as equals, folded with multiplier 31 and null as 0, so equal objects
     * share a hash.
     */
    override fun hashCode(): Int {
        var result = if (type != null) type.hashCode() else 0
        result = 31 * result + if (time != null) time.hashCode() else 0
        result = 31 * result + if (startTime != null) startTime.hashCode() else 0
        result = 31 * result + if (endTime != null) endTime.hashCode() else 0
        return result
    }

    //endregion

}
