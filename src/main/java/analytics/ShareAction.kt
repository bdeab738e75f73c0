package analytics

/**
 * Where a clip is shared to, as reported with share-click events.
 */
enum class ShareAction {
    FACEBOOK,
    LINK,
    WHATSAPP
}
