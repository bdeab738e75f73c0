/*
 * A vertical, centered LinearLayout that inflates hint_layout into itself. It exposes the hint
 * text, description text and divider views as read-only properties, so callers can set text or
 * visibility without looking the views up.
 */
package com.syvonex.walkthrough

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonex.player.R

class HintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val hintView: TextView
    private val descriptionView: TextView
    private val dividerView: View

    val hint: TextView
        get() = hintView

    val description: TextView
        get() = descriptionView

    val divider: View
        get() = dividerView

    init {
        val inflater = LayoutInflater.from(context)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Inflated with this as the attached root, so the children exist before the findViewById
        // calls below. Those lookups must stay after this line.
        inflater.inflate(R.layout.hint_layout, this)
        hintView = findViewById(R.id.hint)
        descriptionView = findViewById(R.id.description)
        dividerView = findViewById(R.id.divider)
    }
}
