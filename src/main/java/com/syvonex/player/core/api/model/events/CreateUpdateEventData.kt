/*
 * Request model for creating or updating an event. It can be built empty, from explicit values, or
 * copied from an EventData. Most fields can only be set from inside the class; system and gameInfo
 * can be reassigned from outside. GameInfo gathers the game-specific values: sport, event type,
 * team ids, scores, camera type and flags. Its factories build either a null-aware instance or one
 * that carries only a camera type. GameInfo equality compares all nine of its values.
 */
package com.syvonex.player.core.api.model.events

import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.Payment
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.presentation.model.SportType

import java.util.Date

class CreateUpdateEventData {
    /**
     * Private setters mean these values come only from a constructor; system and gameInfo below
     * have no such restriction.
     */
    var name: String? = null
        private set
    var payment: Payment? = null
        private set
    var permission: Permission? = null
        private set
    var endDateTime: Date? = null
        private set
    var startDateTime: Date? = null
        private set
    var system: ConnectedSystemData? = null
    var clubId: String? = null
        private set
    var gameInfo: GameInfo? = null

    constructor()

    constructor(
            name: String,
            payment: Payment,
            permission: Permission,
            endDateTime: Date,
            startDateTime: Date,
            system: ConnectedSystemData,
            gameInfo: GameInfo,
            clubId: String
    ) {
        this.name = name
        this.payment = payment
        this.permission = permission
        this.endDateTime = endDateTime
        this.startDateTime = startDateTime
        this.system = system
        this.gameInfo = gameInfo
        this.clubId = clubId
    }

    /**
     * Always builds a GameInfo, even when all of its inputs are null, unlike buildIfNotNull. A
     * missing team turns into a null team id through ?. rather than failing.
     */
    constructor(data: EventData) {
        name = data.name
        payment = data.payment
        permission = data.permission
        endDateTime = data.endTime
        startDateTime = data.startTime
        system = data.system
        clubId = data.clubId
        gameInfo = GameInfo(
                data.isAutoProduction,
                data.sportType,
                data.eventType,
                data.firstTeam?.id,
                data.secondTeam?.id,
                data.firstTeamScore,
                data.secondTeamScore,
                data.cameraType,
                data.isShouldUpdateScore)
    }

    /**
     * name holds the sport type and type holds the event type, matching the order of the arguments
     * built from EventData.
     */
    class GameInfo(
            val autoProduction: Boolean?,
            val name: SportType?,
            val type: EventType?,
            val team1Id: String?,
            val team2Id: String?,
            val score1: Int?,
            val score2: Int?,
            val cameraAutoProduction: String?,
            val sendScore: Boolean?
    ) {
        companion object {
            fun buildIfNotNull(
                    autoProduction: Boolean?,
                    name: SportType?,
                    type: EventType?,
                    team1: String?,
                    team2: String?,
                    firstTeamScore: Int?,
                    secondTeamScore: Int?,
                    cameraType: String?,
                    sendScore: Boolean?
            ): GameInfo? {
                // Returns null only when all nine arguments are null. Otherwise a GameInfo is
                // built, with any null argument kept as null.
                return if (listOf(autoProduction, name, type, team1, team2,
                                firstTeamScore, secondTeamScore, cameraType, sendScore).all { it == null })
                    null
                else
                    GameInfo(autoProduction, name, type, team1, team2,
                            firstTeamScore, secondTeamScore, cameraType, sendScore)
            }

            /**
             * sendScore is set to false rather than null. Because equals compares sendScore, such
             * an instance is not equal to one built with a null sendScore.
             */
            fun withCameraTypeOnly(cameraType: String): GameInfo {
                return GameInfo(null, null, null, null, null, null, null, cameraType, false)

            }
        }

        /**
         * Compares all nine properties with null-safe ==, so two instances are equal only if every
         * value, including null ones, matches.
         */
        override fun equals(obj: Any?): Boolean {
            if (obj == null || GameInfo::class.java != obj.javaClass) {
                return false
            }

            val model = obj as GameInfo?

            if (this.name != model!!.name) return false
            if (this.type != model.type) return false
            if (this.cameraAutoProduction != model.cameraAutoProduction) return false
            if (this.team1Id != model.team1Id) return false
            if (this.team2Id != model.team2Id) return false
            if (this.autoProduction != model.autoProduction) return false
            if (this.score1 != model.score1) return false
            if (this.score2 != model.score2) return false
            return this.sendScore == model.sendScore

        }
    }
}
