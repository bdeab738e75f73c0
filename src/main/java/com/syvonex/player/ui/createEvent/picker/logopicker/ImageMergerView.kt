/*
 * Draws a background shape and, centered over it, the view's own drawable, each tinted with its
 * own color. Both layers are rasterized into ALPHA_8 bitmaps that keep only alpha, so the Paint
 * color supplies each tint when drawLayers draws them. A changed layout rebuilds both bitmaps and
 * the image rectangle at the measured size. Setting a drawable rebuilds the image bitmap, and also
 * its rectangle once the view has been measured. saveMergedImage runs the same drawing off-screen
 * at a chosen size and writes it out as a PNG.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.sharing.DrawableResources
import app.util.AppNavigator
import com.syvonex.player.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageMergerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Alpha mask of the background shape at the view's measured size. It stays null until the
     * first changed layout.
     */
    private var backgroundBitmap: Bitmap? = null

    private var imageBitmap: Bitmap? = null
    /**
     * Destination rectangle for imageBitmap, from calculateRect. drawLayers dereferences it
     * whenever imageBitmap is non-null.
     */
    private var imagePosition: RectF? = null

    private var mergeBackgroundColor: Int? = null
    private var imageColor: Int? = null

    private val backgroundPaint = Paint()
    private val imagePaint = Paint()

    /**
     * Divisor applied to the view's side: the image's longer side gets side / imageScale, so with
     * 1.6666666 a 300 px view gives 180 px.
     */
    private var imageScale: Float = 1.6666666f

    private fun updateImagePosition(resBitmap: Bitmap?, viewWidth: Float, viewHeight: Float) {
        if (resBitmap != null) {
            imagePosition =
                calculateRect(resBitmap, viewWidth, viewHeight, imageScale)
        }
    }

    private fun updateBackgroundBitmap(viewWidth: Int, viewHeight: Int) {
        backgroundBitmap = createBackgroundDrawable(
            context,
            viewWidth,
            viewHeight,
            R.drawable.logo_generator_item_background
        ).drawableToBitmap(Bitmap.Config.ALPHA_8)
    }

    private fun updateImageBitmap() {
        imageBitmap = this.drawable?.drawableToBitmap(Bitmap.Config.ALPHA_8)
    }

    /**
     * The scale is stored before the rebuild so it takes effect now. Before measuring, only the
     * bitmap is updated and onLayout computes the rectangle later.
     */
    fun setImageWithScale(resDrawable: Drawable?, scale: Float = 1.6666666f) {
        super.setImageDrawable(resDrawable)
        imageScale = scale
        updateImageBitmap()
        if (measuredHeight <= 0 || measuredWidth <= 0) {
            return
        }
        updateImagePosition(
            imageBitmap,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
    }

    /**
     * The image paint becomes transparent when no color is stored.
     */
    private fun updateImagePaint() {
        imageColor?.let { imagePaint.color = it } ?: run { imagePaint.color = TRANSPARENT_COLOR }
    }

    /**
     * Passing null to setMergeBackgroundColor makes the background layer transparent.
     */
    private fun updateBackgroundPaint() {
        mergeBackgroundColor?.let { backgroundPaint.color = it }
            ?: run { backgroundPaint.color = TRANSPARENT_COLOR }
    }

    override fun onDraw(canvas: Canvas) {
        drawLayers(canvas, backgroundBitmap, imageBitmap, imagePosition, imagePaint, backgroundPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only when size or position changed, so that both bitmaps match the new measured
        // size.
        if (changed) {
            updateImageBitmap()
            updateImagePosition(
                imageBitmap,
                measuredWidth.toFloat(),
                measuredHeight.toFloat()
            )
            updateBackgroundBitmap(measuredWidth, measuredHeight)
        }
    }

    fun setImageColor(color: Int) {
        imageColor = color
        updateImagePaint()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateImageBitmap()
        // A null drawable also returns early, and the previous imagePosition is kept.
        if (this.imageBitmap == null || measuredHeight <= 0 || measuredWidth <= 0) {
            return
        }
        updateImagePosition(
            imageBitmap,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
    }

    fun setMergeBackgroundColor(color: Int?) {
        mergeBackgroundColor = color
        updateBackgroundPaint()
    }

    companion object {
        private val TRANSPARENT_COLOR = Color.parseColor("#00000000")

        private fun drawLayers(
            canvas: Canvas,
            backgroundBitmap: Bitmap?,
            resBitmap: Bitmap?,
            imagePosition: RectF?,
            paintImage: Paint,
            paintBackground: Paint
        ) {
            // The background is drawn first at the origin, so the image paints over it.
            backgroundBitmap?.let { canvas.drawBitmap(it, 0f, 0f, paintBackground) }
            // A null source rectangle scales the whole image bitmap into imagePosition.
            resBitmap?.let { canvas.drawBitmap(it, null, imagePosition!!, paintImage) }
        }

        /**
         * Renders at the drawable's intrinsic size. Bitmap.createBitmap throws if that width or
         * height is not positive.
         */
        private fun Drawable.drawableToBitmap(
            bitmapConfig: Bitmap.Config
        ): Bitmap {
            val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, bitmapConfig)
            val canvas = Canvas(bitmap)
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
            return bitmap
        }

        /**
         * Draws the vector drawable [drawableId] centered over the background, paints the image with
         * [imageColor] and the background with [backgroundColor], saves the result as PNG to [file]
         * and returns its uri. A larger [imageScale] makes the image smaller.
         */
        @Throws(IOException::class)
        fun saveMergedImage(
            context: Context,
            drawableId: Int,
            imageWidth: Int = 1000,
            imageHeight: Int = 1000,
            imageScale: Float = 1.6666666f,
            imageColor: Int = Color.parseColor("#ffffffff"),
            backgroundColor: Int = Color.parseColor("#ff8f00"),
            file: File = AppNavigator.getMergedImageFile(context)
        ): Uri {
            val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            // Clears the canvas to fully transparent, so pixels outside the background shape stay
            // transparent in the PNG.
            bitmap.eraseColor(0)
            val canvas = Canvas(bitmap)

            val backgroundDrawable = createBackgroundDrawable(
                context,
                imageWidth,
                imageHeight,
                backgroundDrawableId = R.drawable.logo_generator_item_background
            )
            val backgroundBitmap = backgroundDrawable.drawableToBitmap(Bitmap.Config.ALPHA_8)

            val drawable = DrawableResources.getVectorDrawable(context, drawableId)
            val resBitmap = drawable.drawableToBitmap(Bitmap.Config.ALPHA_8)

            // For a square resource and the defaults this gives (200, 200, 800, 800): 1000 /
            // 1.6666666 is about 600, centered.
            val imagePos = calculateRect(resBitmap, imageWidth.toFloat(), imageHeight.toFloat(), imageScale)

            val imagePaint = Paint()
            imagePaint.color = imageColor
            val backgroundPaint = Paint()
            backgroundPaint.color = backgroundColor

            drawLayers(
                canvas,
                backgroundBitmap,
                resBitmap,
                imagePos,
                imagePaint,
                backgroundPaint
            )

            // A write failure is printed and thrown, so no uri is returned for a missing or
            // partial file.
            try {
                // compress returns false on failure, and that is turned into an IOException so the
                // catch below handles it like a stream error.
                FileOutputStream(file).use { out ->
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw IOException("Could not write PNG to $file")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
            return Uri.fromFile(file)
        }

        private fun calculateRect(
            resBitmap: Bitmap,
            dstWidth: Float,
            dstHeight: Float,
            scale: Float
        ): RectF {
            // The bitmap's longer side is fitted to dst / scale and the other side follows the
            // aspect ratio, centered both ways. For example, a 200×100 bitmap on a 1000×1000
            // target with scale 1.6666666 gives squareWidth ≈ 600, left 200, newHeight 300, top
            // 350, so the rectangle is (200, 350, 800, 650). Square bitmaps take the else branch.
            return if (resBitmap.width > resBitmap.height) {
                val squareWidth = dstWidth / scale
                val left = (dstWidth - squareWidth) / 2
                val newHeight = squareWidth * resBitmap.height / resBitmap.width
                val top = (dstHeight - newHeight) / 2
                RectF(left, top, dstWidth - left, dstHeight - top)
            } else {
                val squareHeight = dstHeight / scale
                val top = (dstHeight - squareHeight) / 2

                val newWidth = squareHeight * resBitmap.width / resBitmap.height
                val left = (dstWidth - newWidth) / 2
                RectF(left, top, dstWidth - left, dstHeight - top)
            }
        }

        /**
         * setSize sets the GradientDrawable's intrinsic size to width × height, which
         * drawableToBitmap then uses for the bitmap size. The cast throws if the resource is not a
         * GradientDrawable.
         */
        private fun createBackgroundDrawable(
            context: Context,
            width: Int,
            height: Int,
            backgroundDrawableId: Int
        ): GradientDrawable {
            val backgroundDrawable = (ContextCompat.getDrawable(context, backgroundDrawableId)
                    as GradientDrawable)
            backgroundDrawable.setSize(width, height)
            backgroundDrawable.setBounds(0, 0, width, height)
            return backgroundDrawable.mutate() as GradientDrawable
        }
    }
}
