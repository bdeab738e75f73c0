package app.clip.event

/**
 * Event carrying the id of an updated clip.
 */
data class ClipUpdatedEvent(val clipId: String)
