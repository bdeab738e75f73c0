/*
 * Stores a clip record in Realm, keyed by id, with an optional owned scoreboard tree whose removal
 * it manages.
 */
package data.realm

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.events3.TeamRepository

open class ClipRecord : RealmObject() {

    @PrimaryKey
    var id: String? = null

    var name: String? = null
    var scoreBoard : MatchResult? = null
    var thumbnailUrl: String? = null
    var timestamp: Long? = null

    init {
        // Every new instance starts with a timestamp from TeamRepository.currentTime().
        timestamp = TeamRepository.currentTime()
    }

    /**
     * Must run inside a Realm write transaction. The stored copy's scoreboard is deleted first, so
     * its old MatchResult and Period objects do not remain unreferenced once this record is copied
     * over it.
     */
    open fun upsertInto(realm: Realm) {
        // delete the scoreboard of the stored copy of this record
        realm.where(ClipRecord::class.java)
            .equalTo("id", id)
            .findFirst()
            ?.scoreBoard
            ?.releaseAll()

        // insert latest status
        realm.copyToRealmOrUpdate(this)
    }

    fun assignClipId(clipId: String) { id = clipId }
    fun assignName(name: String?) { this.name = name }
    fun assignThumbnailUrl(thumbnailUrl: String?) { this.thumbnailUrl = thumbnailUrl }
    fun assignScoreBoard(scoreBoard: MatchResult?) { this.scoreBoard = scoreBoard }

    fun readClipId() = id
    fun readName() = name
    fun readThumbnailUrl() = thumbnailUrl
    fun readScoreBoard() = scoreBoard

    /**
     * The scoreboard is read before deleteFromRealm, because a deleted object can no longer be
     * read.
     */
    open fun releaseScores() {
        // release embedded MatchResult before deleting ClipRecord
        this.scoreBoard?.releaseAll()
        this.deleteFromRealm()
    }

}
