/*
 * Lists the shape kinds, which Gson maps from lowercase JSON values and fromString maps from
 * parcel strings.
 */
package com.syvonex.annotations.data.api.entity.format

import android.util.Log

import com.google.gson.annotations.SerializedName

enum class ShapeType {

    @SerializedName("oval")
    OVAL,

    @SerializedName("cross")
    CROSS,

    @SerializedName("arrow")
    ARROW;

    companion object {
        private const val TAG = "ShapeType"

        fun fromString(str: String?): ShapeType? {
            if (str != null) {
                for (value in values()) {
                    if (str.equals(value.name, true)) {
                        return value
                    }
                }
            }
            // This is reached for null or for any string that matches no constant, and the caller
            // gets null. For example, "Oval" returns OVAL but "circle" ends up here.
            Log.e(TAG, " Undefined ShapeType; ShapeType = $str")
            return null
        }
    }
}
