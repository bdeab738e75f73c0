package com.syvonex.player.ui.feed.personal_highlight.viewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import feature.highlight.EventHighlights
import highlight.ui.PersonalHighlightClickListener

/**
 * The horizontal list of one event's player highlights inside a feed card. It shows the
 * highlights held by the card's EventHighlights; a tap goes to the click listener.
 */
class PlayerHighlightsHorizontalRecyclerViewAdapter(
    private val context: Context,
    private val viewModel: EventHighlights,
    private val clickListener: PersonalHighlightClickListener?
) : RecyclerView.Adapter<PlayerHighlightsHorizontalRecyclerViewAdapter.HighlightHolder>() {

    /**
     * Replaces the card's highlights with the given list, which holds all highlights loaded so far.
     */
    fun updateHighlights(highlights: List<PlayerPersonalHighlight>) {
        viewModel.highlights.clear()
        viewModel.highlights.addAll(highlights)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = viewModel.highlights.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightHolder =
        HighlightHolder(LayoutInflater.from(context).inflate(R.layout.feed_layout_player_highlight_item, parent, false))

    override fun onBindViewHolder(holder: HighlightHolder, position: Int) {
        val highlight = viewModel.highlights[position]
        holder.name.text = highlight.name
        Glide.with(context).load(highlight.thumbnailPath).into(holder.thumbnail)
        holder.itemView.setOnClickListener { clickListener?.onHighlightClicked(highlight) }
    }

    class HighlightHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.highlight_name)
        val thumbnail: ImageView = view.findViewById(R.id.highlight_thumbnail)
    }
}
