/*
 * Drives a three-step indicator for sport, type and details, where each step is an image button
 * paired with a text label that always get the same state change. The constructor binds the six
 * views from a given root through ButterKnife, and unbindViews releases them, so the state methods
 * work only in between. A step can be addressed by the StepperButton enum or by its button view.
 * activateStep uses both forms to leave only the given step activated and to mark it selected.
 * Unknown steps are logged, and they throw IllegalStateException when AppUtils.isNotReleaseBuild
 * reports true.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.R;

import app.util.AppUtils;

public class CustomStepperHandler {

    private static final String TAG = "CustomStepperHandler";
    /**
     * Holds the binding between construction and unbindViews, and is null afterwards.
     */
    private Unbinder unbinder;

    @BindView(R.id.step_button_sport)
    ImageView stepButtonSport;

    @BindView(R.id.step_button_type)
    ImageView stepButtonType;

    @BindView(R.id.step_button_details)
    AppCompatImageView stepButtonDetails;

    @BindView(R.id.step_label_sport)
    TextView stepLabelSport;

    @BindView(R.id.step_label_type)
    TextView stepLabelType;

    @BindView(R.id.step_label_details)
    TextView stepLabelDetails;

    public CustomStepperHandler(View view) {
        super();

        // ButterKnife.bind fills the @BindView fields below from view and throws if any of the six
        // ids is missing.
        this.unbinder = ButterKnife.bind(this, view);
        view.getContext();
    }

    public void unbindViews() {
        // The null check makes repeated unbindViews calls harmless, whereas a second unbind on the
        // binding itself would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public enum StepperButton {
        STEP_SPORT, STEP_TYPE, STEP_DETAILS;
    }

    /**
     * Clears activation on all three steps before activating v, so moving between steps leaves
     * only the new one activated. Selected flags on other steps are not cleared here, so they stay
     * set until resetSteps or setSelectedStepButton clears them.
     */
    public void activateStep(ImageView v) {
        Log.d(TAG, " active= " + v.isActivated() + " selected = " + v.isSelected() + " enabled = " + v.isEnabled());

        setActivatedStepButton(StepperButton.STEP_DETAILS, false);
        setActivatedStepButton(StepperButton.STEP_TYPE, false);
        setActivatedStepButton(StepperButton.STEP_SPORT, false);
        // v must be one of the three step buttons; any other view falls to the default branch in
        // both calls.
        setActivatedButtonView(v, true);
        setSelectedButtonView(v, true);
    }

    /**
     * Matches the view by id rather than by reference, so any view carrying one of the three step
     * button ids selects that step's button and label.
     */
    public void setActivatedButtonView(View view, boolean state) {

        switch (view.getId()) {
            case R.id.step_button_sport: {
                stepButtonSport.setActivated(state);
                stepLabelSport.setActivated(state);
                break;
            }
            case R.id.step_button_type: {
                stepButtonType.setActivated(state);
                stepLabelType.setActivated(state);
                break;
            }
            case R.id.step_button_details: {
                stepButtonDetails.setActivated(state);
                stepLabelDetails.setActivated(state);
                break;
            }
            default:
                Log.e(TAG, " setActivatedButton() failed;Undefined button view = " + view + " state = " + state);
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + " setActivatedButton() failed;Undefined button view = " + view + " state = " + state);
                }
        }
    }

    /**
     * A null button throws NullPointerException at the switch before reaching the default branch.
     */
    public void setActivatedStepButton(StepperButton button, boolean state) {
        switch (button) {
            case STEP_SPORT:
                stepButtonSport.setActivated(state);
                stepLabelSport.setActivated(state);
                break;
            case STEP_TYPE:
                stepButtonType.setActivated(state);
                stepLabelType.setActivated(state);
                break;
            case STEP_DETAILS:
                stepButtonDetails.setActivated(state);
                stepLabelDetails.setActivated(state);
                break;
            default:
                Log.e(TAG, "setActivatedButton() failed;  Undefined button stepperButton = " + button + " state = " + state);
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + "setActivatedButton() failed;  Undefined button stepperButton = " + button + " state = " + state);
                }
        }
    }

    /**
     * Resets both the activated and the selected flags on every step, leaving enabled state
     * unchanged.
     */
    public void resetSteps() {
        setActivatedStepButton(StepperButton.STEP_DETAILS, false);
        setActivatedStepButton(StepperButton.STEP_TYPE, false);
        setActivatedStepButton(StepperButton.STEP_SPORT, false);
        setSelectedStepButton(StepperButton.STEP_DETAILS, false);
        setSelectedStepButton(StepperButton.STEP_TYPE, false);
        setSelectedStepButton(StepperButton.STEP_SPORT, false);
    }

    /**
     * Sets enabled state on the button and its label together, one step at a time; none of the
     * methods here changes enabled state for all steps at once.
     */
    public void setEnabledStepButton(StepperButton button, boolean state) {
        switch (button) {
            case STEP_SPORT:
                stepButtonSport.setEnabled(state);
                stepLabelSport.setEnabled(state);
                break;
            case STEP_TYPE:
                stepButtonType.setEnabled(state);
                stepLabelType.setEnabled(state);
                break;
            case STEP_DETAILS:
                stepButtonDetails.setEnabled(state);
                stepLabelDetails.setEnabled(state);
                break;
            default:
                Log.e(TAG, "setEnabledButton() failed;  Undefined button stepperButton = " + button + " state = " + state);
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + "setEnabledButton() failed;  Undefined button stepperButton = " + button + " state = " + state);
                }
        }
    }

    /**
     * Works like setActivatedButtonView but sets the selected flag, matching the view by its id.
     */
    public void setSelectedButtonView(View view, boolean state) {

        switch (view.getId()) {
            case R.id.step_button_sport:
                stepButtonSport.setSelected(state);
                stepLabelSport.setSelected(state);
                break;
            case R.id.step_button_type:
                stepButtonType.setSelected(state);
                stepLabelType.setSelected(state);
                break;
            case R.id.step_button_details:
                stepButtonDetails.setSelected(state);
                stepLabelDetails.setSelected(state);
                break;
            default:
                Log.e(TAG, " setSelectedButton() failed;Undefined button view = " + view + " state = " + state);
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + " setSelectedButton() failed;Undefined button view = " + view + " state = " + state);
                }
        }
    }

    public void setSelectedStepButton(StepperButton button, boolean state) {
        switch (button) {
            case STEP_SPORT:
                stepButtonSport.setSelected(state);
                stepLabelSport.setSelected(state);
                break;
            case STEP_TYPE:
                stepButtonType.setSelected(state);
                stepLabelType.setSelected(state);
                break;
            case STEP_DETAILS:
                stepButtonDetails.setSelected(state);
                stepLabelDetails.setSelected(state);
                break;
            default:
                Log.e(TAG, "setSelectedButton() failed;  Undefined button stepperButton = " + button + " state = " + state);
                if (AppUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + "setSelectedButton() failed;  Undefined button stepperButton = " + button + " state = " + state);
                }
        }
    }

    /**
     * Callback through which another component can be told which step was picked, given as a
     * StepperButton.
     */
    public interface StepListener {
        void onStepSelected(StepperButton step);
    }

}
