/*
 * Wraps a text field holding the current name in an AlertDialog and swaps the positive button's
 * handler once the dialog is shown, so an invalid name leaves the dialog open with an error on the
 * field. The dialog is kept for dismiss, and a callback that is not yet set drops the result.
 */
package app.clips

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.syvonex.player.R
import sharing.ClipNameValidator

/**
 * Asks for a new clip name, starting from the current one. A name the validator rejects keeps the
 * dialog open; a confirmed name and a cancel both go to the callback.
 */
class RenameDialog(
    private val context: Context,
    private val currentName: String?,
    private val title: String,
    private val validator: ClipNameValidator
) {
    interface Callback {
        fun onNameConfirmed(newValue: String)
        fun onCancel()
    }

    private var callback: Callback? = null
    private var dialog: AlertDialog? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun show() {
        val input = EditText(context)
        input.setText(currentName)
        val dialog = AlertDialog.Builder(context, R.style.AlertDialog)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(R.string.ok_text, null)
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> callback?.onCancel() }
            .setOnCancelListener { callback?.onCancel() }
            .create()
        dialog.setOnShowListener {
            // The button exists only after the dialog is shown; the null listener above alone
            // would let the button close the dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Trimmed before checking, so "  a  " is validated and passed on as "a".
                val name = input.text.toString().trim()
                if (validator.isValid(name)) {
                    callback?.onNameConfirmed(name)
                    dialog.dismiss()
                } else {
                    input.error = context.getString(R.string.create_event_validation_please_fill_in)
                }
            }
        }
        this.dialog = dialog
        dialog.show()
    }

    fun dismiss() {
        // Does nothing if show has not run yet.
        dialog?.dismiss()
    }
}
