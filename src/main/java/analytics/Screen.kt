package analytics

/**
 * The screen a clip analytics event comes from; screenName is the value sent as "Screen".
 */
enum class Screen(val screenName: String) {
    MY_CLIPS("MyClips"),
    EDIT_CLIP("EditClip");
}
