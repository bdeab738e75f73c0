/*
 * Wraps a ListPopupWindow that shows the given adapter's teams above an anchor view, with a header
 * row for creating a new team. show builds a fresh popup, dismissing any earlier one, and measures
 * row height, but it does not display anything. onCountChanged displays the popup and resizes it
 * once the item count is known. itemHeight and maxWidth are set only in show, so the sizing
 * helpers depend on show having run first. dismissPopup drops the popup, so onCountChanged does
 * nothing until show is called again.
 */
package cydatro

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.sharing.DrawableResources
import app.util.DialogSizeConverter
import com.syvonex.player.R
import androidx.appcompat.widget.ListPopupWindow

class TeamDropDownMenu constructor(
    private val adapter: BaseAdapter,
    private val width: Int,
    private val headerText: Int = R.string.create_event_create_new_team
) {

    private var newTeamIcon: VectorDrawableCompat? = null
    private var popupWindow: ListPopupWindow? = null
    private var itemHeight: Int? = null
    private var maxWidth: Int? = null
    private var anchorView: View? = null
    private val dropDownStyle = R.style.DropDownStyle

    /**
     * Width grows by one row height per item and is capped at four rows; with itemHeight 100, 3
     * items give 300 and 6 items give min(600, 400) = 400.
     */
    private fun calculateWidth(teamsCount: Int): Int {
        val desired = itemHeight!! * teamsCount + offset
        return Math.min(desired, maxWidth!!)
    }

    /**
     * The negative value lifts the popup above the anchor by up to four rows plus the header row;
     * with itemHeight 100, 2 items give -300 and any count of 4 or more gives -500.
     */
    private fun calculateVerticalOffset(teamsCount: Int): Int {
        val total = itemHeight!! * (Math.min(teamsCount, 4) + 1) + offset
        return -total
    }

    /**
     * Always 0, so it adds nothing to the width or to either offset.
     */
    private val offset: Int
        get() = 0

    fun show(
        context: Context,
        anchor: View,
        myListener: AdapterView.OnItemClickListener,
        newTeamClickedListener: View.OnClickListener
    ) {

        if (popupWindow != null) {
            dismissPopup()
        }

        // The tinted icon is built on the first show and reused on later calls.
        if (newTeamIcon == null) {
            newTeamIcon = DrawableResources.getTintedDrawable(
                context,
                R.color.color_primary,
                R.drawable.icv_create_event_pic_plus
            )
        }

        anchorView = anchor
        itemHeight = DialogSizeConverter.toPixels(context, R.dimen.create_event_team_autocomplete_item)
        // Caps the popup width at four row heights.
        maxWidth = itemHeight!! * 4

        // The theme wrapper applies DropDownStyle to the popup.
        val ctw = ContextThemeWrapper(context, dropDownStyle)

        popupWindow = ListPopupWindow(ctw)

        val listPopupWindow = popupWindow

        // INPUT_METHOD_NEEDED lets the popup stay up alongside the soft keyboard.
        listPopupWindow!!.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED)
        listPopupWindow.setPromptView(createHeaderView(context, newTeamClickedListener))
        listPopupWindow.horizontalOffset = offset
        // Starts with the offset for four items until onCountChanged supplies the real count.
        listPopupWindow.verticalOffset = calculateVerticalOffset(4)
        listPopupWindow.setDropDownGravity(Gravity.END or Gravity.BOTTOM)
        listPopupWindow.setAnchorView(anchor)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.height = listPopupWindow.height

        listPopupWindow.setOnItemClickListener(myListener)
    }

    private fun createHeaderView(context: Context?, newTeamClicked: View.OnClickListener): View {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_team_header, null)

        view.setOnClickListener(newTeamClicked)

        val textView = view.findViewById<TextView>(R.id.team_name)!!
        textView.setText(headerText)

        val icon = view.findViewById<ImageView>(R.id.create_team_icon)!!
        icon.setImageDrawable(newTeamIcon)

        view.setOnClickListener(newTeamClicked)

        return view
    }

    fun dismissPopup() {
        // Only a visible popup is dismissed, but the reference is cleared in either case.
        if (popupWindow?.isShowing() == true) {
            popupWindow?.dismiss()
        }
        popupWindow = null
    }

    val isShowing: Boolean
        get() = popupWindow != null && popupWindow!!.isShowing()

    fun onCountChanged(count: Int) {
        adapter.notifyDataSetChanged()
        if (popupWindow != null) {

            if (!popupWindow!!.isShowing()) {
                popupWindow!!.show()
            }

            // One extra row is counted; for example, a count of 2 is sized as 3 rows.
            val itemCount = count + 1
            popupWindow!!.verticalOffset = calculateVerticalOffset(itemCount)
            popupWindow!!.setAnchorView(anchorView)

            popupWindow!!.setWidth(calculateWidth(itemCount))
            // show is called again after the offset and width change so the already visible popup
            // is laid out with the new values.
            popupWindow!!.show()

            val list = popupWindow!!.listView!!

            // Turns off the overscroll glow on the popup's list.
            list.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    companion object {
        private val TAG = "CydaTroMenu"
    }
}
