/*
 * Holds immutable parameters for one annotation load. It can only be created through the nested
 * Builder, which checks that every field has been set. AnnotationsDownloader.load uses the target
 * and video fields to request the list, and reports the result to loadListener.
 */
package app.annotations

import com.syvonex.annotations.data.api.request.TargetType
import com.syvonex.annotations.data.api.request.VideoType
import video.quality.VideoQuality

class AnnotationsRequest private constructor(
    val targetId: String,
    val targetType: TargetType,
    val videoType: VideoType,
    val videoMode: VideoQuality,
    val loadListener: AnnotationsListener
) {

    /**
     * The fields stay null until they are set, and they may be set in any order. Each setter
     * returns the same builder so that calls can be chained, and a later call overwrites an
     * earlier value.
     */
    class Builder {

        private var targetId: String? = null
        private var targetType: TargetType? = null
        private var videoType: VideoType? = null
        private var videoMode: VideoQuality? = null
        private var loadListener: AnnotationsListener? = null

        /**
         * The checks run in the order shown, and the first unset field throws an
         * IllegalStateException. An empty targetId is rejected as well as a null one. For example,
         * a builder with every field set except videoMode fails with "wrong videoMode!".
         */
        fun build(): AnnotationsRequest {
            if (targetId.isNullOrEmpty()) {
                throw IllegalStateException("wrong targetId!")
            } else if (targetType == null) {
                throw IllegalStateException("wrong targetType!")
            } else if (videoType == null) {
                throw IllegalStateException("wrong videoType!")
            } else if (videoMode == null) {
                throw IllegalStateException("wrong videoMode!")
            } else if (loadListener == null) {
                throw IllegalStateException("loadListener can not be null!")
            } else {
                // The checks above guarantee that every field is non-null, so these non-null
                // assertions hold.
                return AnnotationsRequest(
                    targetId!!,
                    targetType!!,
                    videoType!!,
                    videoMode!!,
                    loadListener!!
                )
            }
        }

        fun setTargetId(targetId: String): Builder {
            this.targetId = targetId
            return this
        }

        fun setTargetType(targetType: TargetType): Builder {
            this.targetType = targetType
            return this
        }

        fun setVideoMode(videoMode: VideoQuality): Builder {
            this.videoMode = videoMode
            return this
        }

        fun setVideoType(videoType: VideoType): Builder {
            this.videoType = videoType
            return this
        }

        fun setLoadListener(loadListener: AnnotationsListener): Builder {
            this.loadListener = loadListener
            return this
        }

    }

}
