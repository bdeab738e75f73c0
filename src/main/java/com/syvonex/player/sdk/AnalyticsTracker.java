/*
 * Sends player analytics events to Mixpanel and builds the JSON properties that go with them.
 * Callers chain EventPropertiesBuilder setters to fill one JSONObject, then pass it and an event
 * name to trackEvent, which logs both and forwards them to the given MixpanelAPI.
 */
package com.syvonex.player.sdk;

import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsTracker {

    public static final String TAG = "h";

    /**
     * Maps a stream type to the label sent to Mixpanel. HIGHLIGHT has no label of its own and
     * falls through to "Undefined", the same label as any unmatched value. A null argument makes
     * the switch throw NullPointerException.
     */
    public static String streamTypeName(final StreamType streamType) {
        switch (streamType) {
            case HD:
                return "HD";
            case PANORAMIC:
                return "Pano";
            case HIGHLIGHT:
            default:
                return "Undefined";
        }
    }

    public static void trackEvent(final MixpanelAPI mixpanelAPI,
                                  final String eventName,
                                  final JSONObject eventProperties) {
        Log.d(TAG, "Track: event:" + eventName + ". Properties: " + ((eventProperties == null) ? "NULL" : eventProperties.toString()));
        // A null property object is not passed on; the event goes through the name-only track
        // overload instead.
        if (eventProperties == null) {
            mixpanelAPI.track(eventName);
        } else {
            mixpanelAPI.track(eventName, eventProperties);
        }
    }

    /**
     * Each setter writes one fixed key into the same JSONObject and returns the builder, so calls
     * chain. Calling a setter twice replaces the earlier value. A failed put only logs, and the
     * builder comes back with that key absent.
     */
    public static final class EventPropertiesBuilder {

        private final JSONObject properties = new JSONObject();

        /**
         * Returns the builder's own object rather than a copy, so setters called afterwards still
         * change what the caller holds.
         */
        public JSONObject getProperties() {
            return properties;
        }

        public EventPropertiesBuilder withSeconds(final long seconds) {
            try {
                properties.put("Seconds", seconds);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for duration:" + seconds);
            }
            return this;
        }

        public EventPropertiesBuilder withMotionEnabled(final boolean motionEnabled) {
            try {
                properties.put("MotionEnabled", motionEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel. motionEnabled:" + motionEnabled);
            }
            return this;
        }

        public EventPropertiesBuilder withStreamType(final StreamType streamType) {
            try {
                properties.put("StreamType", streamTypeName(streamType));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for mode:" + streamType.name());
            }
            return this;
        }

        public EventPropertiesBuilder withVideoType(final String videoType) {
            try {
                properties.put("VideoType", videoType);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for videoType:" + videoType);
            }
            return this;
        }
    }
}
