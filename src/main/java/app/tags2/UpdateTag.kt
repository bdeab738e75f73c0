/*
 * Sends changed fields of an existing tag, addressed by event id and tag id, through the tags
 * service.
 */
package app.tags2

import api.TagsApi
import app.error2.SchedulersFactory
import app.util.AppUtils
import com.syvonex.player.core.api.model.events.tag.TagEntityFull
import com.syvonex.player.core.api.model.events.tag.UpdateTagData
import com.syvonex.player.core.presentation.model.Tag
import rx.Observable

class UpdateTag(val tag: Tag,
                eventId: String,
                tagsService: TagsApi,
                schedulersFactory: SchedulersFactory
) : BaseTagUseCase(
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        tagsService,
        eventId) {

    init {
        AppUtils.checkNotNull(tag, "updateTagData can not be null")
    }

    override fun buildObservable(): Observable<TagEntityFull> {
        // Only type key, time, start and end are sent; time is divided by 1000.0, so 2500 goes out
        // as 2.5, while start and end pass unchanged.
        val data = UpdateTagData(tag.type.key, tag.time / 1000.0, tag.startTime, tag.endTime)

        return service.updateTag(eventId, tag.id, data)
    }

}
