/*
 * Realm record of a clip's title, subtitle and timestamp, using title as its primary key, so one
 * Realm cannot hold two records with the same title. The assign and read methods only forward to
 * the open setters and getters. Timestamp defaults to 0, and the strings default to null.
 */
package app.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ClipRecord : RealmObject() {
    @PrimaryKey
    private var title: String? = null
    private var subtitle: String? = null
    private var timestamp: Long = 0

    open fun setTitle(title: String?) {
        this.title = title
    }

    open fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    open fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun getTitle(): String? {
        return title
    }

    fun getTimestamp(): Long {
        return timestamp
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    fun assignTitle(title: String?) { setTitle(title) }
    fun assignTimestamp(timestamp: Long) { setTimestamp(timestamp) }
    fun assignSubtitle(subtitle: String?) { setSubtitle(subtitle) }

    fun readTitle() = getTitle()
    fun readTimestamp() = getTimestamp()
    fun readSubtitle() = getSubtitle()
}
