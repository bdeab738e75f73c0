/*
 * Turns a player highlight from the server into either the stored MatchDetails or the player's
 * PlayerPersonalHighlight, and rebuilds the latter from MatchDetails. fromEntityToModel writes
 * each value into a MatchDetails slot, and fromModelToPersonalHighlight reads the same slots back.
 * Both must therefore keep the same pairing: id with title, color with home team, player number
 * with home score, points with away score, highlight URL with venue, thumbnail with away team,
 * event id with competition and creation time with start time. A null attributes, team or urls
 * leaves the matching fields null rather than failing.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.PlayerPersonalHighlightEntity
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import app.model.MatchDetails

object PlayerPersonalHighlightMapper {

    /**
     * A null number gives "Player Highlight", and 7 gives "Player #7 Highlight".
     */
    private fun generateName(playerNumber: Int?): String {
        playerNumber?.let {
            return "Player #$playerNumber Highlight"
        } ?: return "Player Highlight"
    }

    fun fromEntityToModel(highlightEntity: PlayerPersonalHighlightEntity): MatchDetails {
        val attributes = highlightEntity.attributes
        val urls = attributes?.urls
        val team = attributes?.team
        return MatchDetails().also {
            it.assignTitle(highlightEntity.id)
            // The entity type and status are stored here, but fromModelToPersonalHighlight reads
            // neither of them back.
            it.assignSubtitle(highlightEntity.type)
            it.assignHomeTeam(team?.color)
            it.assignHomeScore(team?.player)
            it.assignAwayScore(team?.points)
            it.assignVenue(urls?.highlight)
            it.assignAwayTeam(urls?.thumbnail)
            it.assignCompetition(attributes?.eventId)
            it.assignStartTime(attributes?.createdAt)
            it.assignStatus(attributes?.status)
        }
    }

    fun fromEntityToPersonalHighlight(highlightEntity: PlayerPersonalHighlightEntity): PlayerPersonalHighlight {
        val attributes = highlightEntity.attributes
        val urls = attributes?.urls
        val team = attributes?.team
        return PlayerPersonalHighlight().also {
            it.id = highlightEntity.id
            it.color = team?.color
            it.playerNumber = team?.player
            it.playerResult = team?.points
            it.hdUrl = urls?.highlight
            it.thumbnailPath = urls?.thumbnail
            it.uniqueId = attributes?.eventId
            it.createdAt = attributes?.createdAt
            // The name is never stored; it is rebuilt from the player number on each conversion,
            // as fromModelToPersonalHighlight also does.
            it.name = generateName(team?.player)
            it.eventLabel = EventLabel.PLAYER_PERSONAL_HIGHLIGHTS
        }
    }

    fun fromModelToPersonalHighlight(highlightModel: MatchDetails): PlayerPersonalHighlight {
        return PlayerPersonalHighlight().also {
            it.id = highlightModel.readTitle()
            it.color = highlightModel.readHomeTeam()
            it.playerNumber = highlightModel.readHomeScore()
            it.playerResult = highlightModel.readAwayScore()
            it.hdUrl = highlightModel.readVenue()
            it.thumbnailPath = highlightModel.readAwayTeam()
            it.uniqueId = highlightModel.readCompetition()
            it.createdAt = highlightModel.readStartTime()
            it.name = generateName(highlightModel.readHomeScore())
            it.eventLabel = EventLabel.PLAYER_PERSONAL_HIGHLIGHTS
        }
    }
}
