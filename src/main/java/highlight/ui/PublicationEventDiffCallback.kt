/*
 * Diffs a list of EventHighlights against a list of PPHEventItem for DiffUtil, so each old entry
 * is compared through its event field.
 */
package highlight.ui

import androidx.recyclerview.widget.DiffUtil
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import feature.highlight.EventHighlights

class PublicationEventDiffCallback(
    private val oldList: List<EventHighlights>, private val newList: List<PPHEventItem>
) :
    DiffUtil.Callback() {

    @Override
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Contents match when the old entry's event equals the new item itself, so any other field
        // of EventHighlights is ignored.
        return oldList[oldItemPosition].event == newList[newItemPosition]
    }

    @Override
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity compares uniqueId one level deeper on the old side (event.event) than on the
        // new side.
        return oldList[oldItemPosition].event.event.uniqueId == newList[newItemPosition].event.uniqueId
    }

    @Override
    override fun getNewListSize(): Int {
        return newList.size
    }

    @Override
    override fun getOldListSize(): Int {
        return oldList.size
    }

    companion object {
        private val TAG = PublicationEventDiffCallback::class.java.getSimpleName()
    }
}
