package com.syvonex.player.ui.feed.clip

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Shows the card's empty-thumbnail placeholder when its thumbnail fails to load and hides it once
 * the thumbnail is shown. Glide still handles the result itself.
 */
class ThumbnailRequestListener(private val holder: ClipsAdapter.CutClipViewHolder) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        holder.emptyThumbnail.visibility = View.VISIBLE
        return false
    }

    override fun onResourceReady(
        resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
    ): Boolean {
        holder.emptyThumbnail.visibility = View.INVISIBLE
        return false
    }
}
