/*
 * Timeline tag for an annotation, placed at the annotation's appear time.
 */
package timeline

import com.syvonex.annotations.data.model.Annotation

data class AnnotationTimelineTag(val data: Annotation) : TimelineTag(data.appearTime)
