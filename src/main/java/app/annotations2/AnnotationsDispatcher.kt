/*
 * Drives annotation presentation from playback time: once a presenter is created, start subscribes
 * a TimeTracker that reads the player's position every 16 ms, and each tick goes to the
 * presenter's updatePresentation. The other calls pass orientation changes and annotation data
 * straight to that same presenter.
 */
package app.annotations2

import android.util.Log
import app.annotations3.AnnotationsPresenter
import com.syvonex.annotations.data.drawable.ShapeParams
import com.syvonex.annotations.data.model.Annotation
import com.syvonex.player.sdk.SyvonexPlayerController
import com.syvonex.player.sdk.StreamType

class AnnotationsDispatcher(syvonexProcessor: SyvonexPlayerController,
                            private val playingStatesListener: AnnotationsPresenter.PlayingStatesListener) {

    /**
     * Only createPresenter sets this. Every method that uses it throws if createPresenter has not
     * run first, and that includes the tick listener.
     */
    private lateinit var annotationsPresenter: AnnotationsPresenter
    private val timeTracker = TimeTracker(syvonexProcessor, PRESENTATION_PERIOD_MS)

    private val timeListener = object : TimeTracker.OnTimeChangeListener {
        override fun onTimeChanged(currTime: Long) {
            Log.d(TAG, "onTimeChanged = $currTime")
            annotationsPresenter.updatePresentation(currTime)
        }
    }

    fun createPresenter(shapeParams: ShapeParams) {
        annotationsPresenter = AnnotationsPresenter(shapeParams, playingStatesListener)
    }

    fun start(playMode: StreamType) {
        // Any stream type other than HD returns without subscribing, so that mode gets no ticks
        // and no time-based updates.
        if (playMode != StreamType.HD) {
            Log.d(TAG, "Annotations will not be presented in ${playMode.name} mode. Only HD is supported.")
            return
        }
        Log.d(TAG, "Subscribing to time updates")
        timeTracker.setListener(timeListener)
        timeTracker.start()
    }

    fun stop() {
        Log.d(TAG, "Unsubscribing from time updates")
        timeTracker.stop()
    }

    fun updateOrientation(newOrientation: Int) {
        annotationsPresenter.onOrientationChanged(newOrientation)
    }

    fun dispatchAnnotation(entity: Annotation) {
        Log.d(TAG, "Dispatching single Annotation")
        // Wraps the single annotation in a one-element list, because the presenter takes lists.
        annotationsPresenter.presentAnnotation(arrayListOf(entity))
    }

    fun dispatchAnnotations(data: List<Annotation>) {
        annotationsPresenter.setAnnotations(data)
    }

    fun clear() {
        annotationsPresenter.clearAll()
    }

    companion object {
        private const val TAG = "AnnotationsDispatcher"
        private const val PRESENTATION_PERIOD_MS = 16L
    }
}
