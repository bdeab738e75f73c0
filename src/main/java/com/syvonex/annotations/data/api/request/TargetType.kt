/*
 * Lists the target types, currently only EVENT, and converts them to and from lowercase strings.
 */
package com.syvonex.annotations.data.api.request

import android.util.Log

enum class TargetType {
    EVENT;

    companion object {

        private const val TAG = "VideoType"

        @JvmStatic
        fun fromString(targetType: String?): TargetType? {
            if (targetType != null) {
                for (type in values()) {
                    if (targetType.equals(type.name, true)) {
                        return type
                    }
                }
            }
            Log.e(TAG, "Undefined TargetType; targetType = $targetType")
            return null
        }
    }

    /**
     * Returns "event" for EVENT, which fromString reads back.
     */
    override fun toString(): String {
        return name.lowercase()
    }
}
