package analytics

/**
 * Where a team logo came from, sent as the "ImageSource" property.
 */
enum class ImageSource(private val value: String) {
    IMAGE_SOURCE_RANDOM("Random"),
    IMAGE_SOURCE_CAMERA_ROLL("Camera Roll"),
    IMAGE_SOURCE_LOGO_GENERATOR("Logo Generator");

    override fun toString(): String {
        return value
    }
}
