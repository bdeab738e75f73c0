/*
 * Base for one selectable choice: an immutable value, label and optional icon resource, plus a
 * mutable enabled flag that starts true.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

import androidx.annotation.DrawableRes;

public abstract class SelectionItem<T> {
    public final int    iconResId;
    public final String label;
    public final T      value;
    private boolean enabled = true;

    public SelectionItem(T value, String label) {
        // Passes -1 as the icon, which the adapter treats as no icon.
        this(value, label, -1);
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SelectionItem(T value, String label, @DrawableRes int iconResId) {
        this.label = label;
        this.value = value;
        this.iconResId = iconResId;
    }
}
