package app.core;

import com.syvonex.player.R;

/**
 * The attribute sets the project's own views read with obtainStyledAttributes. A view reads each
 * attribute by its index in the set, so the order of each array is fixed.
 */
public final class StyleableAttributes {
    private StyleableAttributes() {
    }

    /** 0 default tint, 1 left drawable, 2 left tint, 3 right drawable, 4 right tint. */
    public static final int[] CustomEditText = {
            R.attr.defaultTint, R.attr.leftDrawable, R.attr.leftTint, R.attr.rightDrawable, R.attr.rightTint
    };

    /** 0 selected colour, 1 centre label, 2 unselected colour, 3 left label, 4 right label. */
    public static final int[] Switch = {
            R.attr.activeColor, R.attr.centerText, R.attr.inactiveColor, R.attr.leftText, R.attr.rightText
    };
}
