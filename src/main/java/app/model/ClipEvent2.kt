/*
 * Realm record pairing a clip id with an event id, both null by default. The secondary constructor
 * routes its values through the open setters, and the read methods go through the getters.
 */
package app.model

import io.realm.RealmObject

open class ClipEvent2 : RealmObject {
    private var clipId: String? = null
    private var eventId: String? = null

    open fun setClipId(clipId: String?) {
        this.clipId = clipId
    }

    open fun setEventId(eventId: String?) {
        this.eventId = eventId
    }

    fun getClipId(): String? {
        return clipId
    }

    fun getEventId(): String? {
        return eventId
    }

    constructor() : this(null, null)
    constructor(clipId: String?, eventId: String?) {
        setClipId(clipId)
        setEventId(eventId)
    }

    fun readClipId(): String? { return getClipId() }
    fun readEventId(): String? { return getEventId() }
}
