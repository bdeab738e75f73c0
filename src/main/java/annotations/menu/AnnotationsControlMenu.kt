/*
 * Runs the annotation editing menu: it binds the menu's buttons and turns taps into calls on a
 * shape delegate built from ShapeParams and into AnnotationMenuListener callbacks. It also mirrors
 * the selected shape's colour and stroke in two circle views. Duration, colour and line size each
 * come from a CyclicValues subclass whose index moves forward on every tap and is cleared by
 * resetMenu. A shape's timing window starts at the last position given to onPlayerPaused and ends
 * the chosen number of milliseconds later. Selection events from the annotations view enable or
 * reset the line controls, and showModeWithDuration sets the title, lock state and visibility for
 * each mode.
 */
package annotations.menu

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import annotations.shape.AnnotationShape
import app.annotations2.AnnotationMode
import app.util2.CoordinatesConverter
import com.syvonex.annotations.data.drawable.ShapeParams
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView
import com.syvonex.player.R
import com.syvonex.player.view.CirclesDrawableView
import com.syvonex.player.view.InterceptableConstraintLayout
import shapes.DefaultShapeDelegate
import shapes.ShapeDelegateFactory

/**
 * Annotations control menu.
 */
class AnnotationsControlMenu(
    private val menuRootView: InterceptableConstraintLayout,
    private val shapeParams: ShapeParams,
    private val listener: AnnotationMenuListener
) {

    /**
     * Each option cycle starts at index -1, so its first next() returns its first value.
     */
    private val durationOptions = DurationOptions()
    private val colorOptions = ColorOptions()
    private val sizeOptions = LineSizeOptions()
    /**
     * Shape delegate built from the same ShapeParams whose annotationsView the menu locks, shows
     * and listens to.
     */
    private val shapesController: DefaultShapeDelegate = ShapeDelegateFactory.createDefault(
        shapeParams
    )

    /**
     * These lateinit views are assigned only in bindViews, so reading any of them before init has
     * run would throw.
     */
    private lateinit var titleView: TextView
    private lateinit var durationView: TextView
    private lateinit var lineColorView: CirclesDrawableView
    private lateinit var lineSizeView: CirclesDrawableView

    private lateinit var removeView: View
    private lateinit var lineColorRootView: View
    private lateinit var lineSizeRootView: View
    private lateinit var removeRootView: View

    /**
     * Stays -1 until onPlayerPaused is called, so an earlier 2000 ms timing becomes the window
     * -1..1999.
     */
    private var pausedPosition: Int = -1

    /**
     * Declared above init, so it is already built when bindViews registers it with the annotations
     * view.
     */
    private val shapesListener = object : SurfaceAnnotationsView.SelectionListener {

        override fun onShapeUnselected() {
            resetLineControls()
        }

        override fun onShapeSelected(shape: AnnotationShape) {
            applyShapeStyle(shape)
        }
    }

    init {
        bindViews()
        // With true this stops the menu root from intercepting touches and unlocks the annotations
        // view, so shapes can be drawn right after construction.
        setTouchLocked(true)
    }

    private fun updateLineSizeView() {
        // Index 0 gives the smallest step: with a max radius of 30 and three sizes this is 30 / 3
        // * 1 = 10.
        val currentRadius =
            AnnotationMenuUtils.radiusForIndex(
                lineSizeView,
                0,
                sizeOptions.size
            )

        lineSizeView.setInnerRadius(currentRadius)
    }

    private fun onClearClicked(view: View?) {
        listener.onClearRequested()
    }

    private fun onCloseClicked(view: View?) {
        listener.onCloseRequested()
    }

    private fun onDurationClicked(view: View?) {
        cycleDuration()
    }

    private fun onSaveClicked(view: View?) {
        saveAnnotations()
    }

    private fun onLineColorClicked(view: View?) {
        cycleColor()
    }

    private fun onLineSizeClicked(view: View?) {
        cycleSize()
    }

    private fun onRemoveClicked(view: View?) {
        // The line controls are reset straight after removal, whether or not an unselect callback
        // follows.
        shapesController.removeSelectedShape()
        resetLineControls()
    }

    private fun onEllipseClicked(view: View?) {
        shapesController.addOval()
    }

    private fun onCrossClicked(view: View?) {
        shapesController.addCross()
    }

    private fun onArrowClicked(view: View?) {
        shapesController.addArrow()
    }

    private fun saveAnnotations() {
        // With no added shapes this keeps drawing open and only logs; otherwise it makes the menu
        // intercept touches and locks the annotations view before the listener saves.
        if (shapeParams.annotationsView.hasAddedShapes) {
            setTouchLocked(false)
            listener.onSaveRequested()
        } else {
            Log.d(TAG, "Surface View does not contain annotations!")
            setTouchLocked(true)
        }
    }

    private fun updateLineColorRadius() {
        // Passes the last size index with the size count, so the colour circle always gets the
        // full inner radius (max / 3 * 3).
        val radius =
            AnnotationMenuUtils.radiusForIndex(
                lineColorView,
                sizeOptions.size - 1,
                sizeOptions.size
            )

        lineColorView.setInnerRadius(radius)
    }

    private fun applyShapeStyle(shape: AnnotationShape) {
        // Moves the colour cycle to the shape's colour so the next colour tap goes on from it; a
        // colour not in the palette sets index -1 and the next tap gives the first colour.
        colorOptions.setCurrentValue(shape.paint.color)
        lineColorView.setInnerColor(shape.paint.color)

        val sizeRelative =
            CoordinatesConverter.pixelToRelativeX(shape.paint.strokeWidth)

        // Exact Float match against the size options; a miss gives -1, which radiusForIndex turns
        // into radius 0. The size cycle's own index is not changed, so the next size tap goes on
        // from the last cycled size.
        val sizeIndex = sizeOptions.indexOfValue(sizeRelative)
        val radius =
            AnnotationMenuUtils.radiusForIndex(
                lineSizeView,
                sizeIndex,
                sizeOptions.size
            )

        lineSizeView.setInnerRadius(radius)
        lineSizeView.setInnerColor(ContextCompat.getColor(
            lineSizeView.context,
            R.color.annotation_text_color
        ))

        setLineControlsEnabled(true)
    }

    private fun setMenuVisible(shouldShow: Boolean) {
        menuRootView.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun resetLineControls() {
        // Back to the unselected look: default colours, smallest radius, icon colour, and disabled
        // line and remove controls.
        lineColorView.applyDefaultColors()

        val radius =
            AnnotationMenuUtils.radiusForIndex(
                lineSizeView,
                0,
                sizeOptions.size
            )

        lineSizeView.setInnerRadius(radius)
        lineSizeView.setInnerColor(ContextCompat.getColor(
            lineSizeView.context,
            R.color.annotation_circle_icon_color
        ))

        setLineControlsEnabled(false)
    }

    private fun seekRelative(duration: Int) {
        // Example: paused at 10000 with 3000 gives the window 10000..13000.
        shapesController.setTiming(
            pausedPosition,
            pausedPosition + duration
        )
    }

    private fun cycleDuration() {
        // Moves the duration on: after a reset the first call gives 2000 and shows "2s", then
        // 3000, 5000, and back to 2000.
        val durationInMillis = durationOptions.next()
        durationView.text = AnnotationMenuUtils.formatDuration(durationInMillis)

        seekRelative(durationInMillis.toInt())
        listener.onDurationChanged(durationInMillis)
    }

    private fun cycleColor() {
        val value = colorOptions.next()
        lineColorView.setInnerColor(value)

        listener.onLineColorChanged(value)
    }

    private fun cycleSize() {
        val value = sizeOptions.next()
        // Reads currentIndex after next(), so the circle grows with the size: index 0, 1, 2 give
        // max/3, 2·max/3 and max.
        val radius = AnnotationMenuUtils.radiusForIndex(
            lineSizeView,
            sizeOptions.currentIndex,
            sizeOptions.size
        )

        lineSizeView.setInnerRadius(radius)

        listener.onLineSizeChanged(value)
    }

    private fun setLineControlsEnabled(enable: Boolean) {
        lineColorRootView.isEnabled = enable
        lineSizeRootView.isEnabled = enable
        removeRootView.isEnabled = enable
        removeView.isEnabled = enable
    }

    /**
     * true lets touches through the menu and unlocks the annotations view; false makes the menu
     * intercept touches and locks the annotations view.
     */
    private fun setTouchLocked(enable: Boolean) {
        if (enable) {
            menuRootView.setInterceptTouchEvent(false)
            shapeParams.annotationsView.isLocked = false
        } else {
            menuRootView.setInterceptTouchEvent(true)
            shapeParams.annotationsView.isLocked = true
        }
    }

    private fun applyStoredDuration() {
        // getCurrent gives the first value while the index is -1, so this is null only if the
        // option array is empty.
        val duration = durationOptions.getCurrent()

        if (duration == null) {
            Log.w(TAG, "duration is null")
        } else {
            seekRelative(duration.toInt())
        }
    }

    private fun bindViews() {

        titleView = menuRootView.findViewById(R.id.annotation_menu_title)
        durationView = menuRootView.findViewById(R.id.annotation_time_duration_label)
        lineColorView = menuRootView.findViewById(R.id.annotation_line_color_view)
        lineSizeView = menuRootView.findViewById(R.id.annotation_line_size_view)

        removeView = menuRootView.findViewById(R.id.annotation_remove_view)
        lineColorRootView = menuRootView.findViewById(R.id.annotation_line_color)
        lineSizeRootView = menuRootView.findViewById(R.id.annotation_line_size)
        removeRootView = menuRootView.findViewById(R.id.annotation_remove)

        menuRootView.findViewById<View>(R.id.annotation_menu_clear)
            .setOnClickListener { onClearClicked(it) }

        menuRootView.findViewById<View>(R.id.annotation_close)
            .setOnClickListener { onCloseClicked(it) }

        menuRootView.findViewById<View>(R.id.annotation_time_duration)
            .setOnClickListener { onDurationClicked(it) }

        menuRootView.findViewById<View>(R.id.save_annotation)
            .setOnClickListener { onSaveClicked(it) }

        lineColorRootView.setOnClickListener { onLineColorClicked(it) }
        lineSizeRootView.setOnClickListener { onLineSizeClicked(it) }
        removeRootView.setOnClickListener { onRemoveClicked(it) }

        menuRootView.findViewById<View>(R.id.annotation_ellipse)
            .setOnClickListener { onEllipseClicked(it) }

        menuRootView.findViewById<View>(R.id.annotation_cross)
            .setOnClickListener { onCrossClicked(it) }

        menuRootView.findViewById<View>(R.id.annotation_arrow)
            .setOnClickListener { onArrowClicked(it) }

        shapeParams.annotationsView.addSelectionListener(shapesListener)

        // Radius updates are queued with post, so they run later than construction on the view's
        // message queue.
        lineColorView.post {
            updateLineColorRadius()
        }

        lineSizeView.post {
            updateLineSizeView()
        }
    }

    /**
     * @return true if menu visible, false otherwise.
     */
    fun isMenuVisible(): Boolean {
        return menuRootView.visibility == View.VISIBLE
    }

    fun resetController() {
        shapesController.clear()
    }

    /**
     * Stores the position first, because applyStoredDuration builds the timing window from it.
     */
    fun onPlayerPaused(value: Int) {
        Log.d(TAG, "Player paused at: $value millis")
        this.pausedPosition = value
        applyStoredDuration()
    }

    fun showMode(mode: AnnotationMode) {
        // Same as EDIT or ADD with duration 0; in EDIT this shows an empty label and sets a
        // zero-length window.
        showModeWithDuration(mode)
    }

    fun showModeWithDuration(mode: AnnotationMode, duration: Long = 0) {

        shapeParams.annotationsView.visibility = View.VISIBLE

        when (mode) {
            AnnotationMode.ADD -> {
                titleView.text = menuRootView
                    .context.getString(R.string.player_annotations_menu_add_title)

                // Each entry into ADD moves the duration cycle on one step unless resetMenu ran in
                // between.
                cycleDuration()
                shapeParams.annotationsView.isLocked = false
                setMenuVisible(true)
            }

            AnnotationMode.EDIT -> {

                titleView.text = menuRootView
                    .context.getString(R.string.player_annotations_menu_edit_title)

                // A duration not in 2000/3000/5000 sets the index to -1, so a later pause applies
                // 2000 rather than this value.
                durationOptions.setCurrentValue(duration)

                seekRelative(duration.toInt())
                listener.onDurationChanged(duration)

                durationView.text = AnnotationMenuUtils.formatDuration(duration)
                shapeParams.annotationsView.isLocked = false

                setMenuVisible(true)
            }

            AnnotationMode.SHOW -> {
                // Only SHOW locks the annotations view and hides the menu; every mode makes the
                // annotations view visible.
                shapeParams.annotationsView.isLocked = true
                setMenuVisible(false)
            }
        }
    }

    /**
     * @param allow true if intercept events not allowed, otherwise false.
     */
    fun setInteractionAllowed(allow: Boolean) {
        // Same effect as setTouchLocked with the same flag.
        menuRootView.setInterceptTouchEvent(!allow)
        shapeParams.annotationsView.isLocked = !allow
    }

    fun resetMenu() {
        // Clears all three option cycles and the shapes, then hides the annotations view but
        // leaves it unlocked.
        durationOptions.reset()
        colorOptions.reset()
        sizeOptions.reset()

        shapesController.clear()

        setMenuVisible(false)

        shapeParams.annotationsView.isLocked = false
        shapeParams.annotationsView.visibility = View.INVISIBLE
    }

    /**
     * Listener for annotations menu. Created
     * for intercept menu buttons events.
     */
    interface AnnotationMenuListener {

        fun onClearRequested()

        fun onCloseRequested()

        /**
         * @param duration - annotation duration.
         */
        fun onDurationChanged(duration: Long)

        fun onSaveRequested()

        /**
         * @param color - line color in ARGB format.
         */
        fun onLineColorChanged(color: Int)

        /**
         * @param lineSize - line size value.
         */
        fun onLineSizeChanged(lineSize: Float)
    }


    /**
     * Log tag for this menu.
     */
    companion object {
        private const val TAG = "AnnotationsControlMenu"
    }
}
