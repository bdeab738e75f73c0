/*
 * Lists the operation kinds. Gson maps the JSON value "freezeTime" to VIDEO_FREEZE, while
 * fromString matches only the constant names.
 */
package com.syvonex.annotations.data.api.entity.format

import android.util.Log

import com.google.gson.annotations.SerializedName

enum class OperationType {
    @SerializedName("freezeTime")
    VIDEO_FREEZE;

    companion object {
        private const val TAG = "OperationType"

        fun fromString(str: String?): OperationType? {
            if (str != null) {
                for (value in values()) {
                    // The comparison ignores case, so "video_freeze" matches but "freezeTime" does
                    // not.
                    if (str.equals(value.name, true)) {
                        return value
                    }
                }
            }
            Log.e(TAG, " Undefined OperationType; OperationType = $str")
            return null
        }
    }
}
