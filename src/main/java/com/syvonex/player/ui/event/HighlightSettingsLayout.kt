/*
 * Builds the settings form used by the highlight screen: a name field wrapped in a TextInputLayout
 * for errors, sound and graphics switches, and a tip text. All views are inflated, bound and
 * configured from XML attributes during construction. The name error appears only while
 * errorIndicatorEnabled is set and the trimmed name is empty. Any edit of the field turns that
 * flag on, and the host otherwise controls it through setEnableErrorIndicator.
 */
package com.syvonex.player.ui.event

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.textfield.TextInputLayout
import com.syvonex.player.R
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import app.util.ValidationUtils

class HighlightSettingsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.name_input)
    lateinit var nameInput: CustomEditText

    @BindView(R.id.name_input_layout)
    lateinit var nameInputLayout: TextInputLayout

    @BindView(R.id.switch_sound)
    lateinit var switchSound: Switch

    @BindView(R.id.switch_graphics)
    lateinit var switchGraphics: Switch

    @BindView(R.id.sound_image)
    lateinit var soundImage: ImageView

    @BindView(R.id.graphic_image)
    lateinit var graphicImage: ImageView

    @BindView(R.id.name_input_image)
    lateinit var nameInputImage: ImageView

    @BindView(R.id.tip_image)
    lateinit var tipImage: ImageView

    @BindView(R.id.tip_text_message)
    lateinit var tipTextMessage: TextView

    /**
     * Gates validation so that an untouched empty field shows no error.
     */
    private var errorIndicatorEnabled = false

    /**
     * Re-evaluates the error immediately so the change shows without further typing.
     */
    fun setEnableErrorIndicator(enableErrorIndicator: Boolean) {
        this.errorIndicatorEnabled = enableErrorIndicator
        updateErrorState(nameInput, nameInputLayout)
    }

    private fun createNameWatcher(editText: EditText, inputLayout: TextInputLayout): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit, including a setText call from code, enables validation from then on.
                errorIndicatorEnabled = true
            }

            override fun afterTextChanged(s: Editable) {
                // For example, typing "a" and then deleting it leaves the field empty, so the
                // error appears.
                updateErrorState(editText, inputLayout)
            }
        }
    }

    private fun initViews(context: Context, attrs: AttributeSet) {
        inflate(context, R.layout.layout_highlight_settings, this)
        ButterKnife.bind(this)
        applyStyledAttributes(context, attrs)

        nameInput.addTextChangedListener(createNameWatcher(nameInput, nameInputLayout))
        // Assigning filters replaces any earlier ones on the field; LengthFilter limits the name
        // to 100 characters.
        nameInput.filters = arrayOf(
            ValidationUtils.surrogateFilter,
            InputFilter.LengthFilter(100)
        )
    }

    private fun applyStyledAttributes(context: Context, attrs: AttributeSet) {
        val typedArray: TypedArray = context.theme
            .obtainStyledAttributes(attrs, R.styleable.HighlightSettingsLayout, 0, 0)
        var textResIdInt = -1
        var text: String? = null
        try {
            typedArray.getResourceId(0, -1)
            typedArray.getResourceId(2, -1)
            typedArray.getResourceId(3, -1)
            typedArray.getResourceId(4, -1)
            // A literal string value takes precedence over its resource id; if the attribute is
            // absent, the tip text from the layout is kept.
            val tvText = typedArray.peekValue(5)
            if (tvText != null) {
                if (tvText.string != null) {
                    text = tvText.string.toString()
                }
                textResIdInt = tvText.resourceId
            }
            typedArray.getResourceId(6, -1)
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws; the values
            // are applied to the view only afterwards.
            typedArray.recycle()
        }

        if (text != null) {
            tipTextMessage.setText(text)
        } else if (textResIdInt != -1) {
            tipTextMessage.setText(textResIdInt)
        }
    }

    private fun updateErrorState(editText: EditText, inputLayout: TextInputLayout) {
        if (errorIndicatorEnabled) {
            // Whitespace-only input such as "   " trims to empty and counts as missing.
            if (TextUtils.isEmpty(editText.text.toString().trim())) {
                inputLayout.error =
                    resources.getString(R.string.highlight_clip_title_error_message)
            } else {
                inputLayout.error = null
            }
        } else {
            inputLayout.error = null
        }
    }

    /**
     * Declared after errorIndicatorEnabled, so that property is already false when the watcher and
     * views are set up.
     */
    init {
        initViews(context, attrs)
    }
}
