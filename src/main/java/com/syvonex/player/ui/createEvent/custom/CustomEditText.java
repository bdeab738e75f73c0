/*
 * An AppCompat edit text that reads start and end drawables and their tint colours from XML
 * attributes and places them as relative compound drawables. Both constructors run applyAttributes
 * after the superclass constructor, so the drawables set there replace any set earlier. A resource
 * text colour both tints untinted drawables and is reapplied as the text colour.
 * setOnClickListener also toggles clickability, and setPressed ignores presses while the view is
 * not clickable. A second focus listener can be attached alongside the normal one.
 */
package com.syvonex.player.ui.createEvent.custom;

import app.core.StyleableAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.sharing.DrawableResources;

public class CustomEditText extends AppCompatEditText {

    /**
     * Each id field holds -1 when its attribute is absent, because getResourceId returns the given
     * default in that case.
     */
    private int leftDrawableId;
    private int leftTintId;
    private int rightDrawableId;
    private int rightTintId;
    private int textColorId;
    private int defaultTintId;

    private View.OnFocusChangeListener secondFocusChangeListener;

    private void applyAttributes(Context context, AttributeSet set) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(set, StyleableAttributes.CustomEditText, 0, 0);
        try {
            // Indices refer to positions within StyleableAttributes.CustomEditText, read here as 0
            // default tint, 1 left drawable, 2 left tint, 3 right drawable and 4 right tint.
            this.leftDrawableId = typedArray.getResourceId(1, -1);
            this.leftTintId = typedArray.getResourceId(2, -1);
            this.rightDrawableId = typedArray.getResourceId(3, -1);
            this.rightTintId = typedArray.getResourceId(4, -1);
            this.defaultTintId = typedArray.getResourceId(0, -1);
        } finally {
            typedArray.recycle();
        }

        // getResourceId returns an id only when android:textColor points at a resource; a literal
        // colour yields -1, and the drawables then take the getVectorDrawable branch.
        int[] attrs = {android.R.attr.textColor};
        typedArray = context.getTheme().obtainStyledAttributes(set, attrs, 0, 0);
        try {
            this.textColorId = typedArray.getResourceId(0, -1);
        } finally {
            typedArray.recycle();
        }

        // Tint with the explicit tint if set, otherwise with the text colour, otherwise leave untinted
        Drawable temp = leftDrawableId!=-1 && leftTintId!=-1
                ? DrawableResources.getTintedDrawable(context, leftTintId, leftDrawableId)
                : leftDrawableId!=-1
                ? textColorId !=-1
                ? DrawableResources.getTintedDrawable(context, textColorId, leftDrawableId)
                : DrawableResources.getVectorDrawable(context, leftDrawableId)
                : null;

        // Example: with a right drawable, no right tint and textColor set to a colour resource,
        // this calls getTintedDrawable(context, textColorId, rightDrawableId); with no right
        // drawable, temp2 is null.
        Drawable temp2 = rightDrawableId != -1 && rightTintId != -1
                ? DrawableResources.getTintedDrawable(context, rightTintId, rightDrawableId)
                : rightDrawableId != -1
                ? textColorId != -1
                    ? DrawableResources.getTintedDrawable(context, textColorId, rightDrawableId)
                    : DrawableResources.getVectorDrawable(context, rightDrawableId)
                    : null;

        // Relative placement puts temp at the start edge and temp2 at the end edge, so they swap
        // sides in right-to-left layouts; the null top and bottom clear those slots.
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(temp, null, temp2, null);

        // The text colour is set again only when it came from a resource id.
        if(this.textColorId != -1){
            setTextColor(context.getResources().getColorStateList(this.textColorId));
        }

    }

    public CustomEditText(Context context, AttributeSet set, int style) {
        super(context, set, style);
        applyAttributes(context, set);
    }

    public CustomEditText(Context context, AttributeSet set) {
        super(context, set);
        this.applyAttributes(context, set);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first, so its focus handling and any listener set with
        // setOnFocusChangeListener run before the second listener is told.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(this.secondFocusChangeListener != null) {
            this.secondFocusChangeListener.onFocusChange(this, focused);
        }
    }

    /**
     * The error flag is stored as the activated state, so state lists keyed on state_activated can
     * show it; passing false clears it.
     */
    public void setError(boolean error) {
        setActivated(error);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if(listener != null) {
            this.setClickable(true);
        } else {
            this.setClickable(false);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // While the view is not clickable, pressed state changes are dropped, so the field shows
        // no pressed feedback.
        if(this.isClickable()) {
            super.setPressed(pressed);
        }
    }

    public void setSecondFocusChangeListener(View.OnFocusChangeListener listener) {
        this.secondFocusChangeListener = listener;
    }
}
