/*
 * Callback pair through which one load reports either its annotation list, which may be empty, or
 * a failure.
 */
package app.annotations

import com.syvonex.annotations.data.model.Annotation
import com.syvonex.core.model.Failure

interface AnnotationsListener {
    fun onAnnotationsLoaded(annotations: List<Annotation>)
    fun onFailure(failure: Failure)
}
