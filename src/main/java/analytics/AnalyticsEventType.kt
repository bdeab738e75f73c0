package analytics

/**
 * Kind of clip content reported to analytics; typeName is the reported value.
 */
enum class AnalyticsEventType(val typeName: String) {
    CLIP("Clip"),
    HIGHLIGHT_FROM_TAGS("HighlightFromTags"),
    HIGHLIGHT_FROM_CLIPS("HighlightFromClips");
}
