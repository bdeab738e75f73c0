/*
 * Keeps a list of timed annotations and, as playback time arrives through updatePresentation,
 * starts the first unpresented, supported one whose appear time lies within 50 ms of that time.
 * Starting one pauses the player through the listener, draws its drawables with the shape delegate
 * and sets the presenting flag. After the annotation's duration a Handler callback clears the
 * shapes, resumes the player and clears the flag, which blocks all other annotations until then.
 * Orientation changes push the view's size to the coordinate converter.
 */
package app.annotations3

import android.os.Handler
import android.util.Log
import app.util2.Assertions
import app.util2.CoordinatesConverter
import com.syvonex.annotations.data.api.entity.format.AnnotationEntity
import com.syvonex.annotations.data.api.entity.format.DrawableEntity
import com.syvonex.annotations.data.drawable.ShapeParams
import com.syvonex.annotations.data.model.Annotation
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView
import shapes.AddShapeDelegate
import shapes.ShapeDelegateFactory

class AnnotationsPresenter(
    private val shapeParams: ShapeParams,
    private val playingStatesListener: PlayingStatesListener
) {

    /**
     * Replaced in place by setAnnotations and emptied by clearAll; updatePresentation rewrites
     * each entry's isPresented flag as time moves.
     */
    private val annotations: MutableList<Annotation> = mutableListOf()

    private val drawer: AddShapeDelegate = ShapeDelegateFactory.createAdd(shapeParams)

    /**
     * Written by startPresentation and by the delayed endPresentation callback, and read in
     * updatePresentation; volatile makes each write visible to other threads.
     */
    @Volatile
    private var presenting = false

    /**
     * Inclusive window of plus or minus 50 ms: at position 1000 the range is 950..1050, so appear
     * time 1050 matches and 1051 does not.
     */
    private fun isInThreshold(playerPositionMillis: Long, drawableAppearTime: Int): Boolean {
        val threshold = 50L
        val threshold1 = playerPositionMillis - threshold
        val threshold2 = playerPositionMillis + threshold
        val isInThreshold = threshold1 <= drawableAppearTime && drawableAppearTime <= threshold2
        if (isInThreshold) Log.d(
            "AnnotationsPresenter",
            "Drawable time: $drawableAppearTime is in threshold range: $threshold1..$threshold2"
        )
        return isInThreshold
    }

    private fun startPresentation(drawables: List<DrawableEntity>, duration: Long) {
        Log.d("AnnotationsPresenter", "Starting presentation...")
        playingStatesListener.onPause()
        Log.d("AnnotationsPresenter", "Pausing player...")
        presenting = true
        presentDrawables(drawables)
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // Looper thread, and endPresentation runs there after duration milliseconds.
        Handler().postDelayed({ endPresentation() }, duration)
    }

    private fun endPresentation() {
        Log.d("AnnotationsPresenter", "Removing all annotations...")
        drawer.clear()
        Log.d("AnnotationsPresenter", "Resuming player...")
        playingStatesListener.onResume()
        // Cleared last, so updatePresentation stays blocked until shapes are gone and the player
        // has resumed.
        presenting = false
    }

    private fun presentDrawables(drawables: List<DrawableEntity>) {
        for (drawableEntity in drawables) {
            drawer.setEntity(drawableEntity)
            drawer.addShapeOfType(drawableEntity.type)
        }
    }

    fun onOrientationChanged(newOrientation: Int) {
        val surface = shapeParams.annotationsView
        // Posting waits for the view's message queue, so width and height are read after the view
        // handles pending layout work.
        surface.post { updateSurfaceSize(surface) }
    }

    /**
     * Presents the drawables of exactly one annotation right away.
     */
    fun presentAnnotation(single: ArrayList<Annotation>) {
        // Draws at once without pausing the player or setting presenting, and the shapes stay
        // until clearAll or an ended presentation clears the delegate.
        Assertions.checkCondition(
            single.size == 1,
            "Annotations count can not be ${single.size}"
        )
        val annotation = single[0]
        presentDrawables(annotation.data!!.drawables)
    }

    fun clearAll() {
        drawer.clear()
        annotations.clear()
    }

    /**
     * Returns as soon as a presentation is active, so at most one annotation starts per call and
     * later entries keep their flags until it ends.
     */
    fun updatePresentation(timeMillis: Long) {
        for (annotation in annotations) {
            if (presenting) {
                Log.d(
                    "AnnotationsPresenter", "Annotation with ID:" + annotation.id +
                            " is currently presenting. Can't present another one."
                )
                return
            }
            if (!annotation.isPresented && isInThreshold(
                    timeMillis,
                    annotation.appearTime
                ) && annotation.isSupported
            ) {
                val data: AnnotationEntity? = annotation.data
                // Supported annotations are expected to carry data; a null value throws here.
                startPresentation(data!!.drawables, data.duration)
                // Set after starting so later calls inside the same 50 ms window do not restart
                // it.
                annotation.isPresented = true
            } else {
                // Marks the annotation as handled once playback passes its appear time, so seeking
                // over it skips it, while seeking back out of its threshold window re-arms it.
                annotation.isPresented = timeMillis >= annotation.appearTime ||
                        (annotation.isPresented && isInThreshold(timeMillis, annotation.appearTime))
            }
        }
    }

    /**
     * Any isPresented flags already set on the given objects are kept, so previously passed
     * annotations stay skipped.
     */
    fun setAnnotations(data: List<Annotation>) {
        this@AnnotationsPresenter.annotations.clear()
        this@AnnotationsPresenter.annotations.addAll(data)
    }

    interface PlayingStatesListener {
        fun onResume()
        fun onPause()
    }

    companion object {
        /**
         * Reads the view's current pixel size; gets called only through the post in
         * onOrientationChanged.
         */
        private fun updateSurfaceSize(surface: SurfaceAnnotationsView) {
            CoordinatesConverter.setContainerSize(surface.width, surface.height)
        }
    }
}
