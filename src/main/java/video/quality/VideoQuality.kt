/*
 * Video quality options whose toString() returns their lowercase string value.
 */
package video.quality

enum class VideoQuality(private val value: String) {
    HD("hd"), PANO("pano");

    @Override
    override fun toString(): String {
        return value
    }

    companion object
}
