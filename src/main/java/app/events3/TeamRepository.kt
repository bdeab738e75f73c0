/*
 * Declares the storage contract for teams: saving one, clearing or fetching them with optional
 * callbacks, and querying stored ClipRecord results, which may be null. The Clock companion reads
 * the wall clock in milliseconds.
 */
package app.events3

import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.api.model.events.team.TeamEntity
import data.realm.ClipRecord
import io.realm.RealmResults

interface TeamRepository {

    companion object Clock {
        /**
         * The current time in milliseconds, read anew on every call.
         */
        fun currentTime() = System.currentTimeMillis()
    }

    fun saveTeam(entity: TeamEntity)
    fun clearTeams(onError: ((Throwable) -> Unit)?)
    fun fetchTeams(entity: GetTeamsEntity, onSuccess: (() -> Unit)?, onError: ((Throwable) -> Unit)?)
    fun findAllTeams(): RealmResults<ClipRecord>?
    fun findTeamsByIds(list: Set<String>) : RealmResults<ClipRecord>?
    fun close()
}
