/*
 * Fetches count clips as a sequence of requests of at most countPerPage each, then folds them into
 * one accumulator ClipsEntity. The result is mapped into a single MappedResponse and written to
 * the repository in one pass. Requests run one after another in offset order, and mergePage
 * mutates the shared accumulator by appending each page's data and taking over its links. No
 * partial result reaches the database: a failed request fails the whole load before
 * updateInDatabase runs.
 */
package app.clip.usecase

import android.util.Log
import api.CutClipsApi
import app.error2.ApiRequest
import app.events3.PersonalClipRepository
import inject.Provider2
import app.model.ClipModel
import app.util.LabelFormatter
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PaginationLinks
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

/**
 * Loads clips using pagination approach and saves the result into DB.
 *
 * @param clipsProvider - [Provider2] for [PersonalClipRepository].
 * @param count - how many clips will be requested from the server.
 * @param countPerPage - how many clips will be requested from the server per request.
 * @param labels - event label for filtering
 */
class ClipsPagesLoader(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val clipsProvider: Provider2<PersonalClipRepository>,
    private val count: Int,
    private val countPerPage: Int,
    private val labels: List<EventLabel>,
    private val statuses: List<String>
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * collect emits only once the last request completes; if count is zero or less, no requests
     * exist and the empty accumulator is emitted.
     */
    override fun buildObservable(): Observable<MappedResponse<List<ClipModel>>> =
        requestClips()
            .collect(
                Companion::newEmptyClipsEntity,
                Companion::mergePage
            )
            .map(::mapToResponse)
            .doOnNext(::updateInDatabase)

    /**
     * Example: count 25 with countPerPage 10 builds the requests (limit 10, offset 0), (10, 10)
     * and (5, 20), while clipsLeft runs 25, 15, 5, then -5.
     */
    private fun requestClips(): Observable<ClipsEntity> {
        val clipsRequests = ArrayList<Observable<ClipsEntity>>()
        var clipsLeft = count
        while (clipsLeft > 0) {
            val params = HashMap<String, String>()
            params["clipSource"] = "cloud"
            params["limit"] = minOf(clipsLeft, countPerPage).toString()
            params["offset"] = (count - clipsLeft).toString()

            LabelFormatter.toTypeParam(labels)?.let { params["clipType"] = it }
            if(statuses.isNotEmpty()){ params["clipStatus"] = statuses.joinToString(",") }

            clipsRequests.add(service.getCutClips(params))
            clipsLeft -= countPerPage
        }
        // concat subscribes to each request only after the previous one completes, so pages merge
        // in offset order.
        return Observable.concat(clipsRequests)
    }

    private fun updateInDatabase(response: MappedResponse<List<ClipModel>>) {
        val paginationLinks = response.links
        val repository = clipsProvider.get()
        val clipsModels = response.mappedObject

        try {
            // The prev value checked here is whatever mergePage carried through the merges, so it
            // decides whether stored remote-label clips are cleared first.
            if (paginationLinks.prev == null) {
                for (label in labels.filter(EventLabel::isRemote)) {
                    // Removal is limited to the requested statuses, matching the query.
                    repository.removeByLabel(label.value, statuses.toTypedArray())
                }
            }

            repository.addAll(clipsModels)
        } finally {
            repository.close()
        }
    }

    companion object {

        private fun newEmptyClipsEntity(): ClipsEntity = ClipsEntity().apply { data = ArrayList() }

        private fun mergePage(entity: ClipsEntity, newPage: ClipsEntity) {
            // Each merge builds a new list from the accumulated and new data; both must be
            // non-null, which is why the accumulator starts with an empty list.
            entity.data = entity.data!! + newPage.data!!

            // Keep the prev link of the accumulated result when taking over the new page's links
            val pagination = newPage.links?.pagination
            pagination?.prev = entity.prev
            // The accumulator takes the newest page's links object, so after the last merge it
            // holds the final page's links.
            entity.links = newPage.links

            // A page with null links throws here and fails the whole load.
            Log.d("UpdateClipsFromServer", "links:" + entity.links!!)
        }

        private fun mapToResponse(clipsEntity: ClipsEntity): MappedResponse<List<ClipModel>> {
            val prev = clipsEntity.prev
            val next = clipsEntity.next
            // The arguments go in next, prev order to match the PaginationLinks constructor.
            val paginationLinks = PaginationLinks(next, prev)
            return MappedResponse(
                PersonalClipMapper.toList(clipsEntity.data!!),
                paginationLinks
            )
        }
    }
}
