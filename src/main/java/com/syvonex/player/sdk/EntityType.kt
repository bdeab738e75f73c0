/*
 * Lists the content kinds an analytics event can describe, each paired with the label reported as
 * its analyticValue.
 */
package com.syvonex.player.sdk

import androidx.annotation.Keep

@Keep
enum class EntityType constructor(val analyticValue: String) {
    EventHD("Event HD"),
    EventPano("Event Pano"),
    Clip("Clip"),
    PlayerHighlight("Player highlight"),
    GameHighlight("Game highlight"),
    TagBasedHighlight("Tag based highlight"),
    ClipBasedHighlight("Clip based highlight");
}
