/*
 * Shows the clear-name icon only while the name text is non-empty and the controls report name
 * input as active. Otherwise the icon becomes INVISIBLE, keeping its layout space. The other two
 * TextWatcher callbacks do nothing.
 */
package com.syvonex.player.ui.event.editclipdialog

import app.core.ResourceIds

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

internal class ClearNameWatcher(private val controls: DortaTiaControls) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if (s?.isNotEmpty() == true && controls.nameInputActive) {
            (controls.getChildView(ResourceIds.clear_name) as ImageView).visibility = View.VISIBLE
        } else {
            (controls.getChildView(ResourceIds.clear_name) as ImageView).visibility = View.INVISIBLE

        }
    }
}
