/*
 * Loads a single page of cloud clips and caches it locally before emitting it. The page comes
 * either from query parameters built from offset, limit, statuses and labels, or from a
 * server-supplied next-page URL. The response entity is mapped into a MappedResponse that carries
 * its next and prev links, and updateInDatabase writes those same models to the repository. A page
 * without a prev link counts as the first page, so refreshing from the start replaces stored clips
 * for the remote labels, while later pages only append to them.
 */
package app.clip.usecase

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
 * The Java overloads drop only defaulted arguments, so statuses, which has no default, must be
 * passed in every overload.
 */
class ClipsPageLoader @JvmOverloads constructor(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val clipsProvider: Provider2<PersonalClipRepository>,
    private val offset: Int = 0,
    private val limit: Int = 10,
    private val nextUrl: String? = null,
    private val labels: List<EventLabel> = emptyList(),
    private val statuses: List<String>
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * Mapping runs before the database write, so the stored models are exactly the ones emitted,
     * and each write completes before subscribers receive the page.
     */
    override fun buildObservable(): Observable<MappedResponse<List<ClipModel>>> =
        requestClips()
            .map(::mapToResponse)
            .doOnNext(::updateInDatabase)

    private fun requestClips(): Observable<ClipsEntity> {
        // When nextUrl is set, offset, limit, statuses and labels are all ignored and the URL is
        // requested as given.
        return if (nextUrl == null) {
            getClipsPage()
        } else {
            getNextClipsPage(nextUrl)
        }
    }

    private fun getClipsPage(): Observable<ClipsEntity> {
        val params = HashMap<String, String>()
        params["clipSource"] = "cloud"
        params["limit"] = limit.toString()
        params["offset"] = offset.toString()
        // An empty status list leaves clipStatus out rather than sending an empty value.
        if (statuses.isNotEmpty()) {
            params["clipStatus"] = statuses.joinToString(",")
        }

        // If the formatter returns null, no clipType filter is sent.
        LabelFormatter.toTypeParam(labels)
            ?.let { params["clipType"] = it }

        return service.getCutClips(params)
    }

    private fun updateInDatabase(response: MappedResponse<List<ClipModel>>) {
        val paginationLinks = response.links
        val repository = clipsProvider.get()
        val clipModels = response.mappedObject

        try {
            // First page: drop stored clips of the remote labels before adding fresh ones
            if (paginationLinks.prev == null) {
                // Only labels whose isRemote is true are cleared; each removal is limited to the
                // same statuses used in the request.
                for (label in labels.filter(EventLabel::isRemote)) {
                    repository.removeByLabel(label.value, statuses.toTypedArray())
                }
            }

            // Clips are added on every page; the repository is closed in finally even if removal
            // or adding throws.
            repository.addAll(clipModels)
        } finally {
            repository.close()
        }
    }

    private fun getNextClipsPage(clipsUrl: String): Observable<ClipsEntity> =
        service.getCutClipsPage(clipsUrl)

    companion object {

        private fun mapToResponse(clipsEntity: ClipsEntity): MappedResponse<List<ClipModel>> {
            // PaginationLinks takes next first and prev second.
            val paginationLinks = PaginationLinks(clipsEntity.next, clipsEntity.prev)
            return MappedResponse(
                PersonalClipMapper.toList(clipsEntity.data!!),
                paginationLinks
            )
        }
    }
}
