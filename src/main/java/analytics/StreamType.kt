/*
 * Analytics stream labels; parse matches text to a label without regard to case.
 */
package analytics

import android.util.Log

enum class StreamType(val value: String) {
    HD("HD"),
    PANO("Pano"),
    HIGHLIGHT("Highlights"),
    ALL("All");

    override fun toString() = value

    companion object {
        /**
         * E.g. "pano" gives PANO, but "Highlight" gives null because the label is "Highlights".
         * Null input logs and returns null.
         */
        fun parse(streamType: String?): StreamType? {
            streamType?.let { s->
                values().forEach { type ->
                    if(s.equals(type.value, true)) return type
                }
            }

            Log.e("StreamType", " Undefined StreamType; streamType = $streamType")
            return null
        }
    }
}
