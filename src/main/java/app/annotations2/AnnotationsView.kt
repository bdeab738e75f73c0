/*
 * Declares the callbacks the annotations presenter uses to drive its screen: loading indicators,
 * loaded annotations and timeline tags, and the success or failure of create, update and delete.
 */
package app.annotations2

import app.player.control.ErrorView
import com.syvonex.annotations.data.model.Annotation
import timeline.AnnotationTimelineTag

interface AnnotationsView : ErrorView {
    fun showLoading()
    fun hideLoading()
    fun onNoAnnotations()
    fun showAnnotations(annotations: List<Annotation>)
    fun showTimelineTags(annotationTags: List<AnnotationTimelineTag>)
    fun onCreateSuccess()
    fun onCreateFailed()
    fun onUpdateSuccess()
    fun onUpdateFailed()
    fun onDeleteSuccess(timelineTag: AnnotationTimelineTag)
    fun onDeleteFailed()
    fun onAnnotationLoaded(annotation: Annotation)
    fun onEditAnnotation(annotation: Annotation)
}
