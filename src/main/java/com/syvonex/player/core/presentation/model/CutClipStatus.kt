package com.syvonex.player.core.presentation.model

import android.util.Log

/**
 * Describes cut clip status.
 * @property value internal string presentation of cut clip status.
 */
enum class CutClipStatus constructor(val value: String) {
    /**
     * Cut clip creation failed.
     */
    FAILED("failed"),

    /**
     * Cut clip is in process of creation.
     */
    CREATING("creating"),

    /**
     * Cut clip was created successfully.
     */
    CREATED("created"),

    /**
     * Status of cut clip was not defined or wrong.
     */
    UNDEFINED("undefined");

    /**
     * Gets internal string presentation of cut clip status.
     *
     * @return internal string presentation of cut clip status.
     */
    override fun toString(): String {
        // Returns the string value, so templates and concatenation produce "failed", not "FAILED".
        return value
    }

    companion object {
        private const val TAG = "AlleTorStatus"

        /**
         * Gets object of [CutClipStatus] from string value.
         *
         * @param status string of cut clip status.
         * @return object of [CutClipStatus].
         */
        fun fromString(status: String?): CutClipStatus {
            // Matching ignores case, so "Created" maps to CREATED.
            for (iState in CutClipStatus.values()) {
                if (status != null && status.equals(iState.value, ignoreCase = true)) {
                    return iState
                }
            }
            // Null and unmatched strings both end here. They are logged and give UNDEFINED, never
            // an exception.
            Log.e(TAG, " Undefined AlleTorStatus; status = $status")
            return UNDEFINED
        }
    }
}
