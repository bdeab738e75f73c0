package analytics

/**
 * Kind of deep link the app was opened through; typeName is the link's action.
 */
enum class DeepLink(private val type: String) {
    SHARING("sharing"),
    CLIP_SHARING("clipSharing"),
    JOIN_TO_CLUB("join-to-club");

    fun typeName(): String = type
}
