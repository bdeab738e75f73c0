/*
 * Builds an Rx request that loads clubs by following a page link, by searching with query,
 * location and status filters, or by looking up a list of ids. It then gathers every emitted
 * GetClubsEntity into one list and maps that list to a MappedResponse of Club items. fetchClubs
 * picks the source, and fetchClubsByIds splits long id lists into requests of at most 100 ids.
 * buildObservable defers the call until subscription, then collects and maps the results. The
 * scheduler pair from BackgroundSchedulers is handed to ApiRequest.
 */
package app.clubs

import android.location.Location
import api.Api
import app.api.ApiHelperImpl
import app.error2.ApiRequest
import app.error2.LoadMode
import com.syvonex.player.core.api.model.clubs.GetClubsEntity
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.ClubStatus
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.mapper.ClubMapper
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import rx.Observable
import schedulers.BackgroundSchedulers

class GetClubsUseCase(
    clubsService: Api, location: Location? = null,
    nearestClubsDistance: Int? = null, requestPurpose: LoadMode,
    private val query: String? = null, private val offset: Int = -1, private val limit: Int = -1,
    private val clubsIdList: List<String>? = null,
    private val clubStatus: String? = null,
    private val userStatus: String? = null,
    private val hasPHEnable: Boolean? = null,
    val url: String? = null
) : ApiRequest<Api>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), clubsService) {
    /**
     * The distance is sent as text, and stays null when no distance was given.
     */
    private val nearestDistance: String? = nearestClubsDistance?.toString()
    /**
     * Coordinates are joined longitude first, for example longitude 30.5 and latitude 50.4 give
     * "30.5,50.4".
     */
    private val location: String? = location?.let { "${it.longitude},${it.latitude}"}
    val purpose: LoadMode = requestPurpose
    /**
     * Milliseconds captured when the use case is constructed, not when it runs.
     */
    val requestTime = Date().time

    /**
     * Paging form: only url is set, so fetchClubs follows the link and every filter stays unset.
     */
    constructor(clubsService: Api, purpose: LoadMode, url: String?) : this(
        clubsService, requestPurpose = purpose, url = url)

    /**
     * Id lookup form: status is fixed to "active,hidden", and offset and limit keep -1.
     */
    constructor(clubsService: Api, clubsIdList: List<String>?, purpose: LoadMode) : this(
        clubsService,
        requestPurpose = purpose,
        clubsIdList = clubsIdList,
        clubStatus = "active,hidden"
    )

    /**
     * Search form: it asks for active clubs with user status "joined,available", and hasPHEnable
     * stays null.
     */
    @Deprecated("Migrating to Kotlin style. It is old styled constructor")
    constructor(
        clubsService: Api, query: String?, location: Location?,
        nearestClubsDistance: Int, offset: Int, limit: Int, requestPurpose: LoadMode
    ) : this(
        clubsService,
        location,
        nearestClubsDistance,
        requestPurpose,
        query,
        offset,
        limit,
        clubStatus = "active",
        userStatus = "joined,available"
    )

    /**
     * The url takes precedence over ids, and ids over search. An empty, non-null id list still
     * goes to fetchClubsByIds, not to the search call.
     */
    private fun fetchClubs(): Observable<GetClubsEntity> {
        return if (url != null) {
            service.getNextClubsPage(ApiHelperImpl.pathFromLink(url))
        } else if (clubsIdList == null) {
            service.getClubs(query, location, nearestDistance, offset, limit, userStatus, clubStatus, hasPHEnable)
        } else {
            fetchClubsByIds(clubsIdList)
        }
    }

    private fun newClubList(): MutableList<GetClubsEntity> = LinkedList()

    private fun addEntity(list: MutableList<GetClubsEntity>, entity: GetClubsEntity) {
        list.add(entity)
    }

    private fun mapToResponse(list: List<GetClubsEntity>): MappedResponse<List<Club>> {
        // Every club is mapped with ClubStatus.OTHER, whatever source produced it.
        return ClubMapper.convertFromEntity(list, ClubStatus.OTHER)
    }

    /**
     * Joins ids with commas and no trailing separator, for example ["a","b","c"] gives "a,b,c".
     */
    private fun joinClubIds(clubsId: List<String>) = StringBuilder().apply {
        val size = clubsId.size
        for (i in 0 until size) {
            append(clubsId[i])
            if (i < size - 1) {
                append(",")
            }
        }
    }.toString()

    /**
     * With 250 ids the loop makes chunks [0,100), [100,200) and [200,250), so three requests carry
     * 100, 100 and 50 ids. Each request gets its chunk's size as the count argument.
     */
    private fun fetchClubsByIds(clubsIdList: List<String>): Observable<GetClubsEntity> {
        return when {
            // Large id lists are requested in chunks of 100 and concatenated
            clubsIdList.size > 100 -> {
                val observables = ArrayList<Observable<GetClubsEntity>>()

                var i = 0
                while (i < clubsIdList.size) {
                    val nextIndex = minOf(i + 100, clubsIdList.size)
                    val sublist = clubsIdList.subList(i, nextIndex)
                    observables.add(service.getClubsByIds(joinClubIds(sublist), sublist.size, clubStatus, hasPHEnable))
                    i = nextIndex
                }

                // concat subscribes to the chunk requests one after another and keeps their order.
                // An error in any chunk ends the stream, so collect yields no partial list.
                Observable.concat(observables)
            }
            clubsIdList.isNotEmpty() -> {
                service.getClubsByIds(joinClubIds(clubsIdList), clubsIdList.size, clubStatus, hasPHEnable)
            }
            else -> {
                // An empty id list makes no network call and emits one entity with empty data, so
                // the caller still receives a response.
                val clubsEntity = GetClubsEntity()
                clubsEntity.data = mutableListOf()
                return Observable.just(clubsEntity)
            }
        }
    }

    override fun buildObservable(): Observable<MappedResponse<List<Club>>> {
        // defer creates the service call at subscription time. collect then waits for completion
        // and puts every entity, one per chunk or page, into a single list before mapping once.
        return Observable.defer { fetchClubs() }
            .collect({ newClubList() }, { list, entity -> addEntity(list, entity) })
            .map { list ->
                mapToResponse(list)
            }
    }


    companion object {}
}
