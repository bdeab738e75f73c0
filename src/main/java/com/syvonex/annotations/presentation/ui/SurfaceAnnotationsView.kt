/*
 * Custom view that draws a stack of annotation shapes and tracks which one is selected. onDraw
 * paints shapeLayers in list order, so later entries sit on top, and a tap picks the last shape
 * containing it, which is the topmost one. Touches go to the selected shape first, and only events
 * it does not consume can change the selection. Every selection change passes through
 * notifySelection, which stores selectedShape and reports it to each registered SelectionListener.
 */
package com.syvonex.annotations.presentation.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import annotations.shape.AnnotationShape
import annotations.shape.ShapeState

class SurfaceAnnotationsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    private companion object {
        const val TAG = "SurfaceAnnotationsView"
    }

    var shapeLayers: MutableList<AnnotationShape> = mutableListOf()
    private val selectionListeners = hashSetOf<SelectionListener>()
    var selectedShape: AnnotationShape? = null
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN.
     */
    private var touchX: Float = 0.toFloat()
    private var touchY: Float = 0.toFloat()

    @Synchronized
    fun selectShape(shape: AnnotationShape) {
        if (selectedShape != null) {
            clearSelection()
        }

        // A shape that is not initial stays unselected here, because clearSelection above has
        // already set selectedShape to null.
        if (shape.isInitial) {
            notifySelection(shape)
        }
        invalidate()
    }

    @Synchronized
    fun addSelectionListener(listener: SelectionListener) {
        selectionListeners.add(listener)
    }

    /**
     * Locking is the inverse of isEnabled, so a locked view is also disabled as far as the
     * framework is concerned.
     */
    var isLocked: Boolean
        get() = !isEnabled
        set(value) {
            isEnabled = !value
        }

    @Synchronized
    fun clearShapes() {
        clearSelection()
        shapeLayers.clear()
        invalidate()
    }

    @Synchronized
    fun deselectAll() {
        clearSelection()
        invalidate()
    }

    val hasAddedShapes: Boolean
        get() = shapeLayers.isNotEmpty()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (shape in shapeLayers) {
            shape.draw(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isLocked) {
            Log.d(TAG, "isLocked = true. Ignoring touch event.")
            return false
        }

        // The selected shape gets the event first; an event it consumes never reaches the
        // selection logic below.
        if (selectedShape != null && selectedShape!!.onTouchEvent(event)) {
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchX = event.rawX
                touchY = event.rawY
                // Android delivers the matching ACTION_UP to this view only because it consumes
                // ACTION_DOWN.
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (hasAddedShapes) {
                    // findLast returns the topmost hit. It returns null when the tap misses every
                    // shape, which deselects the old shape and reports onShapeUnselected.
                    val newSelectedShape = findLastShapeContaining(event)
                    selectedShape?.setSelected(false)
                    selectedShape = newSelectedShape
                    newSelectedShape?.setSelected(true)
                    notifySelection(selectedShape)
                    return true
                } else {
                    // With no shapes, the old shape is only marked unselected; selectedShape keeps
                    // its value and the event falls through to super.
                    selectedShape?.setSelected(false)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    private fun notifySelection(shape: AnnotationShape?) {
        // This is set before the loop, so selectedShape is updated even when no listeners are
        // registered.
        selectedShape = shape
        for (listener in selectionListeners) {
            if (shape == null) {
                Log.d(TAG,"Shape has been unselected")
                selectedShape = null
                listener.onShapeUnselected()
            } else {
                Log.d(TAG, "Shape has been selected")
                selectedShape = shape
                listener.onShapeSelected(shape)
            }
        }
    }

    private fun findLastShapeContaining(event: MotionEvent): AnnotationShape? =
        shapeLayers.findLast {
            it.containsTouch(event)
        }

    private fun clearSelection() {
        if (selectedShape != null) {
            // The shape's state is reset before the listeners hear onShapeUnselected.
            selectedShape!!.state = ShapeState.DEFAULT
        }
        notifySelection(null)
    }

    interface SelectionListener {
        fun onShapeSelected(shape: AnnotationShape)
        fun onShapeUnselected()
    }
}
