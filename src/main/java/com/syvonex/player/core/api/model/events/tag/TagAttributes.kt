/*
 * Gson model of a tag's attributes, with a whole-second millisecond view of time and value-based
 * equality. equals and hashCode cover the same eight serialized fields, so tags with equal values
 * match in hash sets and maps; timeInMillis is computed and not serialized.
 */
package com.syvonex.player.core.api.model.events.tag

import java.util.concurrent.TimeUnit
import com.google.gson.annotations.SerializedName

class TagAttributes {

    //region FIELDS

    @SerializedName("permission")
    var permission: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("time")
    var time: Double? = null

    @SerializedName("startTime")
    var startTime: Int? = null

    @SerializedName("endTime")
    var endTime: Int? = null

    @SerializedName("streamName")
    var streamName: String? = null

    /**
     * Read from the JSON key "timestamp", although the Kotlin name is serverTimestamp.
     */
    @SerializedName("timestamp")
    var serverTimestamp: String? = null

    @SerializedName("isSynced")
    var isSynced: Boolean? = null

    /**
     * Requires time to be non-null, or the !! throws; the fraction is dropped before converting,
     * so 12.7 seconds gives 12000 ms.
     */
    val timeInMillis get() = TimeUnit.SECONDS.toMillis(time!!.toInt().toLong()).toInt()

    //endregion


    //region EQUALS
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Requires exactly the same class, so a subclass instance never equals a TagAttributes.
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val that = other as TagAttributes

        // Each check treats two nulls as equal and a null against a value as different.
        if (if (permission != null) permission != that.permission else that.permission != null) {
            return false
        }
        if (if (type != null) type != that.type else that.type != null) {
            return false
        }
        if (if (time != null) time != that.time else that.time != null) {
            return false
        }
        if (if (startTime != null) startTime != that.startTime else that.startTime != null) {
            return false
        }
        if (if (endTime != null) endTime != that.endTime else that.endTime != null) {
            return false
        }
        if (if (streamName != null) streamName != that.streamName else that.streamName != null) {
            return false
        }
        if (
            if (serverTimestamp != null) serverTimestamp != that.serverTimestamp else that.serverTimestamp != null
        ) {
            return false
        }

        return if (isSynced != null) isSynced == that.isSynced else that.isSynced == null
    }

    /**
     * Folds each field's hash into the result with a multiplier of 31, with null counting as 0, so
     * equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = permission?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (streamName?.hashCode() ?: 0)
        result = 31 * result + (serverTimestamp?.hashCode() ?: 0)
        result = 31 * result + if (isSynced != null) isSynced.hashCode() else 0
        return result
    }

    //endregion

}
