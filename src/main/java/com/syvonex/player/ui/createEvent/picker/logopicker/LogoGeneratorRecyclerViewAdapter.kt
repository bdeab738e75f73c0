/*
 * Shows a grid of logo choices in one of two PickerMode modes: colour swatches or image icons.
 * Both modes share one selectedPosition. A click reports the item's colour or image id to the
 * matching listener, redraws the clicked cell at once and rebinds only the cell that was selected
 * before. applyLogoInfo sets the mode and the chosen colour and image, and recalculateSelection
 * then turns those into a position, so it must run after applyLogoInfo.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.R
import app.crop.ui.PickerMode
import app.sharing.DrawableResources

/**
 * Item count always comes from colors, even in image mode, so imageIds needs at least as many
 * entries as colors.
 */
class LogoGeneratorRecyclerViewAdapter(
    context: Context,
    private val colors: List<Int>,
    private val imageIds: List<Int>,
    createLogoState: PickerMode
) :
    RecyclerView.Adapter<LogoGeneratorRecyclerViewAdapter.ImageHolder>() {
    private val whiteColor = Color.parseColor("#ffffffff")
    private val primaryDarkColor =
        context.resources.getColor(R.color.color_primary_dark)
    private val selectIcon = DrawableResources.getVectorDrawable(context, R.drawable.icv_select_icon)
    /**
     * Index of the highlighted cell in the current mode. It is null before any selection, and -1
     * when recalculateSelection finds no match, which highlights nothing.
     */
    private var selectedPosition: Int? = null
    private var logoState = createLogoState
    /**
     * Set only by applyLogoInfo, not by clicks. It locates the selected swatch and is also the
     * background of the selected image in image mode.
     */
    private var selectedColorId: Int? = null
    private var colorClickListener: ((Int) -> Unit)? = null
    private var imageClickListener: ((Int) -> Unit)? = null
    private var selectedImageId: Int? = null

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.team_logo_image)
        lateinit var teamLogo: ImageMergerView

        init {
            ButterKnife.bind(this, view)
        }
    }

    /**
     * Example: with cell 2 selected, a click on cell 5 sets selectedPosition to 5 and calls
     * notifyItemChanged(2). That rebind sees 5 ≠ 2 and clears cell 2's icon, while cell 5 is
     * updated directly through its holder.
     */
    private fun handleColorClick(position: Int, holder: ImageHolder, v: View) {
        colorClickListener?.invoke(colors[position])

        if (selectedPosition != null) {
            val oldValue = selectedPosition
            selectedPosition = position
            notifyItemChanged(oldValue!!)
        } else {
            this.selectedPosition = position
        }
        updateColorState(holder, selectedPosition, position)
    }

    /**
     * Hands over the selection the same way as a colour click; invalidate makes the merged view
     * redraw with its new background and tint.
     */
    private fun handleImageClick(position: Int, holder: ImageHolder, v: View) {
        imageClickListener?.invoke(imageIds[position])

        if (selectedPosition != null) {
            val oldValue = selectedPosition
            selectedPosition = position
            notifyItemChanged(oldValue!!)
        } else {
            this.selectedPosition = position
        }
        updateImageState(holder, selectedPosition, position)
        holder.teamLogo.invalidate()
    }

    /**
     * The selected image gets the chosen colour as background and a white icon; every other image
     * has no background and a dark primary icon.
     */
    private fun updateImageState(holder: ImageHolder, buttonId: Int?, position: Int) {
        if (buttonId == null || buttonId != position) {
            holder.teamLogo.setMergeBackgroundColor(null)
            holder.teamLogo.setImageColor(primaryDarkColor)
        } else {
            holder.teamLogo.setMergeBackgroundColor(selectedColorId)
            holder.teamLogo.setImageColor(whiteColor)
        }
    }

    /**
     * Only the selected swatch shows the select icon, scaled by the fixed 42/18 ratio and tinted
     * white; the others have no foreground image.
     */
    private fun updateColorState(
        holder: ImageHolder,
        buttonId: Int?,
        position: Int
    ) {
        if (buttonId == null || buttonId != position) {
            holder.teamLogo.setImageDrawable(null)
        } else {
            holder.teamLogo.setImageWithScale(selectIcon, 42f / 18f)
            holder.teamLogo.setImageColor(whiteColor)
        }
    }

    /**
     * indexOf gives -1 when the stored id is null or not in the list.
     */
    fun recalculateSelection() {
        selectedPosition = null
        selectedPosition = if (logoState == PickerMode.SELECT_COLOR) {
            colors.indexOf(selectedColorId)
        } else {
            imageIds.indexOf(selectedImageId)
        }
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val context = holder.teamLogo.context

        if (logoState == PickerMode.SELECT_COLOR) {
            updateColorState(holder, selectedPosition, position)
            holder.teamLogo.setMergeBackgroundColor(colors[position])
            // The click handler captures the position from this bind; a later rebind replaces it.
            holder.teamLogo.setOnClickListener { view -> handleColorClick(position, holder, view) }
        } else {
            // Image mode keeps the view's default scale
            holder.teamLogo.setImageWithScale(
                DrawableResources.getVectorDrawable(context, imageIds[position])
            )
            updateImageState(holder, selectedPosition, position)
            holder.teamLogo.setOnClickListener { view -> handleImageClick(position, holder, view) }
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.logo_generator_item_layout, viewGroup, false)
        )
    }

    /**
     * Clears the drawable so a reused holder does not briefly show the previous cell's icon or
     * image.
     */
    override fun onViewRecycled(holder: ImageHolder) {
        super.onViewRecycled(holder)
        holder.teamLogo.setImageDrawable(null)
    }

    fun setColorClickListener(listener: ((Int) -> Unit)?) {
        colorClickListener = listener
    }

    fun setImageClickListener(listener: ((Int) -> Unit)?) {
        imageClickListener = listener
    }

    /**
     * Does not move the selection or notify the list; call recalculateSelection afterwards and
     * refresh the items for the change to show.
     */
    fun applyLogoInfo(info: CreateLogoInfo) {
        logoState = info.createLogoState
        selectedColorId = info.color
        selectedImageId = info.imageId
    }
}
