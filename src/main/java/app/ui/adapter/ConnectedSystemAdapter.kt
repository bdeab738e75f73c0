/*
 * Adapts connected-system data to the platform's single-TextView row, so the pop-up shows each
 * system by name.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syvonex.player.core.api.model.events.ConnectedSystemData

/**
 * Lists a club's connected systems by name for the system pop-up.
 */
class ConnectedSystemAdapter(context: Context, items: List<ConnectedSystemData>) :
    ArrayAdapter<ConnectedSystemData>(context, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds because simple_list_item_1 is a bare TextView, which the base class
        // inflates or reuses.
        val view = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)?.name
        return view
    }
}
