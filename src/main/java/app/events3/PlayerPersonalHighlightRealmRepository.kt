/*
 * Looks up MatchDetails by competition in a caller-supplied Realm. It also saves highlight
 * entities after mapping them to model objects through PlayerPersonalHighlightMapper. Saves run in
 * Realm's asynchronous transaction and report through optional callbacks, and closing is guarded
 * so repeated calls do nothing.
 */
package app.events3

import android.util.Log
import com.syvonex.player.core.api.model.events.GetPlayerPersonalHighlightEntity
import com.syvonex.player.core.presentation.model.mapper.PlayerPersonalHighlightMapper
import app.model.MatchDetails
import io.realm.Realm
import io.realm.RealmResults

class PlayerPersonalHighlightRealmRepository(
    private val realm: Realm
) : HighlightRepository {

    override fun findByEventId(eventId: String): RealmResults<MatchDetails> {
        return realm.where(MatchDetails::class.java)
            .equalTo("competition", eventId)
            .findAll()
    }

    override fun saveHighlights(
        entity: GetPlayerPersonalHighlightEntity,
        onSuccess: (() -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        val data = entity.data
        // Null or empty data returns at once, without calling either callback.
        if (data.isNullOrEmpty()) {
            return
        }


        // Each mapped item is inserted, or overwrites the stored item with the same primary key.
        realm.executeTransactionAsync({ it ->
            data.forEach { it2 ->
                it.copyToRealmOrUpdate(PlayerPersonalHighlightMapper.fromEntityToModel(it2))
            }
        }, { onSuccess?.invoke() }, { e -> onError?.invoke(e) })
    }

    override fun close() {
        if (!realm.isClosed) {
            Log.d(
                "Realm",
                "Realm closed in:RealmPPHRepository" + "Class:$this. Thread:${Thread.currentThread().id}"
            )
            realm.close()
        }
    }


}
