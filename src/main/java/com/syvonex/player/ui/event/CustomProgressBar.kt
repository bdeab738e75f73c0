package com.syvonex.player.ui.event

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.syvonex.player.R

/**
 * A spinner whose gradient rotates inside the fixed shape of the set drawable.
 */
class CustomProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {

/*
* Custom Progress Bar that is made of 2 bitmaps of the view's measured size, one is the gradient bitmap and the second is created from the drawable
* the bitmap that is created from the drawable is used as a mask on the gradient bitmap and forms a view with gradient at the drawable place where the bitmap of the drawable is not transparent
* */

    companion object
    {

    }

    private var paint:Paint? = null
    private var gradientBitmap: Bitmap? = null

    private var maskBitmap: Bitmap? = null
    private var animator: ValueAnimator? = null
    private var rotationMatrix: Matrix? = null
    private var shader: BitmapShader? = null

    /**
     * Uses the measured size. Bitmap.createBitmap throws IllegalArgumentException when either side
     * is 0, so call this only after measurement.
     */
    private fun drawToBitmap(drawable: Drawable, bitmapConfig: Bitmap.Config) : Bitmap
    {//builds a bitmap of the view's measured size from a drawable
        val width:Int = measuredWidth
        val height:Int = measuredHeight

        val outputBitmap: Bitmap = Bitmap.createBitmap(width, height, bitmapConfig)
        val canvas = Canvas(outputBitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return outputBitmap
    }

    private fun buildBitmaps(measuredWidth: Int,measuredHeight: Int) {//builds the mask and gradient bitmaps in the given size and sets up the shader

        paint = Paint();//used to store the bitmapShader and applied on the canvas

        rotationMatrix = Matrix();
        val dr = drawable
        // ALPHA_8 keeps only opacity. The drawable's colors are discarded, and only where it is
        // opaque decides where the gradient shows.
        maskBitmap = drawToBitmap(dr,Bitmap.Config.ALPHA_8)

        var gradientDrawable = ContextCompat.getDrawable(context, R.drawable.progress_circular_gradient) as GradientDrawable// use as the gradient part of the loading that is inside the mask that was created on the first bitmap
        gradientDrawable.apply {
            setSize(measuredWidth,measuredHeight)
            setBounds(0,0,measuredWidth,measuredHeight)
        }

        gradientBitmap = drawToBitmap(gradientDrawable,Bitmap.Config.ARGB_8888)

        applyShader(paint = paint!!,src =  gradientBitmap!!)
    }

    private fun applyShader(paint: Paint, src: Bitmap) { // use with the paint that was created
        // CLAMP repeats edge pixels, so rotated corners that fall outside the bitmap don't turn
        // transparent.
        shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.apply {
            shader = this@CustomProgressBar.shader
        }
    }


    private fun startAnimation() {
        // Stopping first keeps a restart from leaving two animators rotating the same matrix.
        stopAnimation()
        animator = ValueAnimator()
        animator!!.apply {
            repeatMode = ValueAnimator.RESTART
            setFloatValues(0F,360F)// the rotate degree angles variability
            duration = 1000//1 second animation time
            addUpdateListener {
                rotationMatrix?.reset()
                // The rotation is linear, 360 degrees per 1000 ms. For example, at 250 ms the
                // angle is 90.
                rotationMatrix?.setRotate(it.animatedValue as Float,measuredWidth/2f,measuredHeight/2f)// rotates around the center of the view
                invalidate()//invokes onDraw, which draws with the new rotation matrix

            }
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun stopAnimation() {
        animator?.cancel()
        animator?.removeAllUpdateListeners()
    }

    private fun updateAnimation(visible: Boolean) {
        if (visible) {
            // Starts only when not already running, so repeated visibility callbacks don't reset
            // the rotation.
            if (animator == null || animator?.isRunning == false)
                startAnimation()
        } else {
            if (animator != null && animator!!.isRunning)
                stopAnimation()
        }
    }

    override fun onDetachedFromWindow() {//stop the animation
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        // The shader turns instead of the canvas, so the mask shape stays still and only the
        // colors spin.
        shader?.setLocalMatrix(rotationMatrix)//rotates the gradient by the current rotation matrix

        maskBitmap?.let {
            canvas.drawBitmap(it,0f,0f,paint)//draw mask bitmap with the paint that holds the gradient bitmapShader
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The first layout builds the bitmaps. Later layouts rebuild them only when the bounds
        // changed.
        if (maskBitmap == null || changed) {
            buildBitmaps(measuredWidth,measuredHeight)
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        updateAnimation(isVisible)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // isShown also accounts for the ancestors' visibility, not just this view's own.
        updateAnimation(isShown && visibility == VISIBLE)
    }


}
