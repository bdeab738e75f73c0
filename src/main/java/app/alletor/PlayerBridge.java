/*
 * Acts as the view of its own CutClipLoader, so every load that pull starts comes back into the
 * callbacks below. The set of pulled ids is the only shared state. Every method and the delayed
 * runnable guard it with this object's monitor, so stopPulling also stops a reload that is already
 * scheduled.
 */
package app.alletor;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.presentation.model.PersonalClip;

import java.util.HashSet;
import java.util.Set;

import di.CommonFactory;

/**
 * Polls the server for clips being cut: every loaded state of a pulled clip goes to the
 * callbacks' onClipUpdated, and the clip is loaded again after PULL_INTERVAL_MS until
 * stopPulling(clipId) is called for it.
 */
public class PlayerBridge implements OrientationHelper {
    private static final String TAG = "PlayerBridge";
    private static final long PULL_INTERVAL_MS = 3000L;

    private final CutClipLoader loader;
    private final PlaybackCallbacks callbacks;
    private final Handler handler;
    /**
     * Membership keeps a clip's loop alive. Removing an id ends it at the next check in pullLater,
     * the posted runnable or onCutClipLoaded.
     */
    private final Set<String> pulledIds = new HashSet<>();

    public PlayerBridge(CommonFactory factory, PlaybackCallbacks callbacks, Handler handler) {
        this.loader = new CutClipLoader(factory, this);
        this.callbacks = callbacks;
        this.handler = handler;
    }

    /**
     * Calling pull again for an id already pulled starts a second load chain. The set ignores the
     * duplicate, but loadCutClip still runs.
     */
    public synchronized void pull(String clipId) {
        pulledIds.add(clipId);
        loader.loadCutClip(clipId, null);
    }

    public synchronized void stopPulling(String clipId) {
        pulledIds.remove(clipId);
    }

    private synchronized void pullLater(final String clipId, final Bundle bundle) {
        if (!pulledIds.contains(clipId)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (PlayerBridge.this) {
                    if (pulledIds.contains(clipId)) {
                        loader.loadCutClip(clipId, bundle);
                    }
                }
            }
        }, PULL_INTERVAL_MS);
    }

    @Override
    public void onCutClipLoaded(PersonalClip clip, Bundle bundle) {
        // The lock covers only the check. The callback and pullLater run outside it, and pullLater
        // checks the set again.
        synchronized (this) {
            if (!pulledIds.contains(clip.getClipId())) {
                return;
            }
        }
        callbacks.onClipUpdated(clip, bundle);
        pullLater(clip.getClipId(), bundle);
    }

    @Override
    public void onCutClipNotFound(String cutClipId) {
        Log.w(TAG, "Clip not found; stop pulling " + cutClipId);
        stopPulling(cutClipId);
    }

    @Override
    public void onCutClipLoadFailed(String cutClipId) {
        // Any failure other than a 404 retries after the same interval, without a bundle, for as
        // long as the id stays pulled.
        pullLater(cutClipId, null);
    }

    @Override
    public void showError(String error) {
        Log.e(TAG, error);
    }
}
