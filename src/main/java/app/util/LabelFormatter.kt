package app.util

import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper

/**
 * Builds the clipType query value of a clips request from the labels shown.
 */
object LabelFormatter {
    /**
     * The server types of the remote labels, comma-joined; null when no label is remote.
     */
    fun toTypeParam(labels: List<EventLabel>): String? =
        labels.filter(EventLabel::isRemote).mapNotNull(PersonalClipMapper::serverValue)
            .joinToString(",").ifEmpty { null }
}
