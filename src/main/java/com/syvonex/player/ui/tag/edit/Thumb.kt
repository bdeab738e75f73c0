package com.syvonex.player.ui.tag.edit

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * One drag handle of DoubleSeekBarLayout; the layout moves it and reads its position.
 */
class Thumb @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
