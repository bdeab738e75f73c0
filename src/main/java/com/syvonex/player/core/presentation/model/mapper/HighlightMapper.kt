/*
 * Copies highlight data between the presentation Highlight, the HighlightModel and the server's
 * EventEntity.HighlightEntity. Every conversion carries the same four values: url, name, id and
 * the active flag. None of them produces a HighlightEntity.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.presentation.model.event.Highlight
import app.model.HighlightModel

object HighlightMapper {

    fun fromEvent(highlight: Highlight): HighlightModel {
        return HighlightModel().also {
            it.active = highlight.isActive
            it.id = highlight.id
            it.name = highlight.name
            it.url = highlight.url
        }
    }

    /**
     * Highlight takes url, name, id and active by position, so the argument order must follow that
     * constructor, as it does in fromServerToEvent.
     */
    fun fromModel(model: HighlightModel): Highlight = Highlight(
        model.url,
        model.name,
        model.id,
        model.active
    )

    fun fromServer(highlightEntity: EventEntity.HighlightEntity): HighlightModel {
        return HighlightModel().also {
            it.active = highlightEntity.isActive
            it.id = highlightEntity.id
            it.name = highlightEntity.name
            it.url = highlightEntity.url
        }
    }

    fun fromServerToEvent(highlightEntity: EventEntity.HighlightEntity): Highlight = Highlight(
        highlightEntity.url,
        highlightEntity.name,
        highlightEntity.id,
        highlightEntity.isActive
    )

}
