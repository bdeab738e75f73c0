/*
 * Plays a single ad stream through the player SDK, with three pieces of state: the parsed ad URI,
 * the one live controller and the player and texture view given at construction. The caller must
 * call load before play; calling load or play again is allowed because both first stop any running
 * controller. play builds an HD-only controller for the stored URI, attaches it to the player and
 * to the view's surface when one exists, then shows the player and starts the controller's
 * timestamp sync.
 */
package replay;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;

/**
 * Plays one ad video at a time in its own player view: load() takes the ad's url, play() builds a
 * player for it and starts it (IllegalArgumentException when that is not possible), release()
 * stops it.
 */
public class ReplayController {

    public interface ViewCallbacks {
    }

    public interface ReplayListener {
    }

    private final Context context;
    private final SyvonexPlayer player;
    private final TextureView textureView;
    private ReplayListener replayListener;
    private SyvonexPlayerController controller;
    private Uri adUri;

    public ReplayController(Context context, SyvonexPlayer player, TextureView textureView, ViewCallbacks viewCallbacks) {
        // Null checks happen here, so the fields used by play can be read later without further
        // checks.
        if (context == null || player == null || textureView == null) {
            throw new IllegalArgumentException("Context, player and texture view are required");
        }
        this.context = context;
        this.player = player;
        this.textureView = textureView;
    }

    public void setReplayListener(ReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    public void load(String url) {
        // A new URL stops the current ad first. A null URL clears the stored URI, so the next play
        // throws instead of replaying the old ad.
        release();
        adUri = url != null ? Uri.parse(url) : null;
    }

    public void play() {
        if (adUri == null) {
            throw new IllegalArgumentException("No ad loaded");
        }
        // Releasing before building keeps at most one controller per instance running.
        release();
        controller = new SyvonexPlayerController.Builder(context)
                .addMode(StreamType.HD, adUri)
                .setPlayer(player)
                .setMode(StreamType.HD)
                .build();
        // A TextureView returns null here until its surface is available; in that case the
        // controller gets no texture or size from this call.
        SurfaceTexture surface = textureView.getSurfaceTexture();
        if (surface != null) {
            controller.setTexture(surface);
            controller.setSurfaceSize(textureView.getWidth(), textureView.getHeight());
        }
        player.setVisibility(View.VISIBLE);
        controller.startTimestampSync();
    }

    /**
     * Can be called any number of times: clearing the field makes later calls do nothing until
     * play builds a new controller.
     */
    public void release() {
        if (controller != null) {
            controller.stop();
            controller = null;
        }
    }
}
