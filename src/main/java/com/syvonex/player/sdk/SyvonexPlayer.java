/*
 * A FrameLayout that inflates a layout holding a TextureView and relays that view's four surface
 * callbacks to one SurfaceListener. Both constructors run initView, which creates the forwarder
 * but leaves it detached, and setSurfaceTextureListener stores the listener and attaches or
 * detaches the forwarder. Each forwarded call reads the current listener through listenerOf when
 * the event arrives, so replacing the listener redirects the next event without reattaching
 * anything.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.FrameLayout;

public class SyvonexPlayer extends FrameLayout {
    /**
     * Null until setSurfaceTextureListener is called with a listener.
     */
    private SurfaceListener listener;
    private TextureView textureView;

    private TextureView.SurfaceTextureListener internalListener;

    public interface SurfaceListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

        void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

        void onSurfaceTextureUpdated(SurfaceTexture surface);
    }

    public SyvonexPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SyvonexPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // call below can find the TextureView.
        inflater.inflate(LayoutIds.syvonex_player, this);
        textureView = findViewById(ViewIds.textureView);

        // Forwards texture events to the listener set through setSurfaceTextureListener
        internalListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                listenerOf(SyvonexPlayer.this).onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // TextureView uses this result: true lets it release the SurfaceTexture, and false
                // leaves the release to the listener.
                return listenerOf(SyvonexPlayer.this).onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                listenerOf(SyvonexPlayer.this).onSurfaceTextureSizeChanged(surface, width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                listenerOf(SyvonexPlayer.this).onSurfaceTextureUpdated(surface);
            }
        };
    }

    /**
     * Returns null while the TextureView's surface is not available.
     */
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    public SurfaceListener getSurfaceTextureListener() {
        return listener;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * The internal forwarder is attached to the TextureView only here, so no texture events reach
     * any listener before the first call. Later calls change the target of the forwarding, and a
     * null listener detaches the forwarder until a non-null listener is set again.
     */
    public void setSurfaceTextureListener(SurfaceListener listener) {
        this.listener = listener;
        textureView.setSurfaceTextureListener(listener == null ? null : internalListener);
    }

    /**
     * A static package-level accessor the forwarder uses to read the current listener on each
     * event.
     */
    static SurfaceListener listenerOf(SyvonexPlayer player) {
        return player.listener;
    }
}
