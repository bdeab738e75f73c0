/*
 * Stores team data as ClipRecord objects in a Realm supplied by the caller. TeamMapper turns each
 * entity into a record, which then writes itself through upsertInto. Bulk fetches and the cleanup
 * in clearTeams run in asynchronous transactions with optional callbacks, while saveTeam writes
 * synchronously on the calling thread. Query methods return live RealmResults, so they depend on
 * the Realm staying open until close is called.
 */
package app.events3

import android.os.Looper
import android.util.Log
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.api.model.events.team.TeamEntity
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import data.realm.ClipRecord
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class TeamRealmRepository @JvmOverloads constructor(
    private val realm: Realm,
    private val tag: String
) : TeamRepository {

    override fun findTeamsByIds(list: Set<String>): RealmResults<ClipRecord> {
        return realm.where(ClipRecord::class.java)
            .`in`("id", list.toTypedArray())
                .findAll()
    }

    override fun fetchTeams(
        entity: GetTeamsEntity,
        onSuccess: (() -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        val data = entity.data
        if (data.isNullOrEmpty()) {
            // Unlike an empty highlight save, null or empty team data still fires onSuccess, even
            // though nothing is written.
            onSuccess?.invoke()

            return
        }


        // The mapped records are written on Realm's background thread, and the callbacks report
        // back after the transaction commits or fails.
        realm.executeTransactionAsync({ it ->
            data.forEach { it2 ->
                TeamMapper.fromEntityToModel(it2).upsertInto(it)
            }
        }, { onSuccess?.invoke() }, { e -> onError?.invoke(e) })
    }

    override fun saveTeam(entity: TeamEntity) {
        realm.executeTransaction {
            TeamMapper.fromEntityToModel(entity).upsertInto(it)
        }
    }

    override fun close() {
        if (!realm.isClosed) {
            Log.d(
                    "Realm",
                    "Realm closed in:$tag" + "Class:$this. Thread:${Thread.currentThread().id}"
            )
            realm.close()
        }
    }

    /**
     * Returns all records, newest first by timestamp.
     */
    override fun findAllTeams(): RealmResults<ClipRecord> {
        return realm.where(ClipRecord::class.java)
            .sort("timestamp", Sort.DESCENDING)
            .findAll()
    }


  /**
   * Selects teams by comparing timestamp with TeamRepository.currentTime() minus 8.64E8, worked out as
   * a float. releaseScores runs on each match, and the mapped list is discarded. Only an error
   * callback is passed in.
   */
  override fun clearTeams(onError: ((Throwable) -> Unit)?) {
        realm.executeTransactionAsync({
            // The check keeps Looper.prepare from running twice on the same background thread,
            // which Looper does not allow.
            if (Looper.myLooper() == null) Looper.prepare()
            it.where(ClipRecord::class.java)
                .lessThan("timestamp",
                    TeamRepository.currentTime().toFloat() - 8.64E8f)
                .findAll()
                .map { value -> value.releaseScores() }
        }, Realm.Transaction.OnError { e -> onError?.invoke(e) })


    }


}
