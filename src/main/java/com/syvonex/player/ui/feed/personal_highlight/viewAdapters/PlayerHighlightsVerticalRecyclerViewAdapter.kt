/*
 * Shows a vertical feed of event cards. Each card has its own horizontally paged strip of personal
 * highlights. The cards sit below a header row, or an empty row when there are no events, with an
 * optional footer at the end. submitHighlights diffs a new event list into the backing list and
 * shifts each notification by the one-row header. A full bind then builds a fresh horizontal
 * adapter, paging listener and posted request runnable for the card. Highlight requests go out
 * through the PersonalHighlightsListener, and their replies only touch a card whose list position
 * and holder still point at the requested event.
 */
package com.syvonex.player.ui.feed.personal_highlight.viewAdapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import app.sharing.DrawableResources
import app.player.control.ErrorView
import app.events.RequestPurpose
import eventui.EventDateFormatter
import highlight.ui.PersonalHighlightClickListener
import highlight.ui.PersonalHighlightsListener
import highlight.ui.PublicationEventDiffCallback
import app.highlights.WeakErrorViewPresenter
import app.ui.PagingScrollListener
import app.ui.SportTypeIcons
import feature.highlight.EventHighlights

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlightsRH
import com.syvonex.player.core.presentation.model.team.Team

/**
 * Adapter for displaying personal highlights in parallel pagings with separated states of each
 * personal highlights cards
 */
class PlayerHighlightsVerticalRecyclerViewAdapter(
    val context: Context,
    itemsList: MutableList<EventHighlights>,
    private val attachFooter: Boolean,
    val view: PersonalHighlightsListener,
    val errorView: ErrorView,
    private val onHighlightClickListener: PersonalHighlightClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Same list object as the constructor argument, so the diff in submitHighlights also mutates
     * the caller's list; the per-card reply callbacks read this live list to detect stale answers.
     */
    private val items: MutableList<EventHighlights> = itemsList
    /**
     * Purpose of the latest submit. A card's request runnable reads it when the runnable runs, not
     * when it is created.
     */
    private var loadPurpose: RequestPurpose = RequestPurpose.DEFAULT
    private val glideRequestManager: RequestManager
    private val placeholderDrawable: Drawable
    private val clubLogoOptions: RequestOptions
    private val teamLogoOptions: RequestOptions
    /**
     * Row 0 is the header whenever items exist, so item index = adapter position - 1, and diff
     * positions are notified at +1.
     */
    private val headerOffset = 1

    fun getFooterCount(): Int {
        // When attached, the footer is always the last row.
        return if (attachFooter) 1 else 0
    }

    private fun hasItems(): Boolean {
        return items.isNotEmpty()
    }

    private fun isEmpty() = items.isEmpty()

    init {
        glideRequestManager = Glide.with(context)
        placeholderDrawable = DrawableResources.getVectorDrawable(
            context, R.drawable.icv_team_name_placeholder
        )
        clubLogoOptions = RequestOptions()
            .placeholder(placeholderDrawable)
            .transform(object : BitmapTransformation() {
                // Ignores the target size Glide passes in and fits the logo inside a box twice as
                // wide as it is tall, keeping the aspect ratio. With a dimension of 40px the
                // result fits within 80×40.
                override fun transform(
                    pool: BitmapPool,
                    toTransform: Bitmap,
                    outWidth: Int,
                    outHeight: Int
                ): Bitmap {
                    val baseSize = context.resources.getDimensionPixelSize(R.dimen.feed_player_highlight_card_club_logo_height)
                    return TransformationUtils.centerInside(pool, toTransform, 2 * baseSize, baseSize)
                }

                // A constant key lets disk-cached transformed logos be reused across adapter
                // instances. The key must change whenever the transformation does, or old results
                // are served.
                override fun updateDiskCacheKey(messageDigest: java.security.MessageDigest) {
                    messageDigest.update("PlayerHighlightsClubLogo".toByteArray())
                }
            })
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        // Team logos are first fitted inside the target, then cropped to a circle.
        teamLogoOptions = RequestOptions()
            .placeholder(placeholderDrawable)
            .transform(CenterInside(), CircleCrop())
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }

    /**
     * Diff positions refer to the list as it stands during editing, so items is changed in step
     * with each callback. Only after the last callback does index i of items line up with index i
     * of highlightItems, which is why real entries are filled in afterwards.
     */
    fun submitHighlights(highlightItems: List<PPHEventItem>, purpose: RequestPurpose) {
        loadPurpose = purpose
        val diffResult = DiffUtil.calculateDiff(
            PublicationEventDiffCallback(this.items, highlightItems)
        )
        val offset = this.headerOffset
        // Tracked by identity (===), since every placeholder is built from the same element and
        // they may compare equal.
        val inserted = mutableListOf<EventHighlights>()
        val changed = mutableListOf<EventHighlights>()
        // Mirrors the diff into the backing list; adapter positions are shifted by the header.
        diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                Log.d("PlayerHLVerticalAdapter", "onMoved: fromPosition = $fromPosition toPosition = $toPosition")
                // Mirrors the move in the backing list so later diff positions stay aligned.
                items.add(toPosition, items.removeAt(fromPosition))
                notifyItemMoved(fromPosition + offset, toPosition + offset)
            }

            override fun onInserted(position: Int, count: Int) {
                Log.d("PlayerHLVerticalAdapter", "onInserted: [$position, $count]")
                val start = offset + position
                for (index in position until position + count) {
                    // Placeholder entry; filled from the new list once the whole diff is applied.
                    val placeholder = EventHighlights(highlightItems[0])
                    inserted.add(placeholder)
                    items.add(index, placeholder)
                }
                notifyItemRangeInserted(start, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                Log.d("PlayerHLVerticalAdapter", "onRemoved: [$position, $count]")
                // Removes at the same index count times, because each removal shifts the following
                // entries left.
                repeat(count) {
                    items.removeAt(position)
                }
                // Example: items 2..3 removed become adapter rows 3..4 removed.
                notifyItemRangeRemoved(position + offset, count)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                Log.d("PlayerHLVerticalAdapter", "onChanged: [$position, $count] size = ${highlightItems.size}")
                val start = offset + position
                for (index in position until position + count) {
                    // Changed events drop their loaded highlights, so the card's next fetch starts
                    // from offset 0. The new event is set once the whole diff is applied.
                    items[index].highlights.clear()
                    changed.add(items[index])
                }
                notifyItemRangeChanged(start, count)
            }
        })
        // Example: old [A, B] and new [A, C, B] give one insert at 1. That leaves a placeholder at
        // index 1, which is replaced here by EventHighlights(C).
        for (index in items.indices) {
            if (inserted.any { it === items[index] }) {
                items[index] = EventHighlights(highlightItems[index])
            } else if (changed.any { it === items[index] }) {
                // Keeps the same EventHighlights object with its cleared highlights and only swaps
                // in the new event.
                items[index].event = highlightItems[index]
            }
        }
        // Starts at row 1 to skip the header. The purpose travels as the payload, so the payload
        // bind re-requests highlights instead of rebuilding each card.
        if (purpose == RequestPurpose.PULL_TO_REFRESH || purpose == RequestPurpose.REFRESH) {
            notifyItemRangeChanged(1, highlightItems.size, purpose)
        }
    }

    override fun getItemId(position: Int): Long {
        var itemId: Long
        when (this.getItemViewType(position)) {
            0 -> itemId = 0L

            // Footer and empty rows share one fixed id.
            1, 3 -> itemId = 1L
            2 -> itemId =
                this.items[position - this.headerOffset].event.event.uniqueId.hashCode().toLong()

            else -> itemId = super.getItemId(position)
        }

        return itemId
    }

    override fun getItemCount(): Int {
        // Exactly one of the two conditionals adds 1: a header when there are items, an empty row
        // otherwise. Example: 3 events with a footer give 3 + 1 + 1 = 5 rows; no events with a
        // footer give 0 + 1 + 1 = 2.
        return this.items.size + getFooterCount() + (if ((this.hasItems())) 1 else 0) + (if ((this.isEmpty())) 1 else 0)
    }

    /**
     * Checked in order, so the footer wins even after the empty row. With no items the only other
     * row, position 0, is the empty view. Otherwise position 0 is the header and the rest are
     * cards. Codes: 0 card, 1 footer, 2 header, 3 empty.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            attachFooter && (position >= itemCount - getFooterCount()) -> 1
            !this.hasItems() -> 3
            position == 0 -> 2
            else -> 0
        }
    }

    /**
     * Codes must match getItemViewType; an unknown code throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                Log.d("Execution time start: ", System.currentTimeMillis().toString())
                val v = inflater.inflate(R.layout.feed_layout_player_highlight_card, parent, false)
                holder = PlayerHighlightHolder(v)
                Log.d("Execution time end: ", System.currentTimeMillis().toString())
            }

            1 -> {
                val v = inflater.inflate(R.layout.layout_footer, parent, false)
                holder = FooterViewHolder(v)
            }

            2 -> {
                val v = inflater.inflate(R.layout.feed_layout_player_highlight_header_card, parent, false)
                holder = HeaderViewHolder(v)
            }

            3 -> {
                val v = inflater.inflate(R.layout.layout_event_list_empty_view, parent, false)
                holder = EmptyViewHolder(v)
            }

            else -> throw IllegalStateException("PlayerHighlightsVerticalRecyclerViewAdapter error. Undefined viewType.")
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only meaningful for cards; for the header at row 0 it is -1, but the header binds
        // nothing from items.
        val itemPosition = position - this.headerOffset
        when (holder) {
            is PlayerHighlightHolder -> {
                bindItem(holder, this.items, itemPosition)
            }

            is FooterViewHolder, is EmptyViewHolder -> {}
            is HeaderViewHolder -> {
                bindHeaderViewHolder(holder)
            }
        }
    }

    /**
     * Only the first payload is examined. A PULL_TO_REFRESH or REFRESH purpose re-posts the card's
     * stored request runnable and keeps its horizontal list and adapter. Other payloads do
     * nothing, and an empty payload list falls through to the full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        if (payloads.isNotEmpty()) {
            val pointer = payloads[0]
            if (pointer is RequestPurpose) {
                when (pointer) {
                    RequestPurpose.PULL_TO_REFRESH, RequestPurpose.REFRESH -> {
                        if (holder is PlayerHighlightHolder) {
                            holder.apply {
                                horizontalList.post(bindRunnable)
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun bindHeaderViewHolder(holder: HeaderViewHolder) {

    }

    /**
     * Undoes the per-card state built by bindItem. It restores views hidden for training, OTHER or
     * UNDEFINED events, and detaches the horizontal adapter and paging listener. It also clears
     * the view model, so replies for the previous event fail the holder check.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PlayerHighlightHolder) {
            holder.apply {
                setVisibilities(this, View.VISIBLE)

                horizontalList.apply {
                    clearOnScrollListeners()
                    adapter = null
                }

                horizontalAdapter = null
                viewModel = null

                // Discards the horizontal list's spare item views along with the detached adapter.
                horizontalList.recycledViewPool.clear()

                bindRunnable = null
            }
        }
    }

    /**
     * Applies one visibility to all team, score and sport-icon views. bindItem passes GONE for
     * events without teams, and recycling resets them to VISIBLE.
     */
    private fun setVisibilities(holder: PlayerHighlightHolder, visibility: Int) {
        holder.apply {
            firstTeamName.visibility = visibility
            secondTeamName.visibility = visibility
            firstTeamLogo.visibility = visibility
            secondTeamLogo.visibility = visibility
            scoreDivider.visibility = visibility
            firstTeamScore.visibility = visibility
            secondTeamScore.visibility = visibility
            sportTypeIcon.visibility = visibility
        }
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            ButterKnife.bind(this, view)
        }
    }

    /**
     * Holds one card's views plus the per-bind state that bindItem installs and onViewRecycled
     * clears: view model, horizontal adapter, paging listener and request runnable.
     */
    class PlayerHighlightHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.horizontal_list)
        lateinit var horizontalList: RecyclerView

        @BindView(R.id.club_name)
        lateinit var clubName: TextView

        @BindView(R.id.club_logo_image)
        lateinit var clubLogoImage: ImageView

        @BindView(R.id.event_name)
        lateinit var eventName: TextView

        @BindView(R.id.event_info_label)
        lateinit var eventInfoLabel: TextView

        @BindView(R.id.score_divider)
        lateinit var scoreDivider: TextView

        @BindView(R.id.first_team_score)
        lateinit var firstTeamScore: TextView

        @BindView(R.id.second_team_score)
        lateinit var secondTeamScore: TextView

        @BindView(R.id.sport_type_icon)
        lateinit var sportTypeIcon: ImageView

        @BindView(R.id.first_team_logo)
        lateinit var firstTeamLogo: ImageView

        @BindView(R.id.first_team_name)
        lateinit var firstTeamName: TextView

        @BindView(R.id.second_team_logo)
        lateinit var secondTeamLogo: ImageView

        @BindView(R.id.second_team_name)
        lateinit var secondTeamName: TextView

        /**
         * Event the holder is currently bound to. Reply callbacks compare against it and drop
         * answers for an event this holder no longer shows.
         */
        var viewModel: EventHighlights? = null

        var horizontalAdapter: PlayerHighlightsHorizontalRecyclerViewAdapter? = null

        /**
         * Replaced on every full bind; reply callbacks call resetLoading on it once a request
         * completes for the matching event.
         */
        lateinit var scrollListener: PagingScrollListener

        /**
         * Re-posted by refresh payload binds and set to null on recycle.
         */
        var bindRunnable: Runnable? = null

        init {
            // Must run before horizontalList is used below, because the binding assigns the
            // lateinit fields.
            ButterKnife.bind(this, view)

            horizontalList.apply {
                setHasFixedSize(true)
                // Keeps the horizontal strip out of nested scrolling with the vertical list.
                isNestedScrollingEnabled = false
            }
        }
    }

    /**
     * Fills one card from highlights[position], where highlights is the live items list.
     */
    private fun bindItem(holder: PlayerHighlightHolder, highlights: List<EventHighlights>, position: Int) {
        val event = highlights[position].event.event
        val club = highlights[position].event.club
        // Must be set before bindHorizontalList, which dereferences holder.viewModel with !!.
        holder.viewModel = highlights[position]

        bindHorizontalList(holder, highlights, position, highlights[position])

        loadClubLogo(holder.clubLogoImage, club?.logoUrl)
        holder.clubName.text = club?.name
        holder.eventName.text = event.name
        holder.eventInfoLabel.text = EventDateFormatter.formatEventDateTime(event)

        bindScore(holder, event)
        // GAME shows both teams. TRAINING shows the first team, hides the second logo and puts a
        // fixed label in the second name. OTHER and UNDEFINED hide all team, score and sport
        // views. Any other type leaves them as bindScore and recycling left them.
        when (event.eventType) {
            EventType.GAME -> {
                bindTeamLogo(holder.firstTeamLogo, holder.firstTeamName, event.firstTeam)
                bindTeamLogo(holder.secondTeamLogo, holder.secondTeamName, event.secondTeam)
                holder.sportTypeIcon.setImageDrawable(
                    DrawableResources.getTintedDrawable(
                        context,
                        R.color.general_blue_gray,
                        SportTypeIcons.getIconResId(event.sportType)
                    )
                )
            }

            EventType.TRAINING -> {

                bindTeamLogo(holder.firstTeamLogo, holder.firstTeamName, event.firstTeam)
                holder.secondTeamLogo.visibility = View.GONE
                holder.secondTeamName.setText(R.string.feed_player_highlights_team_name_training)
                holder.sportTypeIcon.setImageDrawable(
                    DrawableResources.getTintedDrawable(
                        context,
                        R.color.general_blue_gray,
                        SportTypeIcons.getIconResId(event.sportType)
                    )
                )
            }
            EventType.OTHER, EventType.UNDEFINED -> {
                setVisibilities(holder, View.GONE)
            }
            else -> {

            }
        }
    }

    /**
     * Runs on every full bind and rebuilds everything: a new horizontal adapter over
     * holder.viewModel, a horizontal layout manager, a paging listener for later pages, and a
     * runnable that requests the first page.
     */
    private fun bindHorizontalList(
        holder: PlayerHighlightHolder,
        highlights: List<EventHighlights>,
        position: Int,
        viewModel: EventHighlights,
    ) {
        holder.horizontalAdapter = PlayerHighlightsHorizontalRecyclerViewAdapter(
            context, holder.viewModel!!, onHighlightClickListener
        )

        holder.horizontalList.apply {
            // Drops the previous bind's paging listener before the new one is added below.
            clearOnScrollListeners()
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(
                this@PlayerHighlightsVerticalRecyclerViewAdapter.context, LinearLayoutManager.HORIZONTAL, false
            )
        }

        // loadPage asks for the next page, using the number of highlights already held as the
        // offset. With 20 loaded, the request starts at 20.
        holder.scrollListener = object : PagingScrollListener(10, false) {

            override fun loadPage(currentPage: Int) {
                this@PlayerHighlightsVerticalRecyclerViewAdapter.view.onHighlightsRequested(
                    PlayerPersonalHighlightsRH(
                        RequestPurpose.LOAD_MORE,
                        viewModel.event.event,
                        viewModel.highlights.size,
                        object :
                            WeakErrorViewPresenter(this@PlayerHighlightsVerticalRecyclerViewAdapter.errorView) {
                            override fun onRequestCompleted(requestHolder: PlayerPersonalHighlightsRH) {
                                // Two checks drop stale replies. The event at this position in the
                                // live list must still be the requested one, since
                                // submitHighlights may have moved or removed it. The holder must
                                // also still be bound to that event after recycling or rebinding.
                                if (highlights.size > position &&
                                    highlights[position].event.event.uniqueId == requestHolder.highLight.uniqueId
                                ) {
                                    if (holder.viewModel?.event?.event?.uniqueId == requestHolder.highLight.uniqueId) {
                                        holder.scrollListener.resetLoading()
                                    }
                                }
                            }

                            override fun onHighlightsLoaded(
                                requestHolder: PlayerPersonalHighlightsRH,
                                highlightEventsList: List<PlayerPersonalHighlight>,
                            ) {
                                // Same two checks as above before appending the loaded page to the
                                // horizontal adapter.
                                if (highlights.size > position &&
                                    highlights[position].event.event.uniqueId == requestHolder.highLight.uniqueId
                                ) {
                                    if (holder.viewModel?.event?.event?.uniqueId == requestHolder.highLight.uniqueId) {
                                        holder.horizontalAdapter?.updateHighlights(
                                            highlightEventsList
                                        )
                                    }
                                }
                            }
                        },
                        position
                    )
                )
            }
        }

        holder.apply {
            horizontalList.addOnScrollListener(scrollListener)
            horizontalList.adapter = horizontalAdapter

            // viewModel here is the parameter, not the holder's property, because locals take
            // precedence over members of the apply receiver. position and the live list are
            // captured as of this bind.
            bindRunnable = Runnable {
                requestHighlights(
                    this@PlayerHighlightsVerticalRecyclerViewAdapter,
                    viewModel,
                    position,
                    highlights,
                    this
                )
            }

            // Posted, so the first request runs from the view's message queue after this bind
            // returns rather than during it.
            horizontalList.post(bindRunnable)
        }
    }

    companion object {
        /**
         * Requests a card's first page (offset 0) through onHighlightsRefreshed, tagged with the
         * adapter's loadPurpose at the moment the runnable runs. Its replies pass the same
         * position and holder checks as the load-more path. The adapter is passed explicitly
         * because the companion has no instance.
         */
        private fun requestHighlights(
            adapter: PlayerHighlightsVerticalRecyclerViewAdapter,
            viewModel: EventHighlights,
            position: Int,
            highlights: List<EventHighlights>,
            holder: PlayerHighlightHolder,
        ) {
            with(adapter) {
                view.onHighlightsRefreshed(
                    PlayerPersonalHighlightsRH(
                        loadPurpose,
                        viewModel.event.event,
                        0,
                        object :
                            WeakErrorViewPresenter(errorView) {
                            override fun onRequestCompleted(requestHolder: PlayerPersonalHighlightsRH) {
                                if (highlights.size > position &&
                                    highlights[position].event.event.uniqueId == requestHolder.highLight.uniqueId
                                ) {
                                    if (holder.viewModel?.event?.event?.uniqueId == requestHolder.highLight.uniqueId) {
                                        holder.scrollListener.resetLoading()
                                    }
                                }
                            }

                            override fun onHighlightsLoaded(
                                requestHolder: PlayerPersonalHighlightsRH,
                                highlightEventsList: List<PlayerPersonalHighlight>,
                            ) {
                                if (highlights.size > position &&
                                    highlights[position].event.event.uniqueId == requestHolder.highLight.uniqueId
                                ) {
                                    if (holder.viewModel?.event?.event?.uniqueId == requestHolder.highLight.uniqueId) {
                                        holder.horizontalAdapter?.updateHighlights(highlightEventsList)
                                    }
                                }
                            }
                        },
                        position
                    )
                )
            }
        }
    }

    /**
     * The team name is always shown. The logo is hidden when the team has no smallest logo URL;
     * otherwise it is loaded round through teamLogoOptions.
     */
    private fun bindTeamLogo(logoImageView: ImageView, nameTextView: TextView, team: Team) {
        nameTextView.text = team.name
        nameTextView.visibility = View.VISIBLE
        val logoUrl = team.smallestLogo
        if (logoUrl == null) {
            logoImageView.visibility = View.GONE
        } else {
            logoImageView.visibility = View.VISIBLE
            glideRequestManager
                .load(logoUrl)
                .apply(this.teamLogoOptions)
                .into(logoImageView)
        }
    }

    /**
     * Shows a score only when both sides have one: 2 and 1 appear as "2", ":", "1". If either
     * score is null, both are hidden and the divider alone shows "-".
     */
    private fun bindScore(holder: PlayerHighlightHolder, eventItem: Event) {
        if (eventItem.firstTeamScore != null && eventItem.secondTeamScore != null) {
            holder.firstTeamScore.text = eventItem.firstTeamScore.toString()
            holder.firstTeamScore.visibility = View.VISIBLE
            holder.secondTeamScore.text = eventItem.secondTeamScore.toString()
            holder.secondTeamScore.visibility = View.VISIBLE
            holder.scoreDivider.text = ":"
        } else {
            holder.firstTeamScore.visibility = View.GONE
            holder.secondTeamScore.visibility = View.GONE
            holder.scoreDivider.text = "-"
        }
    }

    /**
     * A missing URL sets the placeholder directly with no Glide request. Otherwise Glide shows the
     * same placeholder while loading and applies the club-logo fit.
     */
    private fun loadClubLogo(logoImageView: ImageView, logoUrl: String?) {
        if (logoUrl == null) {
            logoImageView.setImageDrawable(placeholderDrawable)
        } else {
            glideRequestManager
                .load(logoUrl)
                .apply(this.clubLogoOptions)
                .into(logoImageView)
        }
    }
}
