/*
 * Binds each pair's second ActionType to a row with a tinted icon and title, and turns a tap on an
 * enabled row into a Tag for the listener. Binding picks the tint from the enabled state and
 * caches the drawable. Disabled rows use the hint text color and get no click listener. A click
 * builds a Tag with a fresh UUID, the adapter's sport type and tag time, then disables the row and
 * posts its re-enable on the shared Handler 500 ms later. The first element of each pair is never
 * read here.
 */
package com.syvonex.player.ui.event.menu

import android.os.Handler
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.sharing.DrawableResources
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.ActionType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.Tag
import tagging.ActionTypes
import java.util.UUID

class AdminOperationsAdapter(private val sportType: SportType, private val tagTypes: List<Pair<ActionType, ActionType>>,
                             private val tagTime: Long, private val onTagAddedListener: OnTagAddedListener?) : RecyclerView.Adapter<AdminOperationsAdapter.SimpleItemViewHolder>() {
    // Drawables are cached per drawable resource id and enabled state
    private val drawableCache = SparseArray<VectorDrawableCompat>()
    /**
     * Built on the thread that creates the adapter and uses that thread's looper, so the delayed
     * re-enable runs there.
     */
    private val handler = Handler()

    /**
     * Called once per accepted tap; with no listener, taps still disable the row for 500 ms but
     * the tag goes nowhere.
     */
    interface OnTagAddedListener {
        fun onTagAdded(tag: Tag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.action_simple_item, parent, false)
        return SimpleItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SimpleItemViewHolder, position: Int) {
        val pair = tagTypes[position]
        val secondAction = pair.second
        // Only a positive drawable id is bound, which leaves the sign free to encode the enabled
        // state in the cache key.
        if (secondAction.drawable > 0) {
            // For drawable id 42, an enabled action caches under 42 and a disabled one under -42,
            // so the two never collide.
            val cacheKey = if (secondAction.isEnable) secondAction.drawable else -secondAction.drawable
            // The cache is keyed by drawable id and enabled state, so each state keeps its own
            // tint.
            var drawable: VectorDrawableCompat? = drawableCache.get(cacheKey)
            if (drawable == null) {
                val tintColor = if (secondAction.isEnable)
                    ActionTypes.getMenuTint(secondAction)
                else
                    R.color.tagging_hing_text_color

                // A tint id of zero or less means no tint, so the untinted vector drawable is
                // loaded instead.
                if (tintColor > 0) {
                    drawable = DrawableResources.getTintedDrawable(holder.image.context, tintColor, secondAction.drawable)
                } else {
                    drawable = DrawableResources.getVectorDrawable(holder.image.context, secondAction.drawable)
                }
                // One drawable instance per key is shared by every row that binds that key.
                drawableCache.put(cacheKey, drawable)
            }
            holder.image.setImageDrawable(drawable)
        }

        holder.text.text = secondAction.title
        // Notification actions show an accent-tinted icon at the end of the title; other rows
        // clear it because holders are recycled.
        if (secondAction.isNotification) {
            holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    DrawableResources.getTintedDrawable(holder.text.context, R.color.color_accent, R.drawable.icv_add_tag_notification),
                    null)
            holder.text.setPaddingRelative(0, 0, 4, 0)
        } else {
            holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        // The listener is cleared on disabled rows so a recycled holder never keeps a click
        // handler from an earlier binding.
        if (secondAction.isEnable) {
            holder.text.isEnabled = true
            holder.image.isEnabled = true
            holder.itemView.setOnClickListener({ onItemClick(holder, this, it) })
        } else {
            holder.text.isEnabled = false
            holder.image.isEnabled = false
            holder.itemView.setOnClickListener(null)
        }
    }

    private fun onItemClick(holder: SimpleItemViewHolder, adapter: AdminOperationsAdapter, view: View) {
        // The position is read at click time, not captured at bind time; -1 means the holder no
        // longer maps to a row, and the tap is only logged.
        val pos = holder.adapterPosition
        if (pos != -1) {
            val pair = adapter.tagTypes[pos]
            val secondAction = pair.second
            // android.util.Pair fields are platform types, so a null action is possible; it only
            // logs an error.
            if (secondAction != null) {
                // A disabled item view ignores further taps until enableButton runs, so a quick
                // double tap yields one tag.
                holder.itemView.isEnabled = false
                val eventId = UUID.randomUUID().toString()
                // Every tag from this adapter carries the same tag time, narrowed from Long to
                // Int.
                val tag = Tag(adapter.sportType, secondAction, adapter.tagTime.toInt(), null, eventId, null)
                onTagAddedListener?.onTagAdded(tag)
                // Re-enable the item after 500 ms
                adapter.handler.postDelayed({ enableButton(holder) }, 500)
            } else {
                Log.e("AdminOperationsAdapter", "Action Type of event doesn't detected.. Exiting...")
            }
        } else {
            Log.v("AdminOperationsAdapter", "Adapter position:-1")
        }
    }

    /**
     * Runs on the Handler's thread and re-enables whichever row the holder shows by then.
     */
    private fun enableButton(holder: SimpleItemViewHolder) {
        holder.itemView.isEnabled = true
    }

    override fun getItemCount(): Int {
        return tagTypes.size
    }

    class SimpleItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.image)
        lateinit var image: ImageView
        @BindView(R.id.text)
        lateinit var text: TextView

        init {
            // Must run before image or text is read; both are lateinit and throw if accessed
            // unbound.
            ButterKnife.bind(this, view)
        }
    }
}
