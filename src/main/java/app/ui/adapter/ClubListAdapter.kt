/*
 * Adapts club items to the platform's single-TextView row, so the pop-up list shows each club's
 * name.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syvonex.player.ui.createEvent.picker.clubpicker.ClubListItem

/**
 * Lists clubs by name for the club pop-up.
 */
class ClubListAdapter(context: Context, items: List<ClubListItem>) :
    ArrayAdapter<ClubListItem>(context, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // Replaces the toString() text that the base getView put in the row with the club's name.
        view.text = getItem(position)?.name
        return view
    }
}
