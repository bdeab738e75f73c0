package analytics

/**
 * Whether an event is played live or on demand; toString gives the reported value.
 */
enum class PlaybackType(private val value: String) {
    LIVE("Live"),
    VOD("VOD");

    override fun toString() = value
}
