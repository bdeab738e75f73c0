/*
 * Drives a two-step logo picker in which the user first picks a background colour and then an icon
 * from a four-column grid. The chosen pair is merged into an image, and its Uri is passed to the
 * TeamLogoCallback. All selection state lives in one CreateLogoInfo, restored from the saved
 * Bundle. The adapter's click listeners write into it, and the step methods push it back to the
 * adapter. onViewCreated must run before any step or click can take effect, and onDestroyView
 * unbinds the views and drops the callback.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.syvonex.player.R
import di.CommonFactory
import app.crop.ui.PickerMode
import app.crop.ui.TeamLogoCallback
import java.io.IOException
import java.util.Random

class TeamLogoGeneratorManager(commonFactory: CommonFactory,
                               private var view: TeamLogoCallback?,
                               savedInstanceState: Bundle?) {

    companion object {

        private val defaultSize = Pair(300, 300)
        /**
         * The palette is parsed only on the first read of colorList, so Color.parseColor runs once
         * per process; it holds eight entries, as iconResIds does.
         */
        private val colorPaletteLazy: Lazy<List<Int>> = lazy {
            val colorStringList = listOf(
                "#b71c1c", // red
                "#6b30b4",
                "#0288d1", // blue
                "#134899",
                "#4caf50", // green
                "#00796b",
                "#ff8f00",
                "#cbbd07"
            )
            colorStringList.map(Color::parseColor)
        }
        private val colorList get(): List<Int> = colorPaletteLazy.value
        private val iconResIds = listOf(R.drawable.icv_team_icon_1, R.drawable.icv_team_icon_2, R.drawable.icv_team_icon_3, R.drawable.icv_team_icon_4,
            R.drawable.icv_team_icon_5, R.drawable.icv_team_icon_6, R.drawable.icv_team_icon_7, R.drawable.icv_team_icon_8)

        /**
         * Returns null for an empty list; otherwise nextInt(size) yields an index from 0 to
         * size-1, so for size 8 the result is 0..7.
         */
        private fun <E> List<E>.pickRandom() = if (isNotEmpty()) get(Random().nextInt(size)) else null

        @Throws(IOException::class)
        fun createRandomLogo(context: Context): Uri {
            // The !! cannot fail here because both lists are non-empty constants.
            val imageId = iconResIds.pickRandom()!!
            val colorId = colorList.pickRandom()!!
            // Needs no UI state and can be called without a manager instance; an IOException from
            // saving reaches the caller.
            return ImageMergerView.saveMergedImage(context, imageId, backgroundColor = colorId)
        }
    }

    @BindView(R.id.team_logo_generator_label)
    lateinit var logoGeneratorLabel: TextView

    @BindView(R.id.logo_generator_negative_button)
    lateinit var negativeButton: Button

    @BindView(R.id.logo_generator_positive_button)
    lateinit var positiveButton: Button

    @BindView(R.id.icons_recycler_view)
    lateinit var recyclerView: RecyclerView
    private val toaster = commonFactory.toastFacade
    private var unbinder: Unbinder? = null

    private var adapter: LogoGeneratorRecyclerViewAdapter? = null
    private var rootLayout: ConstraintLayout? = null
    /**
     * The step and any earlier choices survive recreation under "create_logo_info_bundle"; without
     * saved state a new CreateLogoInfo is used.
     */
    private var logoInfo: CreateLogoInfo = savedInstanceState?.getParcelable<CreateLogoInfo>("create_logo_info_bundle") ?: CreateLogoInfo()

    /**
     * Turns off vertical scrolling so the grid cannot be scrolled vertically.
     */
    private class NonScrollingGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
        override fun canScrollVertically() = false
    }

    private fun setupRecycler(context: Context) {
        val lm = NonScrollingGridLayoutManager(context, 4)
        // The adapter gets the same colour and icon lists used by createRandomLogo, plus the
        // restored step.
        adapter = LogoGeneratorRecyclerViewAdapter(context, colorList, iconResIds, logoInfo.createLogoState)
        adapter!!.apply {
            // Each pick is stored in logoInfo; the step methods later re-read logoInfo to decide
            // whether the positive button is enabled.
            setImageClickListener {
                logoInfo.imageId = it
                positiveButton.isEnabled = true
            }
            setColorClickListener {
                logoInfo.color = it
                positiveButton.isEnabled = true
            }
        }
        lm.canScrollVertically()
        recyclerView.layoutManager = lm
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        // Only SELECT_COLOR opens the colour step; any other state tries the icon step, which
        // shows a toast instead if no colour is stored yet.
        if (logoInfo.createLogoState == PickerMode.SELECT_COLOR)
            showColorStep()
        else
            showIconStep()
    }

    @OnClick(R.id.logo_generator_negative_button)
    fun onNegativeClick() {
        // In the colour step this button cancels the whole picker; in the icon step it goes back
        // to the colour step.
        if (logoInfo.createLogoState == PickerMode.SELECT_COLOR)
            view?.onLogoGeneratorCancel()
        else
            showColorStep()
    }

    @OnClick(R.id.logo_generator_positive_button)
    fun onPositiveClick() {
        // Order matters: the colour step always advances, and the icon step submits only once an
        // image is chosen.
        when {
            logoInfo.createLogoState == PickerMode.SELECT_COLOR -> showIconStep()
            logoInfo.imageId != null -> submitLogo()
            else -> toaster.showText("Please select image first", 1, 0)
        }
    }

    private fun showColorStep() {
        logoInfo.createLogoState = PickerMode.SELECT_COLOR
        // All UI updates sit inside adapter?.apply, so nothing changes before setupRecycler has
        // built the adapter.
        adapter?.apply {
            applyLogoInfo(logoInfo)
            recalculateSelection()
            notifyDataSetChanged()
            positiveButton.isEnabled = logoInfo.color != null
            negativeButton.setText(R.string.dialog_cancel)
            positiveButton.setText(R.string.next_text)
            logoGeneratorLabel.setText(R.string.create_event_choose_color)
        }
    }

    private fun showIconStep() {
        // apply returns its receiver, so the test is simply color != null; the state moves to
        // SELECT_IMAGE only in that case.
        if (logoInfo.color.apply { if (this != null) logoInfo.createLogoState = PickerMode.SELECT_IMAGE } != null) {
            adapter?.apply {
                applyLogoInfo(logoInfo)
                recalculateSelection()
                notifyDataSetChanged()
                positiveButton.isEnabled = logoInfo.imageId != null
                negativeButton.setText(R.string.back_text)
                positiveButton.setText(R.string.done_text)
                logoGeneratorLabel.setText(R.string.create_event_choose_icon)
            }
        } else {
            toaster.showText("Please select color first", 1, 0)
        }
    }

    private fun submitLogo() {
        val imageId = logoInfo.imageId
        val colorId = logoInfo.color
        if (imageId != null && colorId != null) {
            // The context comes from rootLayout, so after unbindViews clears it, submitting does
            // nothing.
            val context = rootLayout?.context
            context?.let {
                try {
                    val uri = ImageMergerView.saveMergedImage(it, imageId, backgroundColor = colorId)
                    view?.onLogoGenerated(uri)
                } catch (e: IOException) {
                    toaster.setGravity(R.string.application_error, 1, 0)
                }
            }
        } else
            toaster.setGravity(R.string.application_error, 1, 0)
    }

    fun onViewCreated(parentView: View) {
        // Clears any earlier binding first, so a repeated call rebinds cleanly; the !! throws if
        // the layout lacks generate_team_logo_root.
        unbindViews()
        rootLayout = parentView.findViewById(R.id.generate_team_logo_root)
        unbinder = ButterKnife.bind(this, rootLayout!!)
        setupRecycler(parentView.context)
    }

    fun onDestroyView() {
        unbindViews()
        // Dropping the callback means later clicks can no longer report a cancel or a generated
        // logo.
        view = null
    }

    fun unbindViews() {
        unbinder?.unbind()
        unbinder = null
        rootLayout = null
    }

    /**
     * Calls func once with the fixed 300 by 300 pair.
     */
    fun withDefaultSize(func: (Pair<Int, Int>) -> Unit) = func(defaultSize)

    fun setViewVisibility(visibility: Int) {
        rootLayout?.visibility = visibility
    }

}
