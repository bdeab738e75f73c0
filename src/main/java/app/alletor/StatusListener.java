package app.alletor;

import app.player.control.ErrorView;

/**
 * The clip-recording controls the recorders drive: record button, timer, cancel/save buttons,
 * recording frame and progress, and what happens when a recording ends or times out.
 * Visibility arguments are View visibility constants.
 */
public interface StatusListener extends ErrorView {
    void setMessage(String message);

    void setLabelStyle(int style);

    void setIndicatorState(int visibility);

    void setTimerText(String text);

    void setTimerVisibility(int visibility);

    void setRecordButtonText(String text);

    void setRecordButtonVisibility(int visibility);

    void setCancelVisibility(int visibility);

    void setSaveVisibility(int visibility);

    void setModeButtonsVisibility(int visibility);

    void setPlayerControlsVisibility(int visibility);

    void setProgressVisibility(int visibility);

    void setRecordingFrameVisibility(int visibility);

    void setRequestedOrientation(int orientation);

    void resetControls();

    void onTimeout();

    void onRecordTimeExpired();

    void onRecordingFinished();
}
