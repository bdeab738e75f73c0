/*
 * Declares the contract for the clip-cutting presenter's lifecycle and controls, together with the
 * length limits that ClipRecordingPresenter checks against player positions in milliseconds.
 */
package app.prefs;

import android.graphics.Bitmap;
import android.view.View;

import app.player.control.Lifecycle;
import permissions.PermissionHandler;

import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.ui.event.player.PlayerRecordingState;

import java.util.concurrent.TimeUnit;

public interface CutClipPresenter extends Lifecycle {

    /**
     * 2000 ms; toMillis on a value already in milliseconds returns it unchanged.
     */
    long MIN_CLIP_DURATION = TimeUnit.MILLISECONDS.toMillis(2000L);
    /**
     * 120000 ms, the value the countdown starts from.
     */
    long CLIP_MAX_DURATION = TimeUnit.MINUTES.toMillis(2L);

    void startRecording(StreamType playMode);

    void setPlayer(SyvonexPlayerController player);

    void prepareRecording();

    void showThumbnail(Bitmap bitmap, View loadingView);

    void hideThumbnail(Bitmap bitmap, View loadingView);

    void onThumbnailsCreated(PersonalClip clip);

    boolean isPreparing();

    /**
     * ClipRecordingPresenter treats true as also resetting the shared recording state.
     */
    void resetRecording(boolean deepCleanUp);

    void cancel();

    @Override
    void destroy();

    void updateClip(String currentName, PersonalClip currentClip);

    void resetState();

    void restoreState(PlayerRecordingState state);

    PermissionHandler getUseCase();

    boolean isRecording();

    PlayerRecordingState getRecordingState();

    boolean stopRecording();

}
