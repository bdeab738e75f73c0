/*
 * Carries the settings for building one highlight from a target; every value is private and is set
 * only through the constructor.
 */
package com.syvonex.player.core.api.model.events

class HighlightData(
    private val name: String,
    private val useMusic: Boolean,
    private val useTheme: Boolean,
    private val targetId: String,
    private val clipSource: String,
    private val clipType: String
) {

    companion object {
        const val TYPE_CLIP = "highlight"
        const val SOURCE_CLOUD = "cloud"
    }
}
