/*
 * Reads each club's member counts by requesting a page of that club's users with a size of one. It
 * keeps only the page metadata and ignores the user returned.
 */
package requests

import api.UsersApi
import app.error2.ApiRequest
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo
import com.syvonex.player.core.presentation.model.management.users.UsersMetadata
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Member counts (joined and pending) of each club id in queries, one ClubStatisticInfo per club,
 * in order.
 */
class UserSearchRequest(
    service: UsersApi,
    queries: List<String>
) : ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    /**
     * The ids are copied, so later changes to the caller's list do not change which clubs are
     * requested.
     */
    private val clubIds = ArrayList(queries)

    /**
     * concatMap runs one club request at a time, so results arrive in the same order as the ids.
     * An error from any club ends the whole stream.
     */
    override fun buildObservable(): Observable<ClubStatisticInfo> =
        Observable.from(clubIds).concatMap { clubId ->
            service.getClubUsers(clubId, null, 1, null, null).map { entity ->
                val meta = entity.meta
                // A page without metadata counts as 0 approved and 0 pending.
                ClubStatisticInfo(clubId, UsersMetadata(meta?.approved ?: 0, meta?.pending ?: 0))
            }
        }
}
