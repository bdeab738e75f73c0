// Stand-in for the media servers that stream an event's recording: the HLS playlists the event's urls name
// (media/events/{id}/hd.m3u8, pano.m3u8) in 10 s segments from the event's start up to now (live, no end tag)
// or to its end (vod). A segment holds 10 s of ADTS frames of a silent AAC tone, so a player can read its
// timing, duration and seek in it; the pictures are the cameras', which this stand-in has none of. A club's
// pre-roll (media/prerolls/{name}.m3u8, named by the club's preRolls) is one 2 s segment of the same kind; under any
// other name (media/prerolls/{name}.mp4, the pre-roll the app downloads) those 2 s come as one plain file.
// A logo the seed names (media/logos/{name}.png, a club's or the application's) is a PNG in a colour of its name.
package backend;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;

import static backend.BackendServer.*;

final class MediaRoutes {
    private static final int SEGMENT_SECONDS = 10;
    private static final int PRE_ROLL_SECONDS = 2;
    private static final int LOGO_SIZE = 64;
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLE_RATE_INDEX = 4; // 44100 Hz in the ADTS header's table
    private static final byte[] SILENT_FRAME = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c}; // AAC-LC mono silence

    private final BackendServer s;

    MediaRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.open("GET", "media/events/{eventId}/{playlist}", this::playlist);
        s.open("GET", "media/events/{eventId}/{stream}/{segment}", c -> {
            if (!s.events.containsKey(c.p("eventId"))) throw notFound("media " + c.path);
            return segment(c, SEGMENT_SECONDS);
        });
        s.open("GET", "media/prerolls/{playlist}", c -> {
            String name = c.p("playlist");
            if (!name.endsWith(".m3u8")) return silence(PRE_ROLL_SECONDS); // the whole pre-roll in one file, as the app downloads it
            c.exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
            return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + PRE_ROLL_SECONDS + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:"
                    + PRE_ROLL_SECONDS + ".0,\n" + name.replace(".m3u8", "") + "/0.aac\n#EXT-X-ENDLIST\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        });
        s.open("GET", "media/prerolls/{name}/{segment}", c -> segment(c, PRE_ROLL_SECONDS));
        s.open("GET", "media/logos/{name}", this::logo);
    }

    private Object logo(Call c) throws IOException {
        BufferedImage image = new BufferedImage(LOGO_SIZE, LOGO_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < LOGO_SIZE * LOGO_SIZE; i++) image.setRGB(i % LOGO_SIZE, i / LOGO_SIZE, c.p("name").hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        c.exchange.getResponseHeaders().set("Content-Type", "image/png");
        return out.toByteArray();
    }

    private Object playlist(Call c) {
        JsonObject e = s.events.get(c.p("eventId"));
        String name = c.p("playlist");
        if (e == null || !name.endsWith(".m3u8")) throw notFound("media " + c.path);
        Instant start = instant(str(attrs(e), "startDateTime"));
        Instant end = instant(str(attrs(e), "endDateTime"));
        boolean live = Instant.now().isBefore(end);
        long seconds = Math.max(SEGMENT_SECONDS, ((live ? Instant.now() : end).toEpochMilli() - start.toEpochMilli()) / 1000);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        String stream = name.substring(0, name.length() - ".m3u8".length());
        for (long i = 0; i * SEGMENT_SECONDS < seconds; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(stream).append('/').append(i).append(".aac\n");
        }
        if (!live) m3u8.append("#EXT-X-ENDLIST\n");
        c.exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        return m3u8.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private Object segment(Call c, int seconds) {
        if (!c.p("segment").endsWith(".aac")) throw notFound("media " + c.path);
        c.exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        return silence(seconds);
    }

    /** The given seconds of ADTS frames of silent AAC. */
    static byte[] silence(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int frames = (seconds * SAMPLE_RATE + 1023) / 1024;
        int length = 7 + SILENT_FRAME.length;
        for (int i = 0; i < frames; i++) {
            // ADTS header: sync word, MPEG-4, no CRC, AAC-LC, sample rate index, mono, frame length, full buffer
            out.write(0xff);
            out.write(0xf1);
            out.write((1 << 6) | (SAMPLE_RATE_INDEX << 2));
            out.write((1 << 6) | (length >> 11));
            out.write(length >> 3);
            out.write(((length & 7) << 5) | 0x1f);
            out.write(0xfc);
            out.write(SILENT_FRAME, 0, SILENT_FRAME.length);
        }
        return out.toByteArray();
    }
}
