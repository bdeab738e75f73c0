package app.exoplayer;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that every player made by the SDK's VideoPlayer registers: media source listeners on each media source,
 * analytics listeners on each player.
 */
public class PlayerListenerHolder {
    public final List<MediaSourceEventListener> mediaSourceListeners = new ArrayList<>();
    public final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
}
