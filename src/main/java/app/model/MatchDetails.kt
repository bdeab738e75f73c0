/*
 * Realm record of one match: the two teams, their scores, venue, competition, start time, status,
 * title and subtitle. Title is the primary key, so title values must be unique within one Realm.
 * Every field is nullable and starts null, including the scores, so a match with no score can be
 * told apart from one scored 0. The assign methods forward to the open setters, and the read
 * methods forward to the getters, so overriding a setter or getter in a subclass also changes
 * these forwarders.
 */
package app.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Realm model kept open for subclassing. Each getter returns one field: getHomeTeam home team,
 * getAwayTeam away team, getStartTime start time, getCompetition competition, getVenue venue,
 * getTitle title, getHomeScore home score, getAwayScore away score, getStatus status,
 * getSubtitle subtitle.
 */
open class MatchDetails : RealmObject() {
    /**
     * As the primary key, a second object with an equal title counts as a duplicate key to Realm.
     */
    @PrimaryKey
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * The scores are boxed Ints so a missing score stays null instead of becoming 0.
     */
    private var homeScore: Int? = null
    private var awayScore: Int? = null
    private var homeTeam: String? = null
    private var awayTeam: String? = null
    private var venue: String? = null
    private var competition: String? = null
    /**
     * java.util.Date, which Realm stores as a date field; it stays null when no start time is set.
     */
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

    fun getHomeTeam(): String? {
        return homeTeam
    }

    open fun setTitle(title: String?) {
        this.title = title
    }

    fun getAwayTeam(): String? {
        return awayTeam
    }

    fun getStartTime(): Date? {
        return startTime
    }

    fun getCompetition(): String? {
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

    fun getVenue(): String? {
        return venue
    }

    fun getTitle(): String? {
        return title
    }

    fun getHomeScore(): Int? {
        return homeScore
    }

    fun getAwayScore(): Int? {
        return awayScore
    }

    fun getStatus(): String? {
        return status
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    /**
     * Each assign method calls the matching open setter, so a setter overridden in a subclass also
     * applies here.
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
     * The read methods go through the getters. For example, readHomeScore returns getHomeScore,
     * which is homeScore.
     */
    fun readHomeTeam() = getHomeTeam()
    fun readStartTime() = getStartTime()
    fun readCompetition() = getCompetition()
    fun readAwayTeam() = getAwayTeam()
    fun readVenue() = getVenue()
    fun readTitle() = getTitle()
    fun readHomeScore() = getHomeScore()
    fun readAwayScore() = getAwayScore()
}
