/*
 * Declares storage for match details found by event id, plus an asynchronous highlight save that
 * reports through optional success and error callbacks.
 */
package app.events3

import com.syvonex.player.core.api.model.events.GetPlayerPersonalHighlightEntity
import app.model.MatchDetails
import io.realm.RealmResults

interface HighlightRepository {

    fun findByEventId(eventId: String): RealmResults<MatchDetails>

    fun saveHighlights(entity: GetPlayerPersonalHighlightEntity, onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?)

    fun close()

}
