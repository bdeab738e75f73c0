package com.syvonex.annotations.data.api.entity.format

import android.util.Log

import y8.c_2

enum class ShapeType {

    @c_2("oval")
    OVAL,

    @c_2("cross")
    CROSS,

    @c_2("arrow")
    ARROW;

    companion object {
        private const val TAG = "ShapeType"

        /**
         * Matches the constant name ignoring case, so "oval" gives OVAL. Null or no match logs and
         * returns null.
         */
        fun fromString(str: String?): ShapeType? {
            if (str != null) {
                for (value in values()) {
                    if (str.equals(value.name, true)) {
                        return value
                    }
                }
            }
            Log.e(TAG, " Undefined ShapeType; ShapeType = $str")
            return null
        }
    }
}
