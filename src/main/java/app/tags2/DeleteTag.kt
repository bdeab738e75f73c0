/*
 * Deletes one tag from an event by calling the tags service with the event id and the tag's id.
 */
package app.tags2

import api.TagsApi
import app.error2.SchedulersFactory
import app.util.AppUtils
import com.syvonex.player.core.presentation.model.Tag
import rx.Observable

class DeleteTag(private val tag: Tag,
                 eventId: String,
                  service: TagsApi,
                  schedulersFactory: SchedulersFactory
                 ) : BaseTagUseCase(
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        service,
        eventId) {

    init {
        AppUtils.checkNotNull(tag, "Tag should be non-null")
    }

    private fun deleteTag(): Observable<*> {
        return service.deleteTag(eventId, tag.id)
    }

    override fun buildObservable(): Observable<*> {
        // defer asks the service for its observable only when a subscriber arrives, once per
        // subscriber, rather than when buildObservable runs.
        return Observable.defer {
            deleteTag()
        }
    }

}
