/*
 * Builds every stream of an event from remote URLs only, ignoring local paths and the
 * default-source option of the parent. For HD and panoramic a non-null MP4 URL wins. Otherwise the
 * plain URL is used only if EventStore.isHlsUrl rejects it. The highlight URL follows that same
 * HLS rule. Types with nothing usable are stored as null and so reported unavailable.
 */
package app.events.presenter;

import app.events3.EventStore;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

/**
 * Media source built from remote urls only
 */
public class RemoteEventMediaSource extends EventMediaSource {

    public RemoteEventMediaSource(Event event) {
        super(event);
    }

    @Override
    protected void processEvent(Event event) {
        if (event == null) {
            sources.clear();
            return;
        }

        MediaSource hdSource = null;
        MediaSource panoSource = null;
        MediaSource highlightSource = null;

        // Only a null MP4 URL falls through to the plain URL here; an empty string still counts as
        // present, unlike the visible-text checks in the parent.
        if (event.getHdMp4Url() == null) {
            String hdUrl = event.getHdUrl();
            if (hdUrl != null && !EventStore.isHlsUrl(hdUrl)) {
                hdSource = MediaSource.remote(hdUrl);
            }
        } else {
            hdSource = MediaSource.remote(event.getHdMp4Url());
        }

        if (event.getPanoMp4Url() == null) {
            String panoUrl = event.getPanoUrl();
            if (panoUrl != null && !EventStore.isHlsUrl(panoUrl)) {
                panoSource = MediaSource.remote(panoUrl);
            }
        } else {
            panoSource = MediaSource.remote(event.getPanoMp4Url());
        }

        String highlightUrl = event.getHighlightUrl();
        if (highlightUrl != null && !EventStore.isHlsUrl(highlightUrl)) {
            highlightSource = MediaSource.remote(highlightUrl);
        }

        sources.put(StreamType.HD, hdSource);
        sources.put(StreamType.PANORAMIC, panoSource);
        sources.put(StreamType.HIGHLIGHT, highlightSource);
    }
}
