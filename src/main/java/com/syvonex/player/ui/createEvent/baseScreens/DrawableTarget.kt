package com.syvonex.player.ui.createEvent.baseScreens

import android.graphics.drawable.Drawable
import o1.h_2
import p1.b_2

class DrawableTarget(private val callback: (Drawable) -> Unit) : h_2<Drawable>() {
    // Hands the loaded drawable over to the callback.
    override fun c(resource: Drawable, transition: b_2<in Drawable>?) {
        // The transition argument is ignored; only the resource reaches the callback.
        callback(resource)
    }
}
