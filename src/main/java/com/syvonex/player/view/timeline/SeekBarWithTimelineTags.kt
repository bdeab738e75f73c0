/*
 * A FrameLayout that stacks a limited seek bar, a progress bar that mirrors its progress, a live
 * indicator and a layer of tag views laid out along the track. addTag and addTags record each tag
 * in tags and inflate a child of tagsLayout whose view tag is that TimelineTag. onLayout then
 * positions each child from its time divided by progressBar.max, mirrors it for RTL and hides any
 * tag past the live point. Clicks and long clicks on tag views go to tagInteractionListener by tag
 * type, and seek bar callbacks update progressBar before being forwarded to progressListener.
 */
package com.syvonex.player.view.timeline

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.view.SeekBarWithLimit

import app.sharing.DrawableResources
import app.util.AppUtils
import tagging.ActionTypes
import timeline.AnnotationTimelineTag
import timeline.TagTimelineTag
import timeline.TimelineTag

/**
 * Registers itself as the seek bar listener and as the click and long click listener of every tag
 * view.
 */
class SeekBarWithTimelineTags : FrameLayout, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {
    /* Views */
    private lateinit var seekBar: SeekBarWithLimit
    /**
     * Its max is the denominator for every tag and live proportion, so it must stay equal to
     * seekBar.max.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var liveIndicator: View
    /**
     * Holds one child per displayed tag. Each child's view tag is its TimelineTag, which is how
     * removal, click routing and layout find it.
     */
    private lateinit var tagsLayout: FrameLayout

    /* Listeners */
    var tagInteractionListener: TagInteractionListener? = null
    /**
     * Gets every seek bar callback, after progressBar has been updated.
     */
    var progressListener: SeekBar.OnSeekBarChangeListener? = null
    var liveClickListener: LiveClickListener? = null

    /* Live */
    private var liveProgress: Int = -1
    /**
     * Holds the proportion most recently computed for a tag in onLayout, clamped to 1.0. It is
     * overwritten for each tag view on every layout pass.
     */
    private var liveProportion: Double = -1.0

    /**
     * Holds the icon drawable most recently set on a timeline tag view and is replaced on each
     * add.
     */
    private var currentDrawable: VectorDrawableCompat? = null

    /* Tags */
    private var tags: MutableList<TimelineTag> = mutableListOf()
    /**
     * Appended only in onLayout when a tag is placed without a shift, and trimmed only by
     * clearTags, removeTag and removeTagsOfType. It therefore keeps its entries across layout
     * passes.
     */
    private val visibleTags: MutableList<TimelineTag> = mutableListOf()
    /**
     * Gates tag placement in onLayout and showing the tags layer in updateTagsLayoutVisibility.
     */
    private var tagsVisible = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initViews()
    }

    private fun initViews() {
        // Passing this as the root attaches the inflated children directly to this FrameLayout, so
        // the findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_seek_bar_tags, this)
        seekBar = findViewById(R.id.transparent_seek_bar)
        seekBar.setOnSeekBarChangeListener(this)
        progressBar = findViewById(R.id.progress_bar)
        // Copies the seek bar's initial max so both bars start on the same scale.
        progressBar.max = seekBar.max
        tagsLayout = findViewById(R.id.tags)
        liveIndicator = findViewById(R.id.live_indicator)
        liveIndicator.setOnClickListener { handleLiveIndicatorClick(it) }
    }

    private fun handleLiveIndicatorClick(view: View) {
        liveClickListener?.let {
            val tag = liveIndicator.tag
            // Reports the clamped position that setLiveProgress last stored as the indicator's
            // view tag.
            it.onPositionSelected(tag as Int)
        }
    }

    private fun removeTagViews(tagType: TagType) {
        when (tagType) {
            TagType.TIMELINE -> {
                // Walks backwards so that removing a child does not shift the indexes still to be
                // visited.
                for (tagIndex in tagsLayout.childCount - 1 downTo 0) {
                    val child = tagsLayout.getChildAt(tagIndex)
                    child?.let {
                        if (child.tag is TagTimelineTag) {
                            tagsLayout.removeView(it)
                        }
                    }
                }
            }
            TagType.ANNOTATION -> {
                for (tagIndex in tagsLayout.childCount - 1 downTo 0) {
                    val child = tagsLayout.getChildAt(tagIndex)
                    child?.let {
                        if (child.tag is AnnotationTimelineTag) {
                            tagsLayout.removeView(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the runtime type. A TimelineTag of any other subtype is ignored.
     */
    public fun <T> addTag(tag: T) where T : TimelineTag {
        when (tag) {
            is TagTimelineTag -> addTimelineTag(tag)
            is AnnotationTimelineTag -> addAnnotationTag(tag)
        }
    }

    public fun <T> addTags(tags: List<T>) where T : TimelineTag {
        if (context != null) {
            // An empty list is skipped, and each element goes through addTag, so duplicates are
            // dropped there.
            tags.takeIf { it.isNotEmpty() }?.forEach {
                addTag(it)
            }
        } else {
            Log.w("SeekBarWithTimelineTags", "Can't add tags; Context == null")
        }
    }

    public fun setSeekBarEnabled(shouldEnable: Boolean) {
        seekBar.isEnabled = shouldEnable
    }

    public fun getMaxProgress(): Int = seekBar.max
    public fun getProgress(): Int = seekBar.progress
    public fun setProgress(value: Int) {
        seekBar.progress = value
    }

    /**
     * Returns the data of the first TagTimelineTag, in insertion order, whose type key matches.
     * Annotation tags are never matched.
     */
    public fun findTagForActionType(actionType: String): Tag? {
        tags.forEach { tag ->
            if (tag is TagTimelineTag && tag.data.type.key == actionType) {
                return tag.data
            }
        }
        return null
    }

    /**
     * Example: timeline tags with keys a, b and a, with a excluded, give 1. Annotation tags are
     * not counted.
     */
    public fun countTimelineTagsExcluding(excludedActionType: List<String>): Int {
        var count = 0
        tags.forEach {
            if (it is TagTimelineTag) {
                if (!excludedActionType.contains(it.data.type.key)) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Counts every recorded tag, including timeline tags that got no view because their type had
     * neither a drawable nor seek bar text.
     */
    public fun getTagCount(): Int = this.tags.size

    /**
     * Both maxes change together because layout divides by progressBar.max. requestLayout
     * repositions the tags on the new scale.
     */
    public fun setMaxProgress(maxValue: Int) {
        seekBar.max = maxValue
        progressBar.max = maxValue
        requestLayout()
    }

    /**
     * Sets the flag and applies it to tagsLayout at once, unlike setTagsVisible.
     */
    public fun setTagsVisibility(isVisible: Boolean) {
        this.tagsVisible = isVisible
        tagsLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Resets all three stores together, so later layouts start with no placed tags.
     */
    public fun clearTags() {
        tagsLayout.removeAllViews()
        visibleTags.clear()
        tags.clear()
    }

    /**
     * The tag is matched by equality in both lists, and findViewWithTag also compares with equals.
     * The listeners are detached from the removed view.
     */
    public fun <T> removeTag(tag: T?) where T : TimelineTag {
        tag?.let {
            tags.remove(it)
            visibleTags.remove(it)
            val view = tagsLayout.findViewWithTag<View>(it)
            view?.let {
                tagsLayout.removeView(view)
                view.setOnClickListener(null)
                view.setOnLongClickListener(null)
            }
        }
    }

    fun removeTagsOfType(tagType: TagType) {
        //Remove tags
        when (tagType) {
            TagType.TIMELINE -> {
                // Replaces tags with a new filtered list rather than editing the old one.
                tags = tags.filter {
                    it !is TagTimelineTag
                }.toMutableList()
            }
            TagType.ANNOTATION -> {
                tags = tags.filter {
                    it !is AnnotationTimelineTag
                }.toMutableList()
            }
        }
        // Keeps visibleTags a subset of tags, so later nearby checks ignore removed tags.
        visibleTags.retainAll(tags)
        //Remove views
        removeTagViews(tagType)
    }

    override fun onClick(v: View?) {
        v ?: return
        // A disabled seek bar also blocks tag clicks.
        if (!seekBar.isEnabled) return

        when (val tag = v.tag) {
            is TagTimelineTag -> {
                tagInteractionListener?.onTimelineTagClicked(tag)
            }
            is AnnotationTimelineTag -> {
                tagInteractionListener?.onAnnotationTagClicked(tag)
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        v ?: return false
        if (!seekBar.isEnabled) return false

        when (val tag = v.tag) {
            is TagTimelineTag -> {
                tagInteractionListener?.onTimelineTagLongClicked(tag, v)
            }
            is AnnotationTimelineTag -> {
                tagInteractionListener?.onAnnotationTagLongClicked(tag, v)
            }
            else -> return false
        }
        // Reports the long click as consumed only when a listener type matched.
        return true
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // progressBar is updated before forwarding, so the listener sees both bars in step.
        progressBar.progress = progress
        progressListener?.onProgressChanged(seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        progressListener?.onStartTrackingTouch(seekBar)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        progressListener?.onStopTrackingTouch(seekBar)
    }

    fun setLiveIndicatorVisibility(isVisible: Boolean) {
        liveIndicator.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            // Uses a different thumb drawable depending on whether the live indicator is shown.
            seekBar.thumb = ContextCompat.getDrawable(context, R.drawable.ellipse_thumb)
        } else {
            seekBar.thumb = ContextCompat.getDrawable(context, R.drawable.ellipse_thumb_default)
        }
    }

    /**
     * Clamps only from above. Example: with max 100, a value of 130 becomes 100. That value is
     * stored, set as the indicator's tag and the seek bar limit, and returned. Negative values
     * pass through unchanged.
     */
    fun setLiveProgress(newProgress: Int): Int {
        var result = newProgress
        if (result > progressBar.max) {
            result = progressBar.max
        }
        liveProgress = result
        liveIndicator.tag = result
        seekBar.setLimit(result)

        requestLayout()
        return result
    }

    /**
     * Changes only the flag. tagsLayout visibility is left as it is until
     * updateTagsLayoutVisibility or setTagsVisibility runs.
     */
    fun setTagsVisible(visible: Boolean) {
        tagsVisible = visible
    }

    /**
     * When shouldShow is true but tagsVisible is false, the current visibility is left unchanged.
     */
    fun updateTagsLayoutVisibility(shouldShow: Boolean) {
        if (tagsVisible && shouldShow) {
            tagsLayout.visibility = View.VISIBLE
        } else {
            if (!shouldShow) {
                tagsLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Returns INVISIBLE for a proportion past the live point, and otherwise VISIBLE. Example:
     * liveProgress 60 with max 120 gives 0.5, so a tag at 0.75 is hidden. The proportion is not
     * mirrored, so in RTL the comparison is the same. Without a live
     * indicator, only proportions above 1.0 are hidden.
     */
    fun computeLiveIndicatorVisibility(newProportion: Double): Int {
        if (liveIndicator.visibility == View.VISIBLE) {
            // With the default liveProgress of -1 this proportion is negative, so while the
            // indicator is visible every tag with a positive proportion is hidden.
            val proportion = liveProgress.toFloat() / progressBar.max
            if (AppUtils.shouldUseRtl(context)) {
                if (newProportion > proportion) {
                    return View.INVISIBLE
                }
            } else {
                if (newProportion > proportion) {
                    return View.INVISIBLE
                }
            }
        } else {
            if (newProportion > 1.0) {
                return View.INVISIBLE
            }
        }
        return View.VISIBLE
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        for (childIndex in 0 until childCount) {
            val child = getChildAt(childIndex)
            if (child.id == R.id.tags && tagsVisible) {
                // The tags layer is placed at the padding origin at its measured size. Tag
                // children are then placed inside it.
                child.layout(
                    paddingStart,
                    paddingTop,
                    paddingStart + child.measuredWidth,
                    paddingTop + child.measuredHeight
                )

                for (tagChildIndex in 0 until tagsLayout.childCount) {
                    val tagChild = tagsLayout.getChildAt(tagChildIndex)
                    val tag = tagChild.tag
                    if (tag is TimelineTag) {
                        // Gives the usable track width. Example: a measured width of 500 with
                        // padding 10 on each side gives 480. A tag at time 30 with max 120 gives
                        // 0.25, so it is at 120, or at 360 in RTL.
                        val progressRightEdge =
                            progressBar.measuredWidth - progressBar.paddingEnd
                        val progressWidth =
                            progressRightEdge - progressBar.paddingStart

                        val tagTime = tag.time
                        liveProportion = tagTime.toDouble() / progressBar.max
                        if (liveProportion > 1.0) {
                            liveProportion = 1.0
                        }

                        // Visibility is recomputed on every layout, so a move of the live point
                        // hides or reveals tags on the next pass.
                        val visibility = computeLiveIndicatorVisibility(liveProportion)
                        tagChild.visibility = visibility

                        var tagCoordinate: Int = (liveProportion * progressWidth).toInt()

                        if (AppUtils.shouldUseRtl(context)) {
                            tagCoordinate = progressWidth - tagCoordinate
                        }
                        // Shift a tag that lies too close to an already placed one
                        if (hasNearbyTag(visibleTags, tag)) {
                            Log.d("SeekBarWithTimelineTags", "Tag:${tag}center:${tagCoordinate}")
                            // Shifts 20 pixels toward the reading end. A shifted tag is not added
                            // to visibleTags, so it never causes another tag to shift.
                            tagCoordinate = if (AppUtils.shouldUseRtl(context)) {
                                tagCoordinate - 20
                            } else {
                                tagCoordinate + 20
                            }
                        } else {
                            visibleTags.add(tag)
                        }

                        // Offsets by half the view width so the view is centred on the coordinate.
                        val leftBound = tagCoordinate - tagChild.measuredWidth / 2
                        // This is the left edge in this view's coordinates: the centred offset
                        // plus the progress bar's left and its start padding.
                        val rightBound = progressBar.left + progressBar.paddingStart + leftBound
                        val upBound = paddingTop + tagChild.paddingTop
                        // The bottom is taken from the top edge plus the tag's height, minus the
                        // tag's and this view's bottom padding.
                        val bottomBound =
                            upBound + tagChild.measuredHeight - tagChild.paddingBottom - paddingBottom
                        tagChild.layout(
                            rightBound,
                            upBound,
                            rightBound + tagChild.measuredWidth,
                            bottomBound
                        )
                    }
                }

            } else if (child.id == R.id.live_indicator && child.visibility != GONE) {
                // Here the proportion itself is mirrored for RTL, while tags mirror their pixel
                // coordinate instead.
                val proportion = (liveProgress.toFloat() / progressBar.max).let {
                    if (AppUtils.shouldUseRtl(context)) 1 - it else it
                }
                val center = progressBar.paddingStart + proportion * (progressBar.width - progressBar.paddingStart - progressBar.paddingEnd)

                var pos = center.toInt() - liveIndicator.width / 2

                // Only the right overflow is clamped. A position near the start can still be
                // negative.
                if (pos + liveIndicator.width > progressBar.width) {
                    pos = progressBar.width - liveIndicator.width
                }
                child.layout(
                    pos,
                    child.top,
                    pos + child.measuredWidth,
                    child.bottom
                )
            }
        }
    }

    /**
     * Duplicates are detected with equals. The tag is recorded before its type is checked, so a
     * type with neither a drawable nor text is counted but gets no view.
     */
    private fun addTimelineTag(timelineTag: TagTimelineTag) {
        if (tags.contains(timelineTag)) {
            Log.d("SeekBarWithTimelineTags", "View already contains TimelineTag")
            return
        }
        tags.add(timelineTag)

        val tagView = LayoutInflater.from(context)
            .inflate(R.layout.layout_tag_image, this, false)
        val iconImageView = tagView.findViewById<ImageView>(R.id.tag_icon)
        val stringTextView = tagView.findViewById<TextView>(R.id.tag_string)
        var type = timelineTag.data.type
        // A non-positive drawable id means the type is resolved again by key, and the result is
        // written back into the tag's data.
        if (type.drawable <= 0) {
            type = ActionTypes.getActionType(context, type.key)
            timelineTag.data.type = type
        }
        if (type.drawable > 0 || type.seekBarText > 0) {
            // Seek bar text takes precedence over the icon when both are set.
            if (type.seekBarText > 0) {
                stringTextView.text = resources.getString(type.seekBarText)
                stringTextView.visibility = View.VISIBLE
                iconImageView.visibility = View.GONE
            } else {
                currentDrawable = DrawableResources.getVectorDrawable(iconImageView.context, type.drawable)
                iconImageView.setImageDrawable(currentDrawable)
                stringTextView.visibility = View.GONE
                iconImageView.visibility = View.VISIBLE
            }
            tagView.findViewById<View>(R.id.line).setBackgroundColor(
                ContextCompat.getColor(context, ActionTypes.getLineColor(type))
            )

            // This link between view and tag is what onClick, onLongClick, removeTag and onLayout
            // rely on.
            tagView.tag = timelineTag
            tagView.setOnClickListener(this)
            tagView.setOnLongClickListener(this)
            tagsLayout.addView(tagView)
        }
    }

    /**
     * Unlike timeline tags, an annotation tag always gets a view once it passes the duplicate
     * check.
     */
    private fun addAnnotationTag(timelineTag: AnnotationTimelineTag) {
        if (tags.contains(timelineTag)) {
            Log.d("SeekBarWithTimelineTags", "View already contains AnnotationTimelineTag")
            return
        }

        tags.add(timelineTag)

        val tagView = LayoutInflater.from(context)
            .inflate(R.layout.layout_tag_annotation_image, this, false)
        tagView.tag = timelineTag
        tagView.setOnClickListener(this)
        tagView.setOnLongClickListener(this)
        tagsLayout.addView(tagView)
    }

    /**
     * The comparison is strict. Example: times 100 and 104 are nearby, while 100 and 105 are not.
     * The entry equal to t is skipped so that a tag never matches itself.
     */
    private fun <T> hasNearbyTag(tags: List<T>, t: T): Boolean where T : TimelineTag {
        tags.forEach {
            if (t != it) {
                if (Math.abs(t.time - it.time) < 5) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Receives the position stored on the live indicator when it is clicked.
     */
    public interface LiveClickListener {
        fun onPositionSelected(position: Int)
    }

    /**
     * Click callbacks take only the tag. Long click callbacks also pass the clicked view.
     */
    interface TagInteractionListener {
        fun onTimelineTagLongClicked(tag: TagTimelineTag, clicked: View)

        fun onAnnotationTagLongClicked(tag: AnnotationTimelineTag, clicked: View)

        fun onTimelineTagClicked(tag: TagTimelineTag)

        fun onAnnotationTagClicked(tag: AnnotationTimelineTag)
    }

    /**
     * Chooses which subtype removeTagsOfType drops from the lists and the tags layer.
     */
    enum class TagType {
        TIMELINE,
        ANNOTATION
    }

    private companion object {
    }
}
