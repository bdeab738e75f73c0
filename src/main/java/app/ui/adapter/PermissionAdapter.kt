/*
 * Adapts permissions to single-TextView rows, showing each one's label from PermissionLabels.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.ui.createEvent.PermissionLabels

/**
 * Lists permissions by their labels for the permission pop-up.
 */
class PermissionAdapter(context: Context, items: List<Permission>) :
    ArrayAdapter<Permission>(context, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val label = PermissionLabels.getPermissionLabel(getItem(position))
        // For a permission the lookup does not know, the row keeps the text the base getView set
        // from the item's toString() instead of showing the unknown label.
        if (label != PermissionLabels.unknownLabel) {
            view.setText(label)
        }
        return view
    }
}
