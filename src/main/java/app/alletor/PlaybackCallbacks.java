package app.alletor;

import android.os.Bundle;

import com.syvonex.player.core.presentation.model.PersonalClip;

/**
 * What the recorders report about the clip being made: its preview and saving state, the
 * processing progress dialog, and the finished or updated clip.
 */
public interface PlaybackCallbacks {
    void updateClipState(int visibility, PersonalClip clip);

    void setClipPreview(int visibility, PersonalClip clip);

    void onClipUpdated(PersonalClip clip, Bundle extras);

    void onClipCreated(PersonalClip clip, String filePath);

    void showProgressDialog(String title, String message, boolean indeterminate);

    void updateProgressDialog(int progress);

    void hideProgressDialog();
}
