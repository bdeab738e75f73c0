/*
 * Draws an X made of the two diagonals of a rectangle. init builds the rectangle from the
 * drawable's centre position and size, hands it to the base class through setBounds, then applies
 * the stored rotation. onBoundsChanged redraws path from the rectangle it is given. toDrawable
 * reverses init: it maps the rectangle's centre through the base matrix and converts position,
 * size and stroke back to relative units.
 */
package annotations.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.util2.ColorFormatter
import app.util2.CoordinatesConverter
import app.util2.CoordinatesConverter.pixelsToRelative
import com.syvonex.annotations.data.drawable.CrossDrawable
import com.syvonex.annotations.data.drawable.Transform

internal class CrossShapeLayer(private val drawable: CrossDrawable) : AnnotationShape(drawable.shapeParams, drawable.isInitial) {

    private var strokePaint: Paint

    override val paint: Paint
        get() = strokePaint

    init {
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = CoordinatesConverter.relativeXToPixels(drawable.strokeWidth)
            color = Color.parseColor(drawable.strokeColor)
            style = Paint.Style.STROKE
        }

        val left: Float
        val top: Float
        val right: Float
        val bottom: Float

        // Position is the centre: position (100, 200) with size (40, 20) gives left 80, top 190,
        // right 120, bottom 210.
        if (drawable.isInitial) {
            val position = drawable.position
            val sizeX = drawable.size[0]
            val sizeY = drawable.size[1]
            left = position[0] - sizeX / 2
            top = position[1] - sizeY / 2
            right = left + sizeX
            bottom = top + sizeY
        } else {
            // Both width and height use the X conversion, matching pixelToRelativeX for both sides
            // in toDrawable.
            val position = CoordinatesConverter.relativeToPixels(drawable.position)
            val sizeX = CoordinatesConverter.relativeXToPixels(drawable.size[0])
            val sizeY = CoordinatesConverter.relativeXToPixels(drawable.size[1])
            left = position[0] - sizeX / 2
            top = position[1] - sizeY / 2
            right = left + sizeX
            bottom = top + sizeY
        }

        setBounds(left, top, right, bottom)
        rotateBy(drawable.transform.rotationAngle)
    }

    override fun toDrawable(): CrossDrawable {
        // mapPoints overwrites center in place with its position under the shape's matrix, while
        // size is read from bounds without the matrix.
        val center = floatArrayOf(bounds.centerX(), bounds.centerY())
        matrix.mapPoints(center)
        val drawableSize = floatArrayOf(
            CoordinatesConverter.pixelToRelativeX(bounds.width()),
            CoordinatesConverter.pixelToRelativeX(bounds.height())
        )
        val transform = Transform(
            rotation,
            floatArrayOf(0f, 0f),
            floatArrayOf(0.5f, 0.5f)
        )
        return CrossDrawable(
            id = drawable.id,
            size = drawableSize,
            position = pixelsToRelative(center),
            strokeWidth = CoordinatesConverter.pixelToRelativeX(paint.strokeWidth),
            strokeColor = ColorFormatter.toHex(paint.color),
            appearAtTime = drawable.appearAtTime,
            disappearAtTime = drawable.disappearAtTime,
            anchor = floatArrayOf(0.5f, 0.5f),
            transform = transform,
            shapeParams = drawable.shapeParams
        )
    }

    /**
     * Two separate contours, top-left to bottom-right and top-right to bottom-left. close() ends
     * only the second contour, retracing its own diagonal, so no new line appears.
     */
    override fun onBoundsChanged(borders: RectF) {
        path.reset()
        path.moveTo(borders.left, borders.top)
        path.lineTo(borders.right, borders.bottom)

        path.moveTo(borders.right, borders.top)
        path.lineTo(borders.left, borders.bottom)

        path.close()
    }

    /**
     * The colour is written back to the drawable as a hex string as well as to the paint.
     */
    override fun onColorChanged(newColor: Int) {
        drawable.strokeColor = ColorFormatter.toHex(newColor)
        paint.color = newColor
    }

    /**
     * The drawable keeps the relative width and the paint gets the pixel width, the same split
     * init makes.
     */
    override fun onWidthChanged(newWidth: Float) {
        drawable.strokeWidth = newWidth
        paint.strokeWidth = CoordinatesConverter.relativeXToPixels(newWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }
}
