package app.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Realm model kept open for subclassing. Each getter returns one field: x home team, y
 * away team, k start time, c competition, M venue, a title, E0 home score, v0 away score, f
 * status, i subtitle.
 */
open class MatchDetails : RealmObject() {
    @PrimaryKey
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * Scores are nullable so that a missing score stays distinct from a score of 0.
     */
    private var homeScore: Int? = null
    private var awayScore: Int? = null
    private var homeTeam: String? = null
    private var awayTeam: String? = null
    private var venue: String? = null
    private var competition: String? = null
    private var startTime: Date? = null
    private var status: String? = null

    open fun setHomeTeam(homeTeam: String?) {
        this.homeTeam = homeTeam
    }

    open fun setStartTime(startTime: Date?) {
        this.startTime = startTime
    }

    open fun setCompetition(competition: String?) {
        this.competition = competition
    }

    open fun setAwayTeam(awayTeam: String?) {
        this.awayTeam = awayTeam
    }

    open fun setVenue(venue: String?) {
        this.venue = venue
    }

    fun x(): String? {
        return homeTeam
    }

    open fun setTitle(title: String?) {
        this.title = title
    }

    fun y(): String? {
        return awayTeam
    }

    fun k(): Date? {
        return startTime
    }

    fun c(): String? {
        return competition
    }

    open fun setHomeScore(homeScore: Int?) {
        this.homeScore = homeScore
    }

    open fun setAwayScore(awayScore: Int?) {
        this.awayScore = awayScore
    }

    open fun setStatus(status: String?) {
        this.status = status
    }

    open fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun M(): String? {
        return venue
    }

    fun a(): String? {
        return title
    }

    fun E0(): Int? {
        return homeScore
    }

    fun v0(): Int? {
        return awayScore
    }

    fun f(): String? {
        return status
    }

    fun i(): String? {
        return subtitle
    }

    /**
     * The assign methods only forward to the open setters, with no checks or conversion.
     */
    fun assignHomeTeam(homeTeam: String?) {
        setHomeTeam(homeTeam)
    }

    fun assignStartTime(startTime: Date?) {
        setStartTime(startTime)
    }

    fun assignCompetition(competition: String?) {
        setCompetition(competition)
    }

    fun assignAwayTeam(awayTeam: String?) {
        setAwayTeam(awayTeam)
    }

    fun assignVenue(venue: String?) {
        setVenue(venue)
    }

    fun assignTitle(title: String?) {
        setTitle(title)
    }

    fun assignHomeScore(homeScore: Int?) {
        setHomeScore(homeScore)
    }

    fun assignAwayScore(awayScore: Int?) {
        setAwayScore(awayScore)
    }

    fun assignStatus(status: String?) {
        setStatus(status)
    }

    fun assignSubtitle(subtitle: String?) {
        setSubtitle(subtitle)
    }

    /**
     * The read methods go through the getters. For example, readHomeScore returns E0,
     * which is homeScore.
     */
    fun readHomeTeam() = x()
    fun readStartTime() = k()
    fun readCompetition() = c()
    fun readAwayTeam() = y()
    fun readVenue() = M()
    fun readTitle() = a()
    fun readHomeScore() = E0()
    fun readAwayScore() = v0()
}
