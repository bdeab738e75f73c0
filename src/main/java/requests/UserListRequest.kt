package requests

import api.UsersApi
import app.api.ApiHelperImpl
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.users.UsersEntity
import com.syvonex.player.core.presentation.model.PaginationLinks
import com.syvonex.player.core.presentation.model.management.users.UsersManagementContainer
import com.syvonex.player.core.presentation.model.management.users.UsersMetadata
import com.syvonex.player.core.presentation.model.mapper.UserMapper
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * One page of a club's users: the first page by size, name filter and order, later ones by the
 * server's next-page link.
 */
class UserListRequest private constructor(
    service: UsersApi,
    private val pageUrl: String?,
    private val pageSize: Int,
    private val clubId: String,
    private val query: String?,
    private val orderBy: String?
) : ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    /**
     * pageId names no page of its own: the first page is always asked for, later ones by link.
     */
    constructor(service: UsersApi, pageSize: Int, pageId: String?, clubId: String, query: String?, orderBy: String?) :
            this(service, null, pageSize, clubId, query, orderBy)

    constructor(service: UsersApi, clubId: String, pageUrl: String) : this(service, pageUrl, 0, clubId, null, null)

    override fun buildObservable(): Observable<UsersManagementContainer> {
        val page = if (pageUrl != null) service.getUsersByUrl(ApiHelperImpl.pathFromLink(pageUrl))
        else service.getClubUsers(clubId, null, pageSize, query, orderBy)
        return page.map { toContainer(it) }
    }

    private fun toContainer(entity: UsersEntity): UsersManagementContainer {
        val users = entity.data.orEmpty().mapNotNull { UserMapper.fromServerApi(it, clubId) }
        val meta = entity.meta
        val pagination = entity.links?.pagination
        return UsersManagementContainer(
            users,
            UsersMetadata(meta?.approved ?: 0, meta?.pending ?: 0),
            PaginationLinks(pagination?.next, pagination?.prev)
        )
    }
}
