// Stand-in for the media server that hands out a cut clip's file for download (the clip's downloadUrls.clip,
// media/clips/{clipId}.mp4): the clip's length of the media stand-in's silent AAC (see MediaRoutes; there are no
// pictures here), so the file the app downloads is as long as the clip it cut.
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.*;

final class DownloadRoutes {
    private final BackendServer s;

    DownloadRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.open("GET", "media/clips/{file}", c -> {
            JsonObject clip = s.clips.get(c.p("file").replaceFirst("\\.mp4$", ""));
            if (clip == null || !c.p("file").endsWith(".mp4")) throw notFound("clip file " + c.p("file"));
            JsonObject d = attrs(clip).getAsJsonObject("duration");
            int ms = d.get("endTime").getAsInt() - d.get("startTime").getAsInt();
            c.exchange.getResponseHeaders().set("Content-Type", "audio/aac");
            return MediaRoutes.silence(Math.max(1, (ms + 999) / 1000));
        });
    }
}
