/*
 * Shows personal clips in a RecyclerView, optionally preceded by a start-now row and followed by a
 * footer row, and keeps each clip card in step with its download progress. Positions map to three
 * view types: 1 for the start-now row at position 0, 2 for the footer at the end, and 0 for clip
 * cards, whose index into clips is the position minus the start-now offset. When a clip has a
 * download id and a notifier is set, binding its card registers a DownloadCallback with that
 * notifier under the clip id. That callback is detached when the holder is rebound or recycled,
 * and visible rows detach and reattach theirs as the list leaves and rejoins the window. The last
 * progress each callback reports is cached by clip id for later binds.
 */
package com.syvonex.player.ui.feed.clip

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import butterknife.BindView
import butterknife.ButterKnife
import app.clips.PersonalClipCallback
import app.download2.DownloadCallback
import app.download2.EventViewCallback
import app.events3.EventStore
import app.setup.AppConfig
import app.setup.DefaultAppConfig
import app.sharing.DrawableResources
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.DownloadingEvent
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * clips is indexed by adapter position minus startNowCount; progressIndicator is looked up by clip
 * id, and a value above zero shows a card's progress wrapper.
 */
class ClipsAdapter(
        private val context: Context,
        private val clips: List<PersonalClip>,
        private var listener: PersonalClipCallback?,
        private val progressIndicator: Map<String, Int>,
        private var shouldShowStartNow: Boolean,
        private val attachFooter: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private val TAG = "ClipsAdapter"
        /**
         * Equals 1000 ms and is the threshold a clip's duration must exceed before it is written
         * into the info label.
         */
        private val oneSecondMillis = TimeUnit.SECONDS.toMillis(1)
    }

    private var downloadNotifier: EventViewCallback? = null
    /**
     * One listener serves every clickable card view and routes by view id. The clip comes from the
     * view tag that bindTagAndClick sets, and clicks are dropped when no callback is set or the
     * tag is not a PersonalClip.
     */
    private val clickListener = View.OnClickListener { view ->
        listener?.let {
            val tag = view.tag ?: return@OnClickListener
            if (tag is PersonalClip) {
                when (view.id) {
                    R.id.share -> {
                        it.onClipClicked(view, tag)
                    }
                    R.id.root_card_view -> {
                        it.onClipSelected(tag)
                    }
                    R.id.more_option_icon -> {
                        it.onClipLongClicked(view, tag)
                    }
                }
            }
        }
    }
    /**
     * Last DownloadingEvent reported for each clip id, written by the bind-time callbacks. A card
     * rebound later shows this cached progress at once, before the next callback arrives.
     */
    private val downloadingEvents: MutableMap<String, DownloadingEvent> = HashMap()
    private val gradientDrawable: Drawable
    private val glideRequests: RequestManager
    private val recyclerHelper: AppConfig = DefaultAppConfig()
    /**
     * The guard below reads holder.item only when downloadListener is non-null, and a listener is
     * set only after item has been assigned, so a fresh holder never touches the uninitialised
     * item.
     */
    private fun bindCutClip(holder: CutClipViewHolder, clip: PersonalClip) {
        // A holder rebound in place still carries the callback registered for its previous clip.
        if (holder.downloadListener != null && downloadNotifier != null) {
            downloadNotifier!!.detachView(holder.item.clipId, holder.downloadListener!!)
        }
        holder.downloadListener = null
        holder.eventName.text = clip.name
        holder.item = clip
        val actualThumbnail = clip.thumbnailPath
        // INVISIBLE rather than GONE keeps the placeholder's layout space when a real thumbnail is
        // loaded.
        holder.emptyThumbnail.visibility = if (actualThumbnail == null) View.VISIBLE else View.INVISIBLE
        holder.progressLayout.visibility =
                if (clip.status == CutClipStatus.CREATING) View.VISIBLE else View.GONE
        holder.moreOptionIcon.visibility =
                if (clip.status == CutClipStatus.CREATING) View.GONE else View.VISIBLE
        holder.play.visibility = if (clip.status == CutClipStatus.CREATING) View.GONE else View.VISIBLE
        holder.progressLabel.setText(
                if (EventStore.isClipEvent(clip)) R.string.message_creating_your_clip else R.string.message_creating_your_highlight
        )
        // Clip labels get the clip badge and never the publish indicator; highlight labels get the
        // highlight badge, with the indicator shown only for published highlights; any other label
        // hides both.
        when (clip.eventLabel) {
            EventLabel.REMOTE_CLIPS, EventLabel.MY_CLIPS -> {
                holder.eventType.visibility = View.VISIBLE
                holder.eventType.setBackgroundResource(R.drawable.feed_event_permission_clip)
                holder.eventType.setText(R.string.feed_event_clip_label)
                holder.publishHighlightIndicator.visibility = View.GONE
            }
            EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS, EventLabel.PERSONAL_HIGHLIGHT -> {
                holder.eventType.visibility = View.VISIBLE
                holder.eventType.setBackgroundResource(R.drawable.feed_event_permission_highlight)
                holder.eventType.setText(R.string.feed_event_highlight_label)
                val visibilityPublish = if (clip.isPublish) View.VISIBLE else View.GONE
                holder.publishHighlightIndicator.visibility = visibilityPublish
            }
            else -> {
                Log.w(TAG, "Can not use label for clips:$clip")
                holder.eventType.visibility = View.GONE
                holder.publishHighlightIndicator.visibility = View.GONE
            }
        }
        val progress = progressIndicator[clip.clipId]
        // A missing entry or a value of 0 or less counts as no progress; INVISIBLE keeps the
        // wrapper's space.
        holder.progress.visibility = if (progress != null && progress > 0) View.VISIBLE else View.INVISIBLE
        if (actualThumbnail == null) {
            holder.thumbnail.setImageDrawable(gradientDrawable)
        } else {
            glideRequests.load(actualThumbnail).apply(RequestOptions.fitCenterTransform()).listener(ThumbnailRequestListener(holder))
                    .into(holder.thumbnail)
        }
        val eventInfoLabel = StringBuilder()
        // Clips of one second or less, e.g. exactly 1000 ms, get no duration; otherwise the label
        // reads the formatted duration, then " | ", then whatever appendStartDate adds.
        if (clip.duration > oneSecondMillis) {
            val duration = clip.duration
            val roundedDuration = DrawableResources.formatDuration(context, TimeUnit.MILLISECONDS, duration, TimeUnit.SECONDS)
            eventInfoLabel.append(roundedDuration)
            eventInfoLabel.append(" | ")
        }
        EventStore.appendStartDate(clip, eventInfoLabel)
        holder.downloadIndicator.visibility =
                if (clip.hdLocalPath == null || clip.hdLocalPath!!.isEmpty()) View.GONE else View.VISIBLE
        Log.d(TAG, "bindAlleTor: ${clip.name} DownloadId:${clip.downloadId}")
        // Restores cached progress before a callback is registered, so a rebound card does not
        // start blank.
        val downloadingEvent = downloadingEvents[clip.clipId]
        if (downloadingEvent != null) {
            showProgressIndicator(holder, downloadingEvent)
        }
        // The callback captures this holder. It must be detached before the holder shows another
        // clip, otherwise updates for the old clip would draw on the new card. Rows bound while no
        // notifier is set get no callback until they are bound again.
        if (clip.downloadId != 0L && downloadNotifier != null) {
            val callback = DownloadCallback { eventId, event ->
                Log.d(TAG, "onProgressUpdated: EventId:$eventId Event:$event")
                // Cached under the id the notifier reports, so later binds of that clip reuse this
                // progress.
                downloadingEvents[eventId] = event
                if (event.isFullyDownloaded()) {
                    hideProgressIndicator(holder)
                } else {
                    showProgressIndicator(holder, event)
                }
            }
            holder.downloadListener = callback
            downloadNotifier?.attachView(clip.clipId, callback)
        } else {
            hideProgressIndicator(holder)
        }
        holder.eventInfoLabel.text = eventInfoLabel.toString()

        bindTagAndClick(holder.rootCardView, clip, clickListener)
        bindTagAndClick(holder.moreOptionIcon, clip, clickListener)
        // Sharing needs a finished clip with a non-empty HD URL. Otherwise the click listener is
        // cleared as well, so the hidden view keeps no handler from an earlier bind.
        if (clip.status == CutClipStatus.CREATED && holder.item.hdUrl != null && holder.item.hdUrl!!.isNotEmpty()) {
            bindTagAndClick(holder.share, clip, clickListener)
            holder.share.visibility = View.VISIBLE
        } else {
            bindTagAndClick(holder.share, clip, null)
            holder.share.visibility = View.GONE
        }
    }

    /**
     * The tag is what clickListener reads back as the clicked clip; passing null removes any
     * earlier listener.
     */
    private fun bindTagAndClick(view: View, event: Event, generalClickListener: View.OnClickListener?) {
        view.tag = event
        view.setOnClickListener(generalClickListener)
    }

    private fun showProgressIndicator(holder: CutClipViewHolder, downloadingEvent: DownloadingEvent) {
        Log.d(TAG, "showProgressIndicator: ${holder.item.clipId}")
        // Invalid or complete events fall back to the hidden state instead of showing a
        // percentage.
        if (!downloadingEvent.isValid() || downloadingEvent.allDownloaded()) {
            hideProgressIndicator(holder)
            return
        }
        holder.downloadedSize.visibility = View.VISIBLE
        // Integer division truncates, e.g. 250 of 1000 bytes gives 25 and the text "25%"; a
        // negative result is clamped to 0.
        var percent = (downloadingEvent.downloaded * 100 / downloadingEvent.total)
        if (percent < 0) {
            percent = 0L
        }
        holder.downloadedSize.text = String.format(Locale.ENGLISH, "%1\$d%%", percent)
        // The animation is created and started only when the icon is not yet visible, so repeated
        // progress updates do not restart it.
        if (holder.downloadingIcon.visibility != View.VISIBLE) {
            holder.downloadingIcon.visibility = View.VISIBLE
            val drawable = AnimatedVectorDrawableCompat.create(context, R.drawable.download_animated)
            if (drawable != null) {
                holder.downloadingIcon.setImageDrawable(drawable)
                drawable.start()
            } else {
                Log.i(TAG, "Can not parse animated drawable. Events Adapter.")
            }
        }
    }

    private fun hideProgressIndicator(holder: CutClipViewHolder) {
        Log.d(TAG, "noProgressIndicator: ${holder.item.clipId}")
        holder.downloadedSize.visibility = View.GONE
        // Stops any running animation and clears the drawable, so the next showProgressIndicator
        // builds and starts a fresh one.
        val drawable = holder.downloadingIcon.drawable
        if (drawable != null) {
            if (drawable is AnimatedVectorDrawableCompat) {
                drawable.stop()
            }
        }
        holder.downloadingIcon.setImageDrawable(null)
        holder.downloadingIcon.visibility = View.GONE
    }

    val footerCount: Int
        get() = if (attachFooter) 1 else 0

    /**
     * Linear scan; the returned adapter position includes the start-now offset, e.g. the third
     * clip is at 3 when the start-now row is shown, and -1 means no clip has that id.
     */
    fun getPositionForClip(clipId: String): Int {
        for (i in clips.indices) {
            if (clipId == clips[i].clipId) {
                return i + startNowCount
            }
        }
        return -1
    }

    private val startNowCount: Int
        get() = if (shouldShowStartNow) 1 else 0

    /**
     * Only binds that happen after this call register download callbacks.
     */
    fun setDownloadNotifier(downloadNotifier: EventViewCallback?) {
        this.downloadNotifier = downloadNotifier
    }

    /**
     * Changes the item count and shifts every clip's position by one; no notify call is made here.
     */
    fun setShowStartNow(showStartNow: Boolean) {
        this.shouldShowStartNow = showStartNow
    }

    override fun getItemCount(): Int {
        return clips.size + startNowCount + footerCount
    }

    /**
     * Clip rows use their id's hash as a stable id, while the start-now row and the footer get the
     * fixed ids 0 and 1.
     */
    override fun getItemId(position: Int): Long {
        return when (getItemViewType(position)) {
            0 -> {
                val clip = clips[position - startNowCount]
                clip.clipId.hashCode().toLong()
            }
            1 -> {
                0L
            }
            2 -> {
                1L
            }
            else -> {
                super.getItemId(position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer check comes first, so with a footer and no clips the only row is the footer
        // even when start-now is on; position 0 is the start-now row only when no footer claims
        // it.
        return if (attachFooter && position >= itemCount - footerCount) 2 else if (shouldShowStartNow && position == 0) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Removes the start-now offset. The index is used only for clip cards; the footer holder
        // matches neither branch and is not bound.
        var position = position
        if (shouldShowStartNow) {
            position--
        }
        if (holder is CutClipViewHolder) {
            val event = clips[position]
            bindCutClip(holder, event)
        } else if (holder is StartNowViewHolder) {
            // The listener is read at click time, so a callback set or cleared later still takes
            // effect.
            holder.startNow.setOnClickListener { if (listener != null) listener!!.onClipsCleared() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            0 -> {
                val clipView = inflater.inflate(R.layout.feed_layout_clips_event_card, parent, false)
                return CutClipViewHolder(clipView)
            }
            1 -> {
                val startNowView = inflater.inflate(R.layout.layout_start_highlight_from_clips, parent, false)
                return StartNowViewHolder(startNowView)
            }
            2 -> {
                return FooterViewHolder(inflater.inflate(R.layout.layout_footer, parent, false))
            }
        }
        // Reached only for a view type other than 0, 1 or 2, which getItemViewType never returns.
        throw IllegalStateException("ClipAdapter error. Undefined viewType.")
    }

    /**
     * A recycled holder drops its callback so notifier updates no longer reach a card that will
     * show another clip.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is CutClipViewHolder) {
            if (holder.downloadListener != null && downloadNotifier != null) {
                downloadNotifier!!.detachView(holder.item.clipId, holder.downloadListener!!)
            }
            holder.downloadListener = null
        }
    }

    /**
     * Detaches the callbacks of the visible rows while the list is off the window and attaches
     * them again when it returns.
     */
    private val windowStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            setVisibleCallbacksAttached(v as RecyclerView, true)
        }

        override fun onViewDetachedFromWindow(v: View) {
            setVisibleCallbacksAttached(v as RecyclerView, false)
        }
    }

    /**
     * Registered once per RecyclerView and removed in onDetachedFromRecyclerView, which keeps the
     * listener from outliving the adapter's attachment.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowStateListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowStateListener)
        // The holders keep their downloadListener references here; only the notifier registrations
        // are removed.
        setVisibleCallbacksAttached(recyclerView, false)
    }

    /**
     * Walks only the children currently laid out; rows without a callback, and non-clip rows, are
     * skipped, and nothing happens while no notifier is set.
     */
    private fun setVisibleCallbacksAttached(recyclerView: RecyclerView, attach: Boolean) {
        val notifier = downloadNotifier ?: return
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? CutClipViewHolder ?: continue
            val callback = holder.downloadListener ?: continue
            if (attach) {
                notifier.attachView(holder.item.clipId, callback)
            } else {
                notifier.detachView(holder.item.clipId, callback)
            }
        }
    }

    /**
     * Views are bound by ButterKnife in init. item and downloadListener are set by bindCutClip,
     * and the adapter uses item's clip id to detach downloadListener.
     */
    class CutClipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.event_info_label)
        lateinit var eventInfoLabel: TextView
        @BindView(R.id.empty_thumbnail)
        lateinit var emptyThumbnail: ImageView
        @BindView(R.id.root_card_view)
        lateinit var rootCardView: CardView
        @BindView(R.id.event_name)
        lateinit var eventName: TextView
        @BindView(R.id.event_type)
        lateinit var eventType: TextView
        @BindView(R.id.more_option_icon)
        lateinit var moreOptionIcon: ImageView
        @BindView(R.id.vod_downloaded_event)
        lateinit var downloadIndicator: ImageView
        @BindView(R.id.top_constraint)
        lateinit var topConstraintLayout: ConstraintLayout
        @BindView(R.id.vod_downloading_event)
        lateinit var downloadingIcon: ImageView
        @BindView(R.id.downloaded_size)
        lateinit var downloadedSize: TextView
        lateinit var item: PersonalClip
        /**
         * Non-null only while this holder's callback is registered with the notifier under item's
         * clip id.
         */
        var downloadListener: DownloadCallback? = null
        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView
        @BindView(R.id.play_icon)
        lateinit var play: View
        @BindView(R.id.progress_clip_wrapper)
        lateinit var progress: View
        @BindView(R.id.clip_progress_layout)
        lateinit var progressLayout: View
        @BindView(R.id.progress_label)
        lateinit var progressLabel: TextView
        @BindView(R.id.published_highlight_indicator)
        lateinit var publishHighlightIndicator: ImageView
        @BindView(R.id.share)
        lateinit var share: ImageView

        init {
            ButterKnife.bind(this, view)
        }
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class StartNowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.start_now)
        lateinit var startNow: AppCompatButton

        init {
            ButterKnife.bind(this, view)
        }
    }

    /**
     * Runs after the property initialisers above. It fills the placeholder drawable used for clips
     * without a thumbnail and the Glide request manager, which is tied to the given context.
     */
    init {
        AppUtils.checkNotNull(context, "Context can not be null in constructor")
        AppUtils.checkNotNull(clips, "List of clips shouldn't be null.")
        gradientDrawable = context.resources.getDrawable(R.drawable.feed_card_gradient)
        glideRequests = Glide.with(context)
    }
}
