/*
 * Carries the URI and descriptive flags for a stream to play, together with an analytics source.
 * Everything except the ready flag and the analytics source is fixed at construction. The short
 * constructor leaves title and label null and live and secure false.
 */
package com.syvonex.player.sdk;

import android.net.Uri;

class PlaybackRequest {
    final Uri uri;
    final StreamType source;
    public final boolean secure;
    final String title;
    public final boolean live;
    final String label;
    private boolean ready;
    AnalyticsDataSource analytics;

    PlaybackRequest(Uri uri, StreamType source, boolean ready, AnalyticsDataSource analytics) {
        this(uri, source, null, false,
                 ready, false, null, analytics);
    }

    /**
     * Returns true only when the request is marked ready and the URI is present with a non-null
     * path; a ready request whose URI has no path is rejected.
     */
    public boolean isValid() {
        if (!ready) {
            return false;
        }
        if (uri == null) {
            return false;
        }
        if (uri.getPath() == null) {
            return false;
        }
        return true;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    PlaybackRequest(Uri uri, StreamType source, String title, boolean live, boolean ready,
                    boolean secure, String label, AnalyticsDataSource analytics) {
        this.uri = uri;
        this.source = source;
        this.ready = ready;
        this.title = title;
        this.live = live;
        this.label = label;
        this.secure = secure;
        this.analytics = analytics;
    }

}
