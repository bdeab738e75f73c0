/*
 * Immutable request values for a highlight built from a list of clip ids.
 */
package com.syvonex.player.core.api.model.events

data class HighlightFromClips(val name: String?,val useMusic: Boolean, val clipIds :List<String>, val clipType: String ,val clipSource : String)
