/*
 * Builds the request for one page of the user's clubs. The page link, when present, decides the
 * call; without it the limit and offset query is sent. The reply is then mapped into clubs.
 */
package auth.login

import api.UsersApi
import app.api.ApiHelperImpl
import app.error2.ApiRequest
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.ClubStatus
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.mapper.ClubMapper
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * One page of the clubs the user belongs to: the first page by limit and offset, later ones by the
 * server's next-page link.
 */
class MemberClubsRequest private constructor(
    service: UsersApi,
    private val limit: Int,
    private val offset: Int,
    @JvmField val pageLink: String?
) : ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    /**
     * First-page form: pageLink stays null, so buildObservable sends getUserClubs with these
     * values.
     */
    constructor(service: UsersApi, limit: Int, offset: Int) : this(service, limit, offset, null)

    /**
     * Limit and offset are set to 0 and go unused, because a non-null pageLink always takes the
     * link branch.
     */
    constructor(service: UsersApi, pageLink: String) : this(service, 0, 0, pageLink)

    override fun buildObservable(): Observable<MappedResponse<List<Club>>> {
        val page = if (pageLink != null) service.getClubsByUrl(ApiHelperImpl.pathFromLink(pageLink))
        else service.getUserClubs(offset, limit)
        // Every mapped club is given ClubStatus.JOINED, whatever status the reply carries.
        return page.map { ClubMapper.convertFromEntity(it, ClubStatus.JOINED) }
    }
}
