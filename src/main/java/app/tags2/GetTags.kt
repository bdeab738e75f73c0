/*
 * Loads one page of an event's tags and maps them into clip models plus next and previous
 * pagination links. Three constructors choose the source: offset and limit with an optional url,
 * offset and limit alone, or a url alone with offset and limit set to zero. buildObservable
 * queries by event, permission, offset, limit and a quality tag when url is null, and otherwise
 * fetches the given url directly; each response then passes through mapResponse.
 */
package app.tags2

import api.TagsApi
import app.error2.SchedulersFactory
import app.events3.EventStore
import app.model.ClipModel2
import app.util.AppUtils
import com.syvonex.player.core.api.model.events.tag.TagsEntity
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PaginationLinks
import com.syvonex.player.core.presentation.model.mapper.TagMapper
import com.syvonex.player.sdk.StreamType
import rx.Observable

class GetTags : BaseTagUseCase {

    private val offset : Int
    private val limit : Int
    val permission : String
    val playMode : StreamType
    /**
     * When non-null, the request goes straight to this address and offset, limit and permission
     * are not sent.
     */
    private val url : String?

    constructor(service: TagsApi, eventId: String, offset : Int, limit : Int,
                permission : String, playMode : StreamType, url : String?,
                schedulersFactory: SchedulersFactory
    ) : super(schedulersFactory.backgroundScheduler(),
            schedulersFactory.mainScheduler(),
            service, eventId) {

        this.offset = offset
        this.limit = limit
        this.permission = permission
        this.playMode = playMode
        this.url = url

        AppUtils.checkNotNull(playMode, "Mode shouldn't be null.")
        AppUtils.checkNotNull(permission, "Permission shouldn't be null.")
    }

    constructor(service: TagsApi, eventId: String, offset : Int, limit : Int,
                permission : String, mode : StreamType, schedulersFactory: SchedulersFactory
    ) : super(schedulersFactory.backgroundScheduler(),
            schedulersFactory.mainScheduler(),
            service, eventId) {

        this.offset = offset
        this.limit = limit
        this.permission = permission
        playMode = mode
        url = null

        AppUtils.checkNotNull(playMode, "Mode shouldn't be null.")
        AppUtils.checkNotNull(permission, "Permission shouldn't be null.")
    }

    /**
     * Fetches from url only; offset and limit are stored as zero and unused, since url is always
     * non-null here.
     */
    constructor(service: TagsApi, eventId: String,
                permission : String, mode : StreamType, url : String,
                schedulersFactory: SchedulersFactory
    ) : super(schedulersFactory.backgroundScheduler(),
            schedulersFactory.mainScheduler(),
            service, eventId) {

        this.offset = 0
        this.limit = 0
        this.permission = permission
        playMode = mode
        this.url = url

        AppUtils.checkNotNull(playMode, "Mode shouldn't be null.")
        AppUtils.checkNotNull(permission, "Permission shouldn't be null.")
    }

    /**
     * A null response or null data yields an empty list with both links null. Any entity whose
     * mapping throws is printed and skipped, so three entities with one bad one give two clips; a
     * null entity ends up there too, through the !! operator.
     */
    private fun mapResponse(tagsEntity: TagsEntity?): MappedResponse<List<ClipModel2>> {
        var clips = ArrayList<ClipModel2>()
        var pagination : PaginationLinks

        if (tagsEntity?.data != null) {
            for (entity in tagsEntity.data) {
                try {
                    clips.add(TagMapper.fromServerApi(entity!!, eventId, playMode.name))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // ignore this entity
                }
            }

            val links = tagsEntity.links
            val paginationEntity = links?.paginationEntity
            // Missing links or a missing pagination entry both give null next and prev.
            if(paginationEntity != null) {
                pagination = PaginationLinks(paginationEntity!!.next, paginationEntity!!.prev)
            }
            else {
                pagination = PaginationLinks(null,null)
            }
        }
        else {
            pagination = PaginationLinks(null,null)
        }

        return MappedResponse(clips, pagination)
    }

    override fun buildObservable(): Observable<MappedResponse<List<ClipModel2>>> {
        var observable: Observable<TagsEntity>? = null

        if (url == null) {
            // The stream type is turned into a quality tag for the query.
            observable = service.getTags(eventId, permission, offset, limit, EventStore.qualityTag(playMode))
        } else {
            observable = service.getTagsByUrl(url)
        }

        return observable!!.map { entity -> this.mapResponse(entity) }
    }
}
