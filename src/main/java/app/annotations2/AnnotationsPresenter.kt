/*
 * Manages annotations for one event: it loads the event's HD VOD annotations, saves drawn shapes
 * as a new or updated annotation, and deletes one. The mode field picks the save path: saveShapes
 * goes to createAnnotation in ADD mode and to updateAnnotation in EDIT mode. Both paths send the
 * shapes through the service, then fetch the saved result by URL and hand it to the view. Every
 * view call is null-safe, so once destroy clears the view, late network callbacks change nothing
 * on screen.
 */
package app.annotations2

import android.util.Log
import annotations.shape.AnnotationShape
import app.annotations.AnnotationsDownloader
import app.annotations.AnnotationsListener
import app.annotations.AnnotationsRequest
import app.events3.EventStore
import app.player.control.Lifecycle
import app.util.AppUtils
import com.syvonex.annotations.data.api.AnnotationMapper
import com.syvonex.annotations.data.api.AnnotationsServiceWrapper
import com.syvonex.annotations.data.api.entity.AnnotationData
import com.syvonex.annotations.data.api.request.CreateOrUpdateRequestData
import com.syvonex.annotations.data.api.request.TargetType
import com.syvonex.annotations.data.api.request.VideoType
import com.syvonex.annotations.data.model.Annotation
import com.syvonex.core.model.Failure
import com.syvonex.player.core.presentation.model.Event
import timeline.AnnotationTimelineTag
import video.quality.VideoQuality

class AnnotationsPresenter(private val event: Event,
                           private val annotationService: AnnotationsServiceWrapper,
                           private var view: AnnotationsView?) : Lifecycle {

    private var editedAnnotation: Annotation? = null
    /**
     * Starts as SHOW through reset, and editAnnotation switches it to EDIT. ADD has to be set from
     * outside before saveShapes will create anything.
     */
    var mode: AnnotationMode? = null
    /**
     * The caller sets both before saving. timestamp goes into every create or update request, and
     * startTime becomes the appear time of a new annotation. reset puts startTime back to -1 but
     * leaves timestamp as it is.
     */
    var timestamp: Long = -1
    var startTime: Int = -1

    init {
        AppUtils.checkNotNull(event, "Event can not be null")
        AppUtils.checkNotNull(view, "View cannot be null in constructor")
        reset()
    }

    override fun start() {
        // Nothing happens
    }

    override fun destroy() {
        editedAnnotation = null
        mode = null
        view = null
    }

    /**
     * Returns to SHOW and drops the edited annotation, so a later saveShapes is only logged until
     * the mode changes again.
     */
    fun reset() {
        mode = AnnotationMode.SHOW
        startTime = -1
        editedAnnotation = null
    }

    fun saveShapes(shapes: List<AnnotationShape>) {
        when (mode) {
            AnnotationMode.ADD -> createAnnotation(shapes)
            AnnotationMode.EDIT -> updateAnnotation(shapes)
            else -> Log.w(TAG, "Can't Create or Update Annotation in ${mode?.name} mode")
        }
    }

    fun editAnnotation(annotation: Annotation) {
        editedAnnotation = annotation
        mode = AnnotationMode.EDIT
        view?.onEditAnnotation(annotation)
    }

    fun loadAnnotations() {
        // Personal content and demo events return early, so the view gets no callback at all, not
        // even onNoAnnotations.
        if (EventStore.isPersonalContent(event) || EventStore.isDemoEvent(event)) {
            Log.d(TAG, "Event is clip. Annotations are not supported.")
            return
        }
        val request = AnnotationsRequest.Builder()
                .setTargetId(event.mainBackEndId)
                .setTargetType(TargetType.EVENT)
                .setVideoType(VideoType.VOD)
                .setVideoMode(VideoQuality.HD)
                .setLoadListener(loadListener)
                .build()
        AnnotationsDownloader.load(request)
    }

    fun deleteAnnotation(timelineTag: AnnotationTimelineTag) {
        // The first fold branch reports success and then loads the full list again, so the
        // timeline tags and annotations are fetched anew.
        annotationService.delete(timelineTag.data.id) { it ->
            it.fold({ _ ->
                view?.onDeleteSuccess(timelineTag)
                loadAnnotations()
            },
                    { _ -> view?.onDeleteFailed() })
        }
    }

    private val loadListener = object : AnnotationsListener {
        override fun onAnnotationsLoaded(annotations: List<Annotation>) {
            // An empty result reaches the view only as onNoAnnotations. Otherwise one timeline tag
            // is built per annotation (three annotations give three tags), and the tags are shown
            // before the annotations.
            if (annotations.isNullOrEmpty()) {
                Log.d(TAG, "No annotations. Nothing to draw. Skipping...")
                view?.onNoAnnotations()
                return
            }

            val tags = mutableListOf<AnnotationTimelineTag>()
            annotations.forEach { tags.add(AnnotationTimelineTag(it)) }

            if (tags.isNotEmpty()) {
                view?.showTimelineTags(tags)
            }
            view?.showAnnotations(annotations)
        }

        // This is only logged. The view is not told, so it keeps whatever it showed before.
        override fun onFailure(failure: Failure) {
            Log.e(TAG, "Failed to load annotations.")
        }
    }

    private fun createAnnotation(shapes: List<AnnotationShape>) {
        view?.showLoading()
        // onCreateSuccess resets the presenter, so the time is kept here for the reloaded annotation.
        val appearTime = startTime
        // No id is passed here. updateAnnotation, by contrast, adds false and the edited
        // annotation's id.
        val data = AnnotationsServiceWrapper.CreateUpdateData(shapes, timestamp, buildRequestData(appearTime))

        annotationService.createOrUpdateAnnotation(data, object: AnnotationsServiceWrapper.CreateOrUpdateAnnotationsResult {
            override fun onSuccess(data: AnnotationData?) {
                view?.hideLoading()
                view?.onCreateSuccess()

                val url = data?.data?.url
                downloadAnnotation(url, appearTime)
            }

            override fun onFailure(failure: Failure) {
                view?.hideLoading()
                view?.onCreateFailed()
            }

        })
    }

    /**
     * A missing or empty URL in the save response ends here with only a log line, after the view
     * has already received its success callback.
     */
    private fun downloadAnnotation(url: String?, appearTime: Int) {
        if (url.isNullOrEmpty()) {
            Log.d(TAG, "Can't download Annotation. Url: $url")
            return
        }

        view?.showLoading()

        annotationService.downloadAnnotation(url) {
            // Loading is hidden before the result is checked, so it goes away on success, on a
            // null entity and on failure alike.
            view?.hideLoading()

            it.fold({ downloadedAnnotation ->
                if (downloadedAnnotation == null) {
                    Log.e(TAG, "Entity is null. Skipping...")
                    return@fold
                }

                // appearTime is the edited annotation's appearTime when editing, else startTime, read
                // when the annotation was saved.
                val annotation = AnnotationMapper.fromEntity("", appearTime, downloadedAnnotation)
                view?.onAnnotationLoaded(annotation)
            },
                    { _ -> Log.e(TAG, "Can't download Annotation. Url: $url") })
        }
    }

    /**
     * The parameter hides the startTime field, so each caller decides which time is sent:
     * startTime for a new annotation, or the edited annotation's appearTime for an update.
     */
    private fun buildRequestData(startTime: Int): CreateOrUpdateRequestData =

            CreateOrUpdateRequestData(event.mainBackEndId,
                    TargetType.EVENT.toString(),
                    VideoQuality.HD.toString(),
                    VideoType.VOD.toString(),
                    startTime)

    private fun updateAnnotation(shapes: List<AnnotationShape>) {
        view?.showLoading()
        // This needs EDIT mode entered through editAnnotation, and it throws if editedAnnotation
        // is null. The appear time is read now because the callback may run after the presenter's
        // state has changed.
        val appearTime = editedAnnotation!!.appearTime
        val data = AnnotationsServiceWrapper.CreateUpdateData(shapes, timestamp, buildRequestData(appearTime), false,
                editedAnnotation!!.id)

        annotationService.createOrUpdateAnnotation(data, object: AnnotationsServiceWrapper.CreateOrUpdateAnnotationsResult {
            override fun onSuccess(data: AnnotationData?) {
                view?.hideLoading()
                view?.onUpdateSuccess()

                val url = data?.data?.url
                downloadAnnotation(url, appearTime)
            }

            override fun onFailure(failure: Failure) {
                view?.hideLoading()
                view?.onUpdateFailed()
            }

        })
    }


    companion object {
        private const val TAG = "AnnotationsPresenter"
    }

}
