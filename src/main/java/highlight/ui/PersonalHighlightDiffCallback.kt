/*
 * Compares two lists of PlayerPersonalHighlight for DiffUtil. Two rows are the same item when
 * their ids match, and unchanged when the whole objects are equal.
 */
package highlight.ui

import androidx.recyclerview.widget.DiffUtil
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight

class PersonalHighlightDiffCallback(
    private val oldItem: List<PlayerPersonalHighlight>, private val newItem: List<PlayerPersonalHighlight>
) :
    DiffUtil.Callback() {

    @Override
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Uses equals(), so what counts as a content change depends on how PlayerPersonalHighlight
        // defines equality.
        return oldItem[oldItemPosition] == newItem[newItemPosition]
    }

    @Override
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItem[oldItemPosition].id == newItem[newItemPosition].id
    }

    @Override
    override fun getNewListSize(): Int {
        return newItem.size
    }

    @Override
    override fun getOldListSize(): Int {
        return oldItem.size
    }

    companion object {
        private val TAG = PersonalHighlightDiffCallback::class.java.getSimpleName()
    }
}
