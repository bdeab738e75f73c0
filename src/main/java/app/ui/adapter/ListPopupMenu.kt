/*
 * Builds a modal ListPopupWindow on each show and keeps it so that dismiss can close it later.
 */
package app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow

/**
 * A pop-up list under an anchor view, headed by a title line.
 */
class ListPopupMenu(private val adapter: ListAdapter, private val header: String) {

    private var popup: ListPopupWindow? = null

    fun show(context: Context, anchor: View, listener: AdapterView.OnItemClickListener) {
        val headerView = TextView(context)
        headerView.text = header
        popup = ListPopupWindow(context).apply {
            setAdapter(adapter)
            anchorView = anchor
            isModal = true
            // The title goes in as the prompt view, which the window places above the list by
            // default.
            setPromptView(headerView)
            setOnItemClickListener(listener)
            show()
        }
    }

    fun dismiss() {
        // Does nothing when no popup is shown; clearing the field drops the closed window.
        popup?.dismiss()
        popup = null
    }
}
