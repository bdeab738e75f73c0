/*
 * Shows the tags of one event for the selected stream type, combining a local cache in StreamStore
 * with server requests. start shows the cached tags first, then fetches public tags and, for
 * non-admins, private tags as well. Each fetch follows next links page by page, updates the cache
 * and redraws the view. Adds, updates and deletes are queued by kind, and only one request of each
 * kind runs at a time. Each subscriber clears its in-progress flag, then either starts the next
 * queued request or reloads the tags. For demo events, changes go only to the local store and no
 * request is sent. setPlayMode must be called before start, addTag or updateTag; destroy drops the
 * view, after which most methods return without doing anything.
 */
package app.tags

import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.events3.EventStore
import app.events3.StreamStore
import app.api.ApiHelper
import app.event.gson.EventGsonProvider
import app.model.ClipModel2
import app.player.control.ErrorView
import app.player.control.Lifecycle
import app.tags2.AddTag
import app.tags2.DeleteTag
import app.tags2.GetTags
import app.tags2.UpdateTag
import app.util.AppUtils
import api.TagsApi
import com.syvonex.player.core.api.model.events.tag.TagEntityFull
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.model.mapper.TagMapper
import com.syvonex.player.sdk.StreamType
import java.util.LinkedList
import java.util.Queue

class TagsPresenter(private val event: Event, private val tagsHelper: StreamStore,
                    private var view: TagsView?, user: User,
                    private val factory: CommonFactory) : Lifecycle {

    companion object

    /**
     * Holds the latest fetch for this permission, so that a reload or destroy can unsubscribe it;
     * each fetched page replaces it.
     */
    private var publicTagsUseCase: GetTags? = null
    private var privateTagsUseCase: GetTags? = null
    /**
     * Each flag is true while a request of its kind is running; while it is set, the matching
     * queue waits instead of starting another request.
     */
    private var addInProgress = false
    private var updateInProgress = false
    private var deleteInProgress = false
    /**
     * Null until setPlayMode is called; showTags and loadTags throw IllegalStateException while it
     * is null.
     */
    private var playMode: StreamType? = null

    private val addQueue: Queue<AddTag> = LinkedList()
    private val updateQueue: Queue<UpdateTag> = LinkedList()
    private val deleteQueue: Queue<DeleteTag> = LinkedList()

    init {
        AppUtils.checkNotNull(event, "Event can not be null")
        AppUtils.checkNotNull(view, "View cannot be null in constructor")
        AppUtils.checkNotNull(user, "User can not be null")
    }

    /**
     * Computed once; admins create public tags and skip the private fetch.
     */
    private val isAdmin = user.isAdminOfEvent(event)
    private val baseUrl: String? = factory.tokenStore.getAccessToken()
    private val apiHelper: ApiHelper = factory.apiHelper
    /**
     * Fetches and deletes go through this service; adds and updates go through
     * secondaryTagService, which is built with the same arguments.
     */
    private val tagService: TagsApi =
        factory.serviceFactory.getRxServiceWithConverter(apiHelper, TagsApi::class.java, baseUrl, EventGsonProvider.selectGson(false))

    private val secondaryTagService: TagsApi =
        factory.serviceFactory.getRxServiceWithConverter(apiHelper, TagsApi::class.java, baseUrl, EventGsonProvider.selectGson(false))

    /**
     * Rebuilds the whole list from the cache for this event and mode, then passes append=false so
     * the view replaces what it shows. Does nothing if the view is detached.
     */
    private fun showTags() {
        val tags: MutableList<Tag> = ArrayList()
        view?.run {
            val mode = playMode ?: throw IllegalStateException("Set play mode before retrieving tags.")
            val cached = tagsHelper.getStreams(event.uniqueId, mode.name)
            cached.forEach {
                tags.add(TagMapper.toPresentationModel(it, event.sportType))
            }
            showTags(tags, false)
        }
    }

    /**
     * Demo events return early because their tags exist only in the local store. Unsubscribing
     * first means a reload never leaves an older paging chain running.
     */
    private fun loadTags() {
        val localView = view ?: return
        if (EventStore.isDemoEvent(event)) {
            return
        }

        publicTagsUseCase?.unsubscribe()
        privateTagsUseCase?.unsubscribe()

        val mode = playMode ?: throw IllegalStateException("Set play mode before retrieving tags.")
        val eventId = event.uniqueId
        val publicUseCase = GetTags(tagService, eventId, 0, 50, "public", mode, factory.schedulersFactory)
        publicUseCase.execute(GetTagsSubscriber(publicUseCase, localView))
        publicTagsUseCase = publicUseCase

        if (!isAdmin) {
            val privateUseCase = GetTags(tagService, eventId, 0, 50, "private", mode, factory.schedulersFactory)
            privateUseCase.execute(GetTagsSubscriber(privateUseCase, localView))
            privateTagsUseCase = privateUseCase
        }
    }

    /**
     * Stores the new use case under its permission, so that later cancellation reaches the page
     * currently being fetched.
     */
    private fun loadTagsPage(eventId: String, permission: String, nextUrl: String) {
        val localView = view ?: return
        val mode = playMode!!
        val useCase = GetTags(tagService, eventId, permission, mode, nextUrl, factory.schedulersFactory)
        useCase.execute(GetTagsSubscriber(useCase, localView))
        if (permission == "public") {
            publicTagsUseCase = useCase
        } else if (permission == "private") {
            privateTagsUseCase = useCase
        }
    }

    /**
     * If the polled tag or its streamType is null, that item is dropped and nothing more is
     * started until the next addTag call.
     */
    private fun processAddQueue() {
        val localView = view ?: return
        if (!addInProgress) {
            val addTag = addQueue.poll()
            val tag = addTag?.tag ?: return
            val streamType = tag.streamType ?: return
            addInProgress = true
            addTag.execute(AddTagSubscriber(localView, addTag.tag.sportType, streamType))
        }
    }

    private fun processDeleteQueue() {
        val localView = view ?: return
        if (!deleteInProgress) {
            val deleteTag = deleteQueue.poll() ?: return
            deleteInProgress = true
            deleteTag.execute(DeleteTagSubscriber(localView))
        }
    }

    private fun processUpdateQueue() {
        val localView = view ?: return
        if (!updateInProgress) {
            val updateTag = updateQueue.poll()
            val tag = updateTag?.tag ?: return
            val streamType = tag.streamType ?: return
            updateInProgress = true
            updateTag.execute(UpdateTagSubscriber(localView, updateTag.tag.sportType, streamType))
        }
    }

    /**
     * append is false only for a first page. In that case the cached tags for this event,
     * permission and mode are deleted before saving, so tags removed on the server disappear
     * locally; later pages just add to the cache.
     */
    private fun cacheTags(tags: List<ClipModel2>, append: Boolean, eventId: String, permission: String, playMode: StreamType) {
        if (!append) {
            tagsHelper.deleteStreams(eventId, permission, playMode.name)
        }
        tagsHelper.saveStreams(tags)
    }

    /**
     * For demo events, the tag is deleted locally and the list redrawn; errors go to the view
     * through DefaultErrorSubscriber. Otherwise the deletion is queued. The queue is processed in
     * both cases.
     */
    fun deleteTag(tag: Tag) {
        view?.run {
            if (EventStore.isDemoEvent(event)) {
                try {
                    tagsHelper.deleteById(tag.id)
                    showTags()
                } catch (e: Exception) {
                    DefaultErrorSubscriber<Any>(this, "TagsPresenter", factory.exceptionProcessor).onError(e)
                }
            } else {
                deleteQueue.add(DeleteTag(tag, event.uniqueId, tagService, factory.schedulersFactory))
            }
        }
        processDeleteQueue()
    }

    private inner class DeleteTagSubscriber(errorView: ErrorView) : DefaultErrorSubscriber<Unit>(errorView, "DeleteTagSubscriber", factory.exceptionProcessor, true) {
        override fun onCompleted() {}
        /**
         * Clears the flag before processing, otherwise processDeleteQueue would not start the next
         * item. The tags are reloaded only once the queue is empty.
         */
        override fun onNext(item: Unit?) {
            deleteInProgress = false
            if (deleteQueue.size > 0) {
                processDeleteQueue()
            } else {
                loadTags()
            }
        }

        /**
         * After a failure, remaining deletions stay queued until the next deleteTag call, and the
         * tags are reloaded to resync with the server.
         */
        override fun onError(error: Throwable?) {
            super.onError(error)
            deleteInProgress = false
            loadTags()
        }

    }

    /**
     * Does not reload the tags itself; the new mode takes effect on the next fetch or redraw.
     */
    fun setPlayMode(playMode: StreamType?) {
        this.playMode = playMode
    }

    /**
     * Sets the tag's streamType to the current mode name, so that the cache lookup by mode finds
     * it and the subscriber can map the server response.
     */
    fun updateTag(tag: Tag) {
        view?.run {
            val mode = playMode ?: throw IllegalStateException("Set play mode setPlayMode before updating tags")
            tag.streamType = mode.name
            if (EventStore.isDemoEvent(event)) {
                try {
                    val eventId = event.uniqueId
                    val dbTag = TagMapper.toDatabaseModel(eventId, tag)
                    tagsHelper.saveStream(dbTag)
                    showUpdatedTag(tag)
                    showTags()
                } catch (e: Exception) {
                    DefaultErrorSubscriber<Any>(this, "TagsPresenter", factory.exceptionProcessor).onError(e)
                }
            } else {
                updateQueue.add(UpdateTag(tag, event.uniqueId, secondaryTagService, factory.schedulersFactory))
            }
        }
        processUpdateQueue()
    }

    /**
     * Queued add, update and delete requests are not cancelled here; their subscribers still clear
     * flags, but the reloads return early because the view is null.
     */
    override fun destroy() {
        privateTagsUseCase?.unsubscribe()
        publicTagsUseCase?.unsubscribe()
        view = null
    }

    /**
     * Cached tags appear immediately; the server refresh then replaces them page by page.
     */
    override fun start() {
        showTags()
        if (!EventStore.isDemoEvent(event)) {
            loadTags()
        }
    }

    fun addTag(tag: Tag) {
        view?.run {
            // Admins create public tags and everyone else creates private ones; the server fetch
            // is split the same way.
            tag.permission = if (isAdmin) "public" else "private"
            val mode = playMode ?: throw IllegalStateException("Set play mode setPlayMode before adding tags")
            tag.streamType = mode.name

            if (EventStore.isDemoEvent(event)) {
                try {
                    val eventId = event.uniqueId
                    val dbTag = TagMapper.toDatabaseModel(eventId, tag)
                    tagsHelper.saveStream(dbTag)
                    showAddedTag(tag)
                    showTags()
                } catch (e: Exception) {
                    DefaultErrorSubscriber<Any>(this, "TagsPresenter", factory.exceptionProcessor).onError(e)
                }
            } else {
                addQueue.add(AddTag(tag, event.uniqueId, playMode!!, secondaryTagService, factory.schedulersFactory))
            }
        }
        processAddQueue()
    }

    /**
     * The sport type and stream type are taken when the request is started and are used to map the
     * server's response back to a Tag.
     */
    private inner class AddTagSubscriber(errorView: ErrorView,
                                         private val sportType: SportType,
                                         private val streamType: String) : DefaultErrorSubscriber<TagEntityFull>(errorView, "AddTagSubscriber", factory.exceptionProcessor, true) {
        override fun onCompleted() {}
        /**
         * The view is told about the added tag before the queue advances; the tags are reloaded
         * only once the queue is empty.
         */
        override fun onNext(item: TagEntityFull) {
            val tag = TagMapper.fromServerApi(item.data!!, streamType, sportType)
            view?.showAddedTag(tag)
            addInProgress = false
            if (addQueue.size > 0) {
                processAddQueue()
            } else {
                loadTags()
            }
        }

        /**
         * The rest of the queue waits until the next addTag call.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            addInProgress = false
            loadTags()
        }

    }

    private inner class GetTagsSubscriber(private val useCase: GetTags,
                                          errorView: ErrorView) : DefaultErrorSubscriber<MappedResponse<List<ClipModel2>>>(errorView, "GetTagsSubscriber", factory.exceptionProcessor) {
        override fun onCompleted() {}
        /**
         * A null prev link marks the first page, which replaces the cache. For example, pages 1, 2
         * and 3 are saved as replace, append, append. showTagCount receives the size of this page
         * only. A non-null next link chains the following page.
         */
        override fun onNext(item: MappedResponse<List<ClipModel2>>) {
            val links = item.links
            val prev = links.prev
            val next = links.next
            cacheTags(item.mappedObject, prev != null, useCase.eventId, useCase.permission, useCase.playMode)
            showTags()
            view?.showTagCount(item.mappedObject.size)
            if (next != null) {
                loadTagsPage(useCase.eventId, useCase.permission, next)
            }
        }
    }

    private inner class UpdateTagSubscriber(errorView: ErrorView,
                                            private val sportType: SportType,
                                            private val streamType: String) : DefaultErrorSubscriber<TagEntityFull>(errorView, "UpdateTagSubscriber", factory.exceptionProcessor, true) {
        /**
         * Same flow as for adds: show the tag, clear the flag, then run the next update or reload.
         */
        override fun onNext(item: TagEntityFull) {
            val tag = TagMapper.fromServerApi(item.data!!, streamType, sportType)
            view?.showUpdatedTag(tag)
            updateInProgress = false
            if (updateQueue.size > 0) {
                processUpdateQueue()
            } else {
                loadTags()
            }
        }

        /**
         * Later queued updates wait until the next updateTag call.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            updateInProgress = false
            loadTags()
        }

    }

}
