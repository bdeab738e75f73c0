// Stand-in for the media servers' streams of cut clips and finished highlights: media/streams/{id}.m3u8 (the URL a
// clip's urls.clip and a player highlight's urls.highlight name) is a VOD playlist of the event's recording at the
// clip's parts: the 10 s segments MediaRoutes serves for each source clip's time range (or for its own range when it
// has no source clips).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static backend.BackendServer.*;

final class HighlightRoutes {
    private static final int SEGMENT_MS = 10_000;

    private final BackendServer s;

    HighlightRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.open("GET", "media/streams/{playlist}", this::playlist);
    }

    private Object playlist(Call c) {
        String name = c.p("playlist");
        JsonObject highlight = s.clips.get(name.replace(".m3u8", ""));
        if (highlight == null || !name.endsWith(".m3u8")) throw notFound("media " + c.path);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n");
        JsonObject a = attrs(highlight);
        if (a.getAsJsonObject("target").getAsJsonArray("clips").isEmpty()) {
            part(m3u8, str(a, "targetId"), a);
        }
        for (JsonElement clipId : a.getAsJsonObject("target").getAsJsonArray("clips")) {
            JsonObject clip = s.clips.get(clipId.getAsString());
            if (clip != null) part(m3u8, str(attrs(clip), "targetId"), attrs(clip));
        }
        c.exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The event's segments that hold the time range of the duration (ms from the event's start), at least one. */
    private static void part(StringBuilder m3u8, String eventId, JsonObject durationHolder) {
        JsonObject d = durationHolder.getAsJsonObject("duration");
        int start = d.get("startTime").getAsInt(), end = Math.max(d.get("endTime").getAsInt(), start + 1);
        if (m3u8.indexOf("#EXTINF") >= 0) m3u8.append("#EXT-X-DISCONTINUITY\n");
        for (int i = start / SEGMENT_MS; i * SEGMENT_MS < end; i++) {
            m3u8.append("#EXTINF:10.0,\n/media/events/").append(eventId).append("/hd/").append(i).append(".aac\n");
        }
    }
}
