/*
 * Hosts a two-column grid of personal clips the user picks from, and reports each selection change
 * to the host. onCreateView builds the ClipsPresenter and the adapter. The presenter delivers
 * pages through showClips, which refills the clipItems list the adapter reads by reference.
 * Scrolling asks the presenter for the next page. A tap in the adapter returns through
 * onListFragmentInteraction, which animates the cell and reports the whole selection.
 */
package com.syvonex.player.ui.highlight.clip

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.CutClipsApi
import app.clips.presentation.ClipsPresenter
import app.clips.presentation.ClipsView
import app.core.RealmProvider
import app.core.RealmRepositoryProvider
import app.event.gson.EventGsonProvider
import app.realm.RealmDbHelper
import app.setup.BaseFragment
import app.ui.InfinitePageScrollListener
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip

class HighlightFragment : BaseFragment(), ClipsView {
    /**
     * Read from the "extra_clip_id" argument and passed to the presenter; stays null when there
     * are no arguments.
     */
    private var clipId: String? = null
    private lateinit var listener: SelectionListener
    private lateinit var clips: RecyclerView
    private var storage: RealmRepositoryProvider? = null
    private lateinit var clipsPresenter: ClipsPresenter
    private lateinit var adapter: HighlightFromClipAdapter
    /**
     * The adapter reads this same list, so it must be changed in place and never reassigned.
     */
    private val clipItems: MutableList<PersonalClip> = mutableListOf()
    private val scrollListener = InfinitePageScrollListener { loadMoreClips() }

    interface SelectionListener {
        fun onClipsSelected(selectedClips: List<PersonalClip>)
    }

    companion object {
        private const val TAG: String = "ClipsListFragment"
    }

    /**
     * The adapter calls this once for each clip whose number changes, so deselecting in mid-list
     * produces several calls. With [A, B, C] selected, tapping A gives A -1, then B 1 and C 2. A
     * negative order animates the cell back to full size.
     */
    private fun onListFragmentInteraction(item: PersonalClip, updatePosition: Int, indicatorOrder: Int) {
        // holder of the clip at updatePosition, null when it is not laid out
        val vh = clips.findViewHolderForAdapterPosition(updatePosition) as HighlightFromClipAdapter.CutClipViewHolder?
        adapter.updateIndicator(vh, indicatorOrder, true)
        // The host receives the adapter's own live list, not a copy.
        listener.onClipsSelected(adapter.getSelectedClips())
    }

    override fun showLoading(eventLabel: EventLabel?) {
    }

    override fun showClips(clips: List<PersonalClip>) {
        // Only the contents are replaced, so the adapter still points at the same data.
        this.clipItems.clear()
        this.clipItems.addAll(clips)
        adapter.notifyDataSetChanged()
        scrollListener.resetLoading()
    }

    override fun provideFragmentTag(): String {
        return TAG
    }

    fun clearSelection() {
        // Empties the adapter's selection in place. The full rebind then gives every visible cell
        // order 0, which hides its number without animation.
        adapter.getSelectedClips().clear()
        adapter.notifyDataSetChanged()
        listener.onClipsSelected(adapter.getSelectedClips())
    }

    override fun showError(error: String) {
    }

    fun loadMoreClips() {
        clipsPresenter.loadNextPage()
    }

    override fun hideLoading(eventLabel: EventLabel?) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement SelectionListener, or this cast throws.
        listener = context as SelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (arguments != null) {
            clipId = arguments!!.getString("extra_clip_id")
        }
        val rootView = inflater.inflate(R.layout.fragment_highlight, container, false)
        val commonFactory = SyvonexApplication.getInstance().commonFactory
        val api: CutClipsApi = commonFactory.getServiceFactory().getRxServiceWithConverter(commonFactory.getApiHelper(), CutClipsApi::class.java, commonFactory.getTokenStore().getAccessToken(), EventGsonProvider.getGson())

        commonFactory.getTimeoutHelper().resetTimeout(EventLabel.REMOTE_CLIPS)

        storage = RealmRepositoryProvider(RealmDbHelper.realmConfig, "Realm")
        clipsPresenter = ClipsPresenter.create(
                commonFactory,
                api,
                RealmProvider(RealmDbHelper.realmConfig, "Realm"),
                storage!!,
                this,
                clipId,
                30,
                listOf(EventLabel.REMOTE_CLIPS),
                listOf(CutClipStatus.CREATED.value)
        )

        adapter = HighlightFromClipAdapter(context!!, clipItems, ::onListFragmentInteraction)
        adapter.setHasStableIds(true)
        super.onCreateView(inflater, container, savedInstanceState)

        clips = rootView.findViewById(R.id.clips)
        clips.layoutManager = GridLayoutManager(context, 2)
        clips.adapter = adapter
        // attach the paging scroll listener
        clips.addOnScrollListener(scrollListener)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreateView, so the adapter exists before the presenter can call showClips.
        // It runs again on every resume.
        clipsPresenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new presenter is built in each onCreateView, so this one is destroyed together with
        // the view.
        clipsPresenter.destroy()
        // detach the paging scroll listener
        clips.removeOnScrollListener(scrollListener)
    }
}
