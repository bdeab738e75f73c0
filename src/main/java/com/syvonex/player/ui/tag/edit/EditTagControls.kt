package com.syvonex.player.ui.tag.edit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.ResourceIds
import app.tagedit.controller.Constraints
import app.tagedit.controller.Range
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Tag

/**
 * The tag editor overlay: title, close, apply, play/pause and cut-clip buttons, and a
 * DoubleSeekBarLayout for the tag's range. Button taps and changes go to editTagControlsListener;
 * range changes also go to rangeListener.
 */
class EditTagControls @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface EditTagControlsListener {
        fun onContainerClick()
        fun onCloseRequested()
        fun onPlayPauseRequested()
        fun onCutClipRequested()
        fun onTagTimeChanged()
        fun onApplyRequested()
    }

    var editTagControlsListener: EditTagControlsListener? = null
    var rangeListener: ((Range) -> Unit)? = null

    /**
     * Null until addTagLayout has run.
     */
    var layout: DoubleSeekBarLayout? = null
        private set

    private var boundTag: Tag? = null

    init {
        View.inflate(context, R.layout.edit_tag_controls, this)
        setOnClickListener { editTagControlsListener?.onContainerClick() }
        findViewById<View>(ResourceIds.edit_tag_close_button)?.setOnClickListener { editTagControlsListener?.onCloseRequested() }
        findViewById<View>(ResourceIds.edit_tag_apply_button)?.setOnClickListener { editTagControlsListener?.onApplyRequested() }
        findViewById<View>(ResourceIds.edit_tag_play_pause)?.setOnClickListener { editTagControlsListener?.onPlayPauseRequested() }
        findViewById<View>(ResourceIds.edit_tag_menu_cut_clip)?.setOnClickListener { editTagControlsListener?.onCutClipRequested() }
    }

    fun bindTag(tag: Tag) {
        boundTag = tag
        findViewById<TextView>(ResourceIds.edit_tag_title)?.text = tag.type.title
    }

    /**
     * Shows the tag's range [time - startTime, time + endTime] on a strip over the whole video
     * (0..duration). The selection stays at least minLength long and within maxLength of the tag
     * time on each side. Moving the whole strip moves the tag time with it.
     */
    fun addTagLayout(tag: Tag, duration: Int, minLength: Int, maxLength: Int) {
        boundTag = tag
        val selected = Range(tag.time - (tag.startTime ?: 0), tag.time + (tag.endTime ?: 0))
        val total = Range(0, maxOf(duration, selected.upper))
        val allowed = Range(maxOf(total.lower, tag.time - maxLength), minOf(total.upper, tag.time + maxLength))
        val visible = Range(allowed.lower, allowed.upper)
        val constraints = Constraints(allowed, total, selected, tag.time, visible, minLength)

        val seekBar = layout ?: DoubleSeekBarLayout(context).also { created ->
            val container = findViewById<ViewGroup>(ResourceIds.seekbar) ?: this
            container.addView(created, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            layout = created
        }
        seekBar.rangeListener = { range -> rangeListener?.invoke(range) }
        seekBar.timeListener = { time ->
            boundTag?.time = time
            editTagControlsListener?.onTagTimeChanged()
        }
        seekBar.setConstraints(constraints)
    }
}
