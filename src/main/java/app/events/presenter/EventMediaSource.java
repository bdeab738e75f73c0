/*
 * Decides, for one event, which media source backs each stream type (HD, panoramic, highlight) and
 * answers handler queries from that table. The constructor and handle both run updateAvailability,
 * which lets processEvent fill the protected sources map and then records a true/false flag for
 * each of the three types. Subclasses can override processEvent. accepts reads the flags,
 * createItem reads the map, and describe combines them to return a URL only for available types.
 * For each stream a local path wins over a remote URL, and with useDefaultSources set the HD and
 * panoramic entries become fixed default sources.
 */
package app.events.presenter;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

import app.util.AppUtils;
import app.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class EventMediaSource implements EventHandler<Event> {

    private static final String TAG = EventMediaSource.class.getSimpleName();
    /**
     * Fixed remote sources stored for HD and panoramic when useDefaultSources is true, whatever
     * the event's own fields hold.
     */
    private static final MediaSource
                                              defaultHdSource = new MediaSource("https://media.example/stats/demo/cloud_hls/0_hd_hls.m3u8", false);

    private static final MediaSource
                                              defaultPanoSource = new MediaSource
            ("http://streams.example/demo/index.m3u8",false);

    /**
     * After processEvent each stream type has an entry, and the value may be null when the event
     * has nothing usable, which availability turns into false.
     */
    protected final Map<StreamType, MediaSource> sources = new HashMap<>();
    private final   boolean                      useDefaultSources;
    /**
     * Rebuilt on every updateAvailability and covers only HD, PANORAMIC and HIGHLIGHT.
     */
    private         Map<StreamType, Boolean>     availability = new HashMap<>();
    private         Event                        event;

    public EventMediaSource(Event event) {
        this(event, false);
    }

    public EventMediaSource(Event event, boolean useDefaultSources) {

        AppUtils.checkNotNull(event, "Event can not be null");

        this.event = event;
        this.useDefaultSources = useDefaultSources;

        updateAvailability(event);
    }

    private void updateAvailability(Event event) {
        // Cleared before processEvent so flags from a previous event cannot carry over.
        availability.clear();
        processEvent(event);

        availability.put(StreamType.HD,sources.get(StreamType.HD) != null);
        availability.put(StreamType.PANORAMIC,sources.get(StreamType.PANORAMIC) != null);
        availability.put(StreamType.HIGHLIGHT,sources.get(StreamType.HIGHLIGHT) != null);
    }

    @Override
    public boolean accepts(StreamType type) {
        // A type that was never recorded gives null here and is treated as unavailable.
        Boolean yes = availability.get(type);
        return yes != null? yes : false;
    }

    @Override
    public MediaSource createItem(StreamType type) {
        return sources.get(type);
    }

    @Override
    public void handle(Event event) {
        this.event = event;
        updateAvailability(event);
    }

    @Override
    public String describe(StreamType type) {
        // accepts is checked first, so createItem is dereferenced only when a non-null source was
        // recorded for the type.
        return accepts(type) ? createItem(type).url : null;
    }

    protected void processEvent(Event event) {

        // A null event empties the table, so every type then reads as unavailable.
        if (event == null) {
            sources.clear();
            return;
        }

        MediaSource hdSource = null;
        MediaSource panoSource = null;
        MediaSource highlightSource = null;

        boolean hasHighlightLocal = ValidationUtils.hasVisibleText(event.getHighlightLocalPath());

        if (hasHighlightLocal) {
            highlightSource = MediaSource.local(event.getHighlightLocalPath());
        } else if (ValidationUtils.hasVisibleText(event.getHighlightUrl())) {
            highlightSource = MediaSource.remote(event.getHighlightUrl());
        }

        sources.put(StreamType.HIGHLIGHT, highlightSource);

        if (ValidationUtils.hasVisibleText(event.getHdLocalPath())) {
            hdSource = MediaSource.local(event.getHdLocalPath());
        } else if (ValidationUtils.hasVisibleText(event.getHdUrl())) {
            hdSource = MediaSource.remote(event.getHdUrl());
        } else if (ValidationUtils.hasVisibleText(event.getHdMp4Url())) {
            hdSource = MediaSource.remote(event.getHdMp4Url());
        }

        // hdSource is always computed, but it is stored only when defaults are off.
        if (useDefaultSources) {
            sources.put(StreamType.HD, defaultHdSource);
        } else {
            sources.put(StreamType.HD, hdSource);
        }

        if (ValidationUtils.hasVisibleText(event.getPanoLocalPath())) {
            panoSource = MediaSource.local(event.getPanoLocalPath());
        } else if (ValidationUtils.hasVisibleText(event.getPanoUrl())) {
            panoSource = MediaSource.remote(event.getPanoUrl());
        } else if (ValidationUtils.hasVisibleText(event.getPanoMp4Url())) {
            panoSource = MediaSource.remote(event.getPanoMp4Url());
        }

        if (useDefaultSources) {
            sources.put(StreamType.PANORAMIC, defaultPanoSource);
        } else {
            sources.put(StreamType.PANORAMIC, panoSource);
        }
    }

}
