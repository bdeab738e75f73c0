/*
 * Holds one match period's start time, end time and title, all nullable. It is deleted through
 * MatchResult.releaseAll.
 */
package data.realm

import io.realm.RealmObject

open class Period : RealmObject() {
    var startTime: Int? = null
    var endTime: Int? = null
    var title: String? = null

    fun assignStartTime(startTime: Int?) { this.startTime = startTime }
    fun assignEndTime(endTime: Int?) { this.endTime = endTime }
    fun assignTitle(title: String?) { this.title = title }

    fun readStartTime() = startTime
    fun readEndTime() = endTime
    fun readTitle() = title
}
