/*
 * Bridges a Glide load to a plain Kotlin callback that receives the drawable Glide delivers to
 * this target.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class DrawableTarget(private val callback: (Drawable) -> Unit) : CustomTarget<Drawable>() {
    // Hands the loaded drawable over to the callback.
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        callback(resource)
    }

    /**
     * Nothing is kept from the delivered drawable, so clearing needs no release work.
     */
    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
