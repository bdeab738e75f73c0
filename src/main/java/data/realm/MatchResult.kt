/*
 * Holds up to four periods of a match, each nullable, as Realm objects owned by a ClipRecord
 * scoreboard.
 */
package data.realm

import io.realm.RealmObject

open class MatchResult : RealmObject() {
    var firstHalf: Period? = null
    var secondHalf: Period? = null
    var overtime: Period? = null
    var penalties: Period? = null

    fun assignFirstHalf(period: Period?) { firstHalf = period }
    fun assignSecondHalf(period: Period?) { secondHalf = period }
    fun assignOvertime(period: Period?) { overtime = period }
    fun assignPenalties(period: Period?) { penalties = period }

    fun readFirstHalf() = firstHalf
    fun readSecondHalf() = secondHalf
    fun readOvertime() = overtime
    fun readPenalties() = penalties

    /**
     * Must be called on a managed object inside a write transaction. It deletes each non-null
     * period and then itself. The periods come first because this object's fields cannot be read
     * after it is deleted.
     */
    open fun releaseAll() {
        firstHalf?.apply {
            deleteFromRealm()
        }
        secondHalf?.apply {
            deleteFromRealm()
        }
        overtime?.apply {
            deleteFromRealm()
        }
        penalties?.apply {
            deleteFromRealm()
        }
        deleteFromRealm()
    }
}
