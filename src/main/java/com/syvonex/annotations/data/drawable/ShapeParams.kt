/*
 * Wraps a SurfaceAnnotationsView so it can be passed to AnnotationDrawable constructors.
 */
package com.syvonex.annotations.data.drawable

import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView

data class ShapeParams(val annotationsView: SurfaceAnnotationsView)
