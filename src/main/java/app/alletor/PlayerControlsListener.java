package app.alletor;

import app.player.control.ErrorView;

import com.syvonex.player.core.presentation.model.PersonalClip;

/**
 * Outcome of saving a recorded clip remotely.
 */
public interface PlayerControlsListener extends ErrorView {
    void onSaveError(String error);

    void onClipSaved(PersonalClip personalClip);

    void onCancelled();
}
