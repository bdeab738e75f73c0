package com.syvonex.player.ui.event;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

/**
 * Keeps the player screen's requested orientation and its immersive (fullscreen) system UI in
 * step: landscape hides the system bars, portrait shows them.
 */
public class ImmersiveModeController {

    private static final long IMMERSIVE_DELAY_MS = 300L;

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private Activity activity;
    private View root;

    public void attach(Activity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    /**
     * Requests an ActivityInfo screen orientation, e.g. 0 landscape, 1 portrait.
     */
    public void setOrientation(int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public void setMode(int orientation) {
        setOrientation(orientation);
    }

    public void allowSensorOrientation() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Takes a Configuration orientation: landscape goes immersive, anything else leaves it.
     */
    public void onOrientationChanged(int orientation) {
        setImmersive(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setInteractive(boolean interactive) {
        setImmersive(interactive);
    }

    public void setImmersive(boolean immersive) {
        if (activity != null) {
            setImmersiveFlags(immersive, activity.getWindow().getDecorView());
        } else if (root != null) {
            setImmersiveFlags(immersive, root);
        }
    }

    /**
     * Applied after a short delay, so a dialog or keyboard closing first does not bring the bars
     * back.
     */
    public void setImmersiveDelayed(final boolean immersive) {
        if (root != null) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setImmersive(immersive);
                }
            }, IMMERSIVE_DELAY_MS);
        }
    }

    public void setImmersiveFlags(boolean immersive, View view) {
        view.setSystemUiVisibility(immersive ? IMMERSIVE_FLAGS : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
