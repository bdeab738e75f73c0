/*
 * Shows clips as selectable cards and keeps the order in which they were picked. A tap on a card's
 * root reaches onItemClick, which edits selectedClips. It then calls the listener with the clip's
 * list position and its new 1-based number, or -1 when the clip is removed. The listener calls
 * updateIndicator, which shrinks a selected card by computeScale and shows its number, animating
 * through SelectionAnimatorListener. bindClip restores the same state without animation, taking
 * the number from the clip's place in selectedClips.
 */
package com.syvonex.player.ui.highlight.clip

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.events3.EventStore
import app.sharing.DrawableResources
import app.util.AppUtils
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.bumptech.glide.request.RequestOptions
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class HighlightFromClipAdapter(context: Context, clips: List<PersonalClip>, listener: ((PersonalClip, updatePosition: Int, indicatorOrder: Int) -> Unit)?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    /**
     * Held by reference; the owner refills it and then notifies this adapter.
     */
    private val clips: List<PersonalClip>
    private var listener: ((PersonalClip, Int, Int) -> Unit)?
    private val gradientDrawable: Drawable
    private val requestManager: RequestManager
    private var cachedScale: PointF? = null
    /**
     * Kept in selection order; a clip's index plus one is the number drawn on its card.
     */
    private val selectedClips: LinkedList<PersonalClip> = LinkedList()

    private val clickListener = View.OnClickListener { v -> onItemClick(v) }

    fun getSelectedClips() = selectedClips

    /**
     * Unselected cards get 1,1. For selected cards the ratio is computed once, from the first card
     * measured, and reused for every card. Example: margins summing 16 on each axis and a card 200
     * wide, with empty at x 10 and width 40, give (200 - 30 - 30 + 16) / 200 = 0.78. A card 300
     * high, with empty at y 10 and height 100, gives (300 - 20 - 20 + 16) / 300 = 0.92.
     */
    private fun computeScale(isSelected: Boolean, empty: View, cardView: View): PointF {
        if (!isSelected) {
            return PointF(1f, 1f)
        }

        if (cachedScale == null) {
            // The card's layout params must be FrameLayout.LayoutParams, or this cast throws.
            val lp = cardView.layoutParams as FrameLayout.LayoutParams

            val offsetXAbs = (lp.leftMargin + lp.rightMargin).toFloat()
            val offsetYAbs = (lp.topMargin + lp.bottomMargin).toFloat()
            val emptySpaceLeft = empty.x + (0.5f.times(empty.width))
            val emptySpaceRight = emptySpaceLeft
            val offsetXRel = (cardView.width - emptySpaceLeft - emptySpaceRight + offsetXAbs) / cardView.width

            val emptySpaceTop = empty.y + (0.1f.times(empty.height))
            val emptySpaceBottom = emptySpaceTop
            val offsetYRel = (cardView.height - emptySpaceTop - emptySpaceBottom + offsetYAbs) / cardView.height
            cachedScale = PointF(offsetXRel, offsetYRel)
        }

        // A new PointF is returned, so callers cannot change the cached one.
        return PointF(cachedScale!!.x, cachedScale!!.y)
    }

    private fun onItemClick(v: View) {
        // Without a listener a tap changes nothing, not even the selection.
        val listener = this.listener ?: return
        val data = v.tag
        if (data is PersonalClip && v.id == R.id.root_card_view) {
            val idx = selectedClips.indexOf(data)
            val updatePosition = clips.indexOf(data)
            if (idx < 0) {
                selectedClips += data
                // The size after appending is the new clip's number, e.g. the third pick gets 3.
                listener.invoke(data, updatePosition, selectedClips.size)
            } else {
                selectedClips.removeAt(idx)
                listener.invoke(data, updatePosition, -1)
                // Each clip after the removed one moves up a place and gets its new number. With
                // [A, B, C] and B removed, C is renumbered to 2.
                for (i in idx until selectedClips.size) {
                    val clip = selectedClips[i]
                    val position = clips.indexOf(clip)
                    listener.invoke(clip, position, i + 1)
                }
            }
        }
    }

    private fun bindClickHandler(view: View, clip: Event) {
        // The tag carries the clip to onItemClick, which acts only on PersonalClip tags on the
        // root card.
        view.tag = clip
        view.setOnClickListener(clickListener)
    }

    fun updateIndicator(holder: CutClipViewHolder?, indicatorOrder: Int, animated: Boolean) {
        // An order of zero or less means unselected: the indicator scales to 0 and the card back
        // to 1.
        val isSelected = indicatorOrder > 0
        if (holder == null) {
            // A clip with no laid-out holder is skipped here; bindClip restores its state when it
            // is next bound.
            return
        }
        val indicator = holder.positionIndicator
        val empty = holder.emptyView
        val rootView = holder.rootCardView
        val randomScale = computeScale(isSelected, empty, rootView)
        val indicatorScale = if (isSelected) 1.0f else 0.0f

        if (animated) {
            rootView.pivotY = (rootView.height / 2).toFloat()
            val scaleX = ObjectAnimator.ofFloat(rootView, View.SCALE_X, randomScale.x)
            val scaleY = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, randomScale.y)

            indicator.pivotY = (indicator.height / 2).toFloat()
            val textScaleX = ObjectAnimator.ofFloat(indicator, View.SCALE_X, indicatorScale)
            val textScaleY = ObjectAnimator.ofFloat(indicator, View.SCALE_Y, indicatorScale)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleX, scaleY, textScaleY, textScaleX)
            // The duration is 100 ms; SelectionAnimatorListener sets the text at the start and
            // end.
            animatorSet.setDuration(100)
            animatorSet.addListener(SelectionAnimatorListener(isSelected, indicator, indicatorOrder))
            animatorSet.start()
        } else {
            indicator.scaleX = indicatorScale
            indicator.scaleY = indicatorScale
            rootView.scaleX = randomScale.x
            rootView.scaleY = randomScale.y
            indicator.text = if (isSelected) "$indicatorOrder" else ""
        }
    }

    override fun getItemCount(): Int {
        return clips.size
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the clip's clipId, not its position.
        return clips[position].clipId.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val clip = clips[position]
        bindClip(holder as CutClipViewHolder, clip)
    }

    private fun bindClip(holder: CutClipViewHolder, clip: PersonalClip) {
        holder.eventName.text = clip.name
        val thumbnail = clip.thumbnailPath

        if (thumbnail == null) {
            holder.thumbnail.setImageDrawable(gradientDrawable)
        } else {
            requestManager.load(thumbnail).apply(RequestOptions.fitCenterTransform()).into(holder.thumbnail)
        }
        val labelBuilder = StringBuilder()
        labelBuilder.append(DrawableResources.formatDuration(context, TimeUnit.MILLISECONDS, clip.duration, TimeUnit.SECONDS)).append(" | ")
        EventStore.appendStartDate(clip, labelBuilder)

        // indexOf returns -1 for an unselected clip, so its order becomes 0; the second clip in
        // the selection gets 2.
        updateIndicator(holder, selectedClips.indexOf(clip) + 1, false)
        holder.eventInfoLabel.text = labelBuilder.toString()
        // The tag is replaced on each bind, so a recycled card reports its current clip.
        bindClickHandler(holder.rootCardView, clip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_highlight_from_clip_selection, parent, false)
        return CutClipViewHolder(view)
    }

    class CutClipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.root_layout)
        lateinit var layout: ViewGroup
        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView
        @BindView(R.id.event_name)
        lateinit var eventName: TextView
        @BindView(R.id.event_info_label)
        lateinit var eventInfoLabel: TextView
        @BindView(R.id.position_indicator)
        lateinit var positionIndicator: AppCompatTextView
        @BindView(R.id.empty_view)
        lateinit var emptyView: View
        @BindView(R.id.root_card_view)
        lateinit var rootCardView: CardView

        init {
            // Fills the @BindView fields; reading any of them before this throws.
            ButterKnife.bind(this, view)
        }
    }

    companion object {}

    init {
        AppUtils.checkNotNull(context, "Context can not be null in constructor")
        AppUtils.checkNotNull(clips, "List of clips shouldn't be null.")
        this.context = context
        this.clips = clips
        this.listener = listener

        // Loaded once and shared by every card without a thumbnail.
        gradientDrawable = context.resources.getDrawable(R.drawable.feed_card_gradient)
        requestManager = Glide.with(context)
    }
}
