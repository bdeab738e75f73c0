/*
 * Creates a tag on an event: the Tag is converted to its server form for the given stream type and
 * posted through the tags service, with work and result schedulers taken from the schedulers
 * factory.
 */
package app.tags2

import api.TagsApi
import app.error2.SchedulersFactory
import app.util.AppUtils
import com.syvonex.player.core.api.model.events.tag.TagEntityFull
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.presentation.model.mapper.TagMapper
import com.syvonex.player.sdk.StreamType
import rx.Observable

class AddTag(val tag: Tag, 
             eventId: String,
             private val mode : StreamType,
             tagsService: TagsApi,
             schedulersFactory: SchedulersFactory) : BaseTagUseCase(
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        tagsService,
        eventId) {

    init {
        AppUtils.checkNotNull(mode)
        AppUtils.checkNotNull(tag, "Tag can not be null")
    }

    override fun buildObservable(): Observable<TagEntityFull> {
        // Conversion happens each time buildObservable is called, not at construction.
        val model = TagMapper.toServerModel(tag, mode)

        return service.createTag(eventId, model)
    }
}
