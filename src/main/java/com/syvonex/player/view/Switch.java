package com.syvonex.player.view;

import app.core.StyleableAttributes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvonex.player.R;

/**
 * Class represents a logical Switch element consisting of 3 buttons.
 * Notifies about switches' state changes by calling to {@link OnSwitchToggleListener}.
 * In case one button is pushed, the others are deselected.
 */
public class Switch extends LinearLayout {

    private static final String TAG = Switch.class.getSimpleName();

    /***
     * Defines Switch's position. All options are based on the current menu.
     * LEFT is the first item, RIGHT is the last and CENTER is the middle item(if exist).
     */
    public enum SwitchPosition {
        LEFT, CENTER, RIGHT
    }

    private String leftText, rightText, centerText;

    private int selectedColor, unselectedColor;

    private SwitchPosition position = SwitchPosition.LEFT;

    private OnSwitchToggleListener toggleListener;


    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation and weight must be set before setLabels adds the buttons.
        setupOrientation();
        final TypedArray styleables = getContext().obtainStyledAttributes(attrs, StyleableAttributes.Switch);

        // These attribute indices must match the order of StyleableAttributes.Switch. Each index
        // is read as the label or color named on the left.
        String left = styleables.getString(3);
        String center = styleables.getString(1);
        String right = styleables.getString(4);
        unselectedColor = styleables.getColor(2, getResources().getColor(android.R.color.white));
        selectedColor = styleables.getColor(0, getResources().getColor(android.R.color.black));

        // Recycled before setLabels, which can throw when a label attribute is missing or empty.
        // Such a layout fails to inflate.
        styleables.recycle();

        setLabels(left, center, right);
        setBackgroundResource(R.drawable.switch_background);
    }

    /* Listener to notify other classes about user interaction with buttons */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on an unlisted ID keeps the previous position but still refreshes and
            // notifies.
            switch (v.getId()) {
                case R.id.leftButton:
                    position = SwitchPosition.LEFT;
                    break;
                case R.id.centerButton:
                    position = SwitchPosition.CENTER;
                    break;
                case R.id.rightButton:
                    position = SwitchPosition.RIGHT;
                    break;
            }
            // Fires on every click, including a click on the already selected button.
            notifyToggleListener();
        }
    };

    /***
     * Button's container is horizontal.
     */
    private void setupOrientation() {
        setOrientation(HORIZONTAL);
        // A weight sum of 3 is shared by the three buttons.
        setWeightSum(3.0f);
    }

    /***
     * Notify listener about state change. Triggers UI refresh.
     */
    private void notifyToggleListener() {
        updateButtonStates();
        if (toggleListener != null) {
            toggleListener.onToggle(position);
        }
    }

    /***
     * Updates buttons text and color.
     */
    private void updateButtonStates() {
        // The lookups assume all three buttons were added by setLabels.
        Button leftButton = findViewById(R.id.leftButton);
        Button rightButton = findViewById(R.id.rightButton);
        Button centerButton = findViewById(R.id.centerButton);
        leftButton.setTextColor(unselectedColor);
        rightButton.setTextColor(unselectedColor);
        centerButton.setTextColor(unselectedColor);

        leftButton.setSelected(false);
        centerButton.setSelected(false);
        rightButton.setSelected(false);

        // A null position throws NullPointerException here.
        switch (position) {
            case LEFT:
                leftButton.setTextColor(selectedColor);
                leftButton.setSelected(true);
                break;
            case RIGHT:
                rightButton.setTextColor(selectedColor);
                rightButton.setSelected(true);
                break;
            case CENTER:
                centerButton.setTextColor(selectedColor);
                centerButton.setSelected(true);
                break;
            default:
                Log.e(TAG, " Undefined button number");
                break;
        }
    }

    /***
     * Creates right button and applies listener, text, styles.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addRightButton() {
        // With attachToRoot set to false, inflate returns the button itself, so the cast holds.
        // addView then attaches it.
        Button v = (Button) LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_button, this, false);
        v.setOnClickListener(clickListener);
        v.setId(R.id.rightButton);
        v.setGravity(Gravity.CENTER);
        v.setText(rightText);
        v.setTextColor(unselectedColor);
        v.setBackgroundResource(R.drawable.switch_background);
        addView(v);
    }

    /***
     * Creates center button and applies listener, text, styles.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addCenterButton() {
        Button v = (Button) LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_button, this, false);
        v.setOnClickListener(clickListener);
        v.setId(R.id.centerButton);
        v.setGravity(Gravity.CENTER);
        v.setText(centerText);
        v.setTextColor(unselectedColor);
        v.setBackgroundResource(R.drawable.switch_background);
        addView(v);
    }

    /***
     * Creates left button and applies listener, text, styles.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addLeftButton() {
        Button v = (Button) LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_button, this, false);
        v.setOnClickListener(clickListener);
        v.setId(R.id.leftButton);

        v.setText(leftText);
        // Starts in the selected color because the initial position is LEFT.
        v.setTextColor(selectedColor);
        v.setSingleLine(true);
        v.setBackgroundResource(R.drawable.switch_background);
        addView(v);
    }

    /***
     * Creates left, center and right buttons.
     */
    private void addButtons() {
        // The order of the addView calls sets the on-screen order: left, center, right.
        addLeftButton();
        addCenterButton();
        addRightButton();
    }

    /***
     * Setting all buttons text and styles.
     *
     * @param left   text for the left button
     * @param center text for center button
     * @param right  text for right button
     */
    public void setLabels(String left, String center, String right) {
        leftText = left;
        centerText = center;
        rightText = right;

        // All three labels are required. An empty or null label throws before any button is
        // created.
        if (left == null || left.isEmpty()) {
            throw new IllegalArgumentException("switchLeftText cannot be empty");
        } else {
            leftText = left;
        }

        if(center == null || center.isEmpty()) {
	     throw new IllegalArgumentException("switchCenterText cannot be empty");
        } else {
	     centerText = center;
        }

        if (right == null || right.isEmpty()) {
            throw new IllegalArgumentException("switchRightText cannot be empty");
        } else {
            rightText = right;
        }

        addButtons();
    }

    /**
     * Set switch button visibility
     *
     * @param position switch button position
     * @param status   visibility status {@link View#VISIBLE} or {@link View#GONE}
     */
    public void setButtonVisibility(SwitchPosition position, int status) {
        View view = null;

        // A null position throws NullPointerException at this switch.
        switch (position) {
            case LEFT:
                view = findViewById(R.id.leftButton);
                break;
            case CENTER:
                view = findViewById(R.id.centerButton);
                break;
            case RIGHT:
                view = findViewById(R.id.rightButton);
                break;
        }

        // Nothing happens if the button is not found.
        if (view != null) {
            view.setVisibility(status);
        }
    }

    /**
     * Set switch listener
     *
     * @param listener Listener used to notify changes
     */
    public void setSwitchToggleListener(OnSwitchToggleListener listener) {
        toggleListener = listener;
    }

    /***
     * Set the switch position (Left, Middle, Right)
     */
    public void setSwitchToggleState(SwitchPosition position) {
        // Updates the UI only. The toggle listener is not notified; only clicks notify it.
        this.position = position;
        updateButtonStates();
    }

    /***
     * Interface to get notifications about switch changes.
     */
    public interface OnSwitchToggleListener {
        /**
         * Callback which occur when any position of the switch is chosen.
         */
        void onToggle(SwitchPosition selected);
    }
}
