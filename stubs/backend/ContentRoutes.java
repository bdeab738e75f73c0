// Stand-in for the app's own backend, which can't be had here: events, favourites, tags, cut clips and
// highlights, shares and shared links, teams, uploads, annotations and timestamps.
package backend;

import com.google.gson.*;

import java.time.*;
import java.util.*;
import java.util.function.Predicate;

import static backend.BackendServer.*;

final class ContentRoutes {
    /** Keys kept on stored resources that are the server's own business, not part of the reply. */
    private static final String[] INTERNAL = {"ownerId", "eventId", "demo", "sharedWith"};

    private final BackendServer s;

    ContentRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        // EventService
        s.on("GET", "events", c -> listEvents(c, c.userId, e -> true));
        s.on("HEAD", "events", c -> {
            listEvents(c, c.userId, e -> true);
            return null;
        });
        s.on("GET", "events/demo", c -> listEvents(c, c.userId, e -> e.has("demo")));
        s.on("POST", "events", this::createEvent);
        s.on("POST", "events/tsToPts", this::tsToPts);
        s.on("GET", "events/{eventId}", c -> data(view(c, event(c, c.p("eventId")))));
        s.on("PATCH", "events/{eventId}", this::updateEvent);
        s.on("DELETE", "events/{eventId}", this::deleteEvent);
        s.on("GET", "events/{eventId}/timestamp", this::timestamp);
        s.on("GET", "events/{eventId}/scoreboard", this::scoreboard);
        // A player's highlights: the caller's finished highlights of an event (playerHighlights below)
        s.on("GET", "events/{eventId}/player-highlights", c -> c.page(playerHighlights(c, id(event(c, c.p("eventId"))))));
        s.on("GET", "cameraTypes", this::cameraTypes);
        s.on("GET", "users/me/favorites", c -> listEvents(c, c.userId, e -> isFavorite(c.userId, e)));
        s.on("POST", "users/me/favorites", this::addFavorite);
        s.on("DELETE", "users/me/favorites/{eventId}", c -> {
            s.favorites.getOrDefault(c.userId, new LinkedHashSet<>()).remove(c.p("eventId"));
            return null;
        });
        s.on("GET", "users/me/player-highlights/events", c -> listEvents(c, c.userId,
                e -> c.allows("hasPlayerHighlights", String.valueOf(!playerHighlights(c, id(e)).isEmpty()))));
        // TagsApi
        s.on("GET", "events/{eventId}/tags", this::listTags);
        s.on("POST", "events/{eventId}/tags", this::createTag);
        s.on("PATCH", "events/{eventId}/tags/{tagId}", this::updateTag);
        s.on("DELETE", "events/{eventId}/tags/{tagId}", this::deleteTag);
        // CutClipsApi (a clip answered bare, as ClipEntity) and the highlight publication of EventService (under data)
        s.on("POST", "users/me/cutclips", this::createClip);
        s.on("POST", "users/me/cloud/clips", this::createClip);
        s.on("GET", "users/me/cutclips", this::listClips);
        s.on("GET", "users/me/cutclips/{clipId}", c -> view(c, clip(c, c.p("clipId"))));
        s.on("PATCH", "users/me/cutclips/{clipId}", this::renameClip);
        s.on("DELETE", "users/me/cutclips/{clipId}", c -> {
            s.clips.remove(id(clip(c, c.p("clipId"))));
            return null;
        });
        s.on("POST", "users/me/cutclips/{clipId}/publish", c -> publish(c, true));
        s.on("DELETE", "users/me/cutclips/{clipId}/publish", c -> publish(c, false));
        // ShareApi
        s.on("POST", "shares", this::createShare);
        s.on("GET", "shares", this::listShares);
        s.on("POST", "shares/{shareId}/users", this::joinShare);
        s.on("POST", "clips/{clipId}/shared-link", c -> sharedLink(c, id(clip(c, c.p("clipId"))), "clips/"));
        s.on("POST", "player-highlights/{id}/shared-link", c -> sharedLink(c, id(playerHighlight(c, c.p("id"))), "player-highlights/"));
        s.open("GET", "clips/shared-link/{token}", this::sharedClip);
        s.open("GET", "player-highlights/shared-link/{token}", this::sharedPlayerHighlight);
        s.open("GET", "clips/{token}", this::sharedClip); // the shared links themselves
        s.open("GET", "player-highlights/{token}", this::sharedPlayerHighlight);
        // TeamsApi, signed uploads
        s.on("GET", "teams", this::listTeams);
        s.on("POST", "teams", this::createTeam);
        s.on("GET", "files/signedUrl/temporary", c -> signedUrl(c, c.q("contentType"), "fileKey"));
        s.on("POST", "files/signedUrl", c -> signedUrl(c, c.s("contentType"), "key"));
        s.open("PUT", "uploads/{key}", this::upload);
        s.open("GET", "uploads/{key}", this::download);
        // AnnotationsRequests (v1/annotations on the player-SDK host)
        s.on("GET", "annotations", this::listAnnotations);
        s.on("POST", "annotations", c -> saveAnnotation(c, null));
        s.on("GET", "annotations/{id}", c -> data(view(c, annotation(c, false))));
        s.on("PATCH", "annotations/{id}", c -> saveAnnotation(c, annotation(c, true)));
        s.on("DELETE", "annotations/{id}", c -> data(view(c, s.annotations.remove(id(annotation(c, true))))));
    }

    // ---- shared helpers

    /** The reply form of a stored resource: internal keys dropped, links.self added. */
    private JsonObject view(Call c, JsonObject stored) {
        JsonObject v = stored.deepCopy();
        for (String k : INTERNAL) v.remove(k);
        String type = str(v, "type");
        if ("event".equals(type)) attrs(v).addProperty("status", status(stored));
        if ("event".equals(type)) v.add("links", obj("self", c.prefix + "events/" + id(v)));
        if ("clip".equals(type)) v.add("links", obj("self", c.prefix + "users/me/cutclips/" + id(v)));
        if ("clip".equals(type)) v.addProperty("type", str(attrs(v), "clipType")); // a cut clip's type is its kind: clip, highlight, highlightFromClips
        return v;
    }

    /** Stores a new resource owned by the caller and answers 201. */
    private JsonObject create(Call c, Map<String, JsonObject> into, String type, JsonObject attributes) {
        JsonObject r = resource(type, newId(), attributes);
        r.addProperty("ownerId", c.userId);
        into.put(id(r), r);
        c.status = 201;
        return r;
    }

    /** The reply forms of the stored resources that pass the test. */
    private List<JsonObject> pick(Call c, Collection<JsonObject> from, Predicate<JsonObject> keep) {
        return new ArrayList<>(from.stream().filter(keep).map(r -> view(c, r)).toList());
    }

    // ---- events

    /** upcoming before the start, live until the end, vod after it. */
    private static String status(JsonObject event) {
        Instant now = Instant.now();
        JsonObject a = attrs(event);
        if (now.isBefore(instant(str(a, "startDateTime")))) return "upcoming";
        return now.isBefore(instant(str(a, "endDateTime"))) ? "live" : "vod";
    }

    private boolean canSee(String userId, JsonObject e) {
        String clubId = str(attrs(e), "clubId");
        String permission = String.valueOf(str(attrs(e), "permission"));
        return userId.equals(str(e, "ownerId")) || s.isAdmin(userId, clubId) || permission.equals("all")
                || permission.equals("club") && s.isMember(userId, clubId)
                || e.has("sharedWith") && e.getAsJsonArray("sharedWith").contains(json(userId));
    }

    private boolean isMine(String userId, JsonObject e) {
        return userId.equals(str(e, "ownerId")) || s.isMember(userId, str(attrs(e), "clubId"));
    }

    private boolean isFavorite(String userId, JsonObject e) {
        return s.favorites.getOrDefault(userId, Set.of()).contains(id(e));
    }

    private JsonObject event(Call c, String eventId) {
        JsonObject e = s.events.get(eventId);
        if (e == null) throw notFound("event " + eventId);
        if (!canSee(c.userId, e)) throw new HttpError(403, "This event isn't open to you");
        return e;
    }

    private JsonObject editableEvent(Call c) {
        JsonObject e = event(c, c.p("eventId"));
        if (!c.userId.equals(str(e, "ownerId")) && !s.isAdmin(c.userId, str(attrs(e), "clubId"))) {
            throw new HttpError(403, "Only the club's admins may change this event");
        }
        return e;
    }

    /** Events seen by the user that pass the filter, the status list and the type (my / other); x-events-count is the total. */
    private Object listEvents(Call c, String userId, Predicate<JsonObject> filter) {
        List<JsonObject> out = pick(c, s.events.values(), e -> canSee(userId, e) && filter.test(e)
                && c.allows("status", status(e)) && c.allows("type", isMine(userId, e) ? "my" : "other") && matches(e, c.q("search")));
        sort(out, c.q("sort"));
        c.exchange.getResponseHeaders().set("x-events-count", String.valueOf(out.size()));
        return c.page(out);
    }

    /** The search: the text in the event's name or in its club's name (a club picked in the search screen). */
    private boolean matches(JsonObject e, String search) {
        JsonObject club = s.clubs.get(str(attrs(e), "clubId"));
        return contains(str(attrs(e), "name"), search) || club != null && contains(str(attrs(club), "name"), search);
    }

    private Object createEvent(Call c) {
        String clubId = c.require("clubId");
        JsonObject club = s.clubs.get(clubId);
        if (club == null) throw notFound("club " + clubId);
        if (!s.isAdmin(c.userId, clubId)) throw new HttpError(403, "Only the club's admins may create its events");
        JsonObject a = obj("name", c.require("name"), "clubId", clubId, "permission", "all", "payment", "free",
                "isPlayerLogoHidden", "true".equals(str(attrs(club), "isPlayerLogoHidden")), "highlights", new JsonArray(), "createdAt", now());
        applyEvent(c, resource("event", null, a));
        JsonObject e = create(c, s.events, "event", a);
        String media = c.base() + "media/events/" + id(e) + "/";
        a.addProperty("mainBEId", id(e));
        a.add("urls", obj("hd", media + "hd.m3u8", "pano", media + "pano.m3u8", "hdMP4", media + "hd.mp4", "panoMP4", media + "pano.mp4"));
        // the club's pre-roll videos (paths on the media server by playback kind) play before its events
        JsonObject preRolls = new JsonObject();
        if (attrs(club).has("preRolls")) attrs(club).getAsJsonObject("preRolls").entrySet()
                .forEach(p -> preRolls.add(p.getKey(), obj("link", c.base() + p.getValue().getAsString())));
        if (preRolls.size() > 0) a.add("media", obj("preRolls", preRolls));
        return data(view(c, e));
    }

    private Object updateEvent(Call c) {
        JsonObject e = editableEvent(c);
        String clubId = c.s("clubId");
        if (clubId != null && !s.isAdmin(c.userId, clubId)) throw new HttpError(403, "Only the club's admins may move an event there");
        JsonObject changed = e.deepCopy();
        applyEvent(c, changed);
        s.events.put(id(e), changed);
        return data(view(c, changed));
    }

    /** Writes the fields the body carries (CreateUpdateEventData) onto the event. */
    private void applyEvent(Call c, JsonObject e) {
        JsonObject a = attrs(e);
        merge(a, c.body, "name", "permission", "payment", "system", "clubId");
        for (String k : new String[]{"startDateTime", "endDateTime"}) {
            if (c.s(k) != null) a.addProperty(k, iso(c.s(k)));
        }
        if (str(a, "startDateTime") == null || str(a, "endDateTime") == null) {
            throw invalid("startDateTime and endDateTime are required");
        }
        if (!instant(str(a, "endDateTime")).isAfter(instant(str(a, "startDateTime")))) {
            throw invalid("endDateTime must be after startDateTime");
        }
        if (c.body.has("gameInfo") && c.body.get("gameInfo").isJsonObject()) {
            JsonObject game = a.has("gameInfo") ? a.getAsJsonObject("gameInfo") : new JsonObject();
            c.body.getAsJsonObject("gameInfo").entrySet().forEach(en -> game.add(en.getKey(), en.getValue().deepCopy()));
            for (String n : new String[]{"1", "2"}) {
                JsonObject team = s.teams.get(str(game, "team" + n + "Id"));
                if (team != null) game.addProperty("team" + n, str(attrs(team), "name"));
            }
            a.add("gameInfo", game);
        }
    }

    private Object deleteEvent(Call c) {
        String id = id(editableEvent(c));
        s.events.remove(id);
        s.tags.values().removeIf(t -> id.equals(str(t, "eventId")));
        s.favorites.values().forEach(f -> f.remove(id));
        return null;
    }

    private Object addFavorite(Call c) {
        String id = id(event(c, c.require("event")));
        s.favorites.computeIfAbsent(c.userId, k -> new LinkedHashSet<>()).add(id);
        c.status = 201;
        return null;
    }

    /** Milliseconds from the event's start to the given wall-clock time in ms, not below 0. */
    private static long pts(JsonObject e, long unixMillis) {
        return Math.max(0, unixMillis - instant(str(attrs(e), "startDateTime")).toEpochMilli());
    }

    /**
     * The app's timestamp is a playback position (ms from the event's start) of the camera it leaves; every camera's stream
     * starts with the event, so the asked stream's pts is the same position, and ts that moment's wall-clock time in ms.
     */
    private Object timestamp(Call c) {
        JsonObject e = event(c, c.p("eventId"));
        long position = Math.max(0, Long.parseLong(c.q("timestamp")));
        long ts = instant(str(attrs(e), "startDateTime")).toEpochMilli() + position;
        return obj("eventId", id(e), "pts", (int) position, "streamName", c.q("streamName"), "ts", (double) ts,
                "videoType", status(e).equals("vod") ? "vod" : "live");
    }

    private Object tsToPts(Call c) {
        JsonObject e = event(c, c.require("eventId"));
        return obj("token", pts(e, Long.parseLong(c.require("unixTimestamp"))));
    }

    private Object scoreboard(Call c) {
        JsonObject e = event(c, c.p("eventId"));
        JsonObject club = s.clubs.get(str(attrs(e), "clubId"));
        JsonObject permissions = club == null ? null : attrs(club).getAsJsonObject("permissions");
        if (permissions == null || !"true".equals(str(permissions, "allowScoreboard"))) throw notFound("scoreboard for this event");
        String url = c.base() + "scoreboards/" + id(e);
        return obj("type", "scoreboard", "data", obj("url", url, "controllerUrl", url + "/controller"));
    }

    private Object cameraTypes(Call c) {
        List<JsonElement> out = new ArrayList<>();
        s.cameraTypes.forEach(t -> {
            if (c.allows("sportTypes", str(t.getAsJsonObject(), "type"))) out.add(t);
        });
        return data(out);
    }

    // ---- tags

    private JsonObject tag(Call c, boolean edit) {
        JsonObject e = event(c, c.p("eventId"));
        JsonObject t = s.tags.get(c.p("tagId"));
        if (t == null || !id(e).equals(str(t, "eventId"))) throw notFound("tag " + c.p("tagId"));
        if (edit && !c.userId.equals(str(t, "ownerId")) && !s.isAdmin(c.userId, str(attrs(e), "clubId"))) {
            throw new HttpError(403, "Not your tag");
        }
        return t;
    }

    private Object listTags(Call c) {
        String eventId = id(event(c, c.p("eventId")));
        List<JsonObject> out = pick(c, s.tags.values(), t -> eventId.equals(str(t, "eventId")) && canSeeTag(c.userId, t)
                && c.allows("permission", str(attrs(t), "permission")) && c.allows("streamName", str(attrs(t), "streamName")));
        out.sort(Comparator.comparingDouble(t -> attrs(t).has("time") ? attrs(t).get("time").getAsDouble() : 0));
        return c.page(out);
    }

    private Object createTag(Call c) {
        String eventId = id(event(c, c.p("eventId")));
        if (!c.body.has("time") && !c.body.has("startTime")) throw invalid("time is required");
        JsonObject a = new JsonObject();
        merge(a, c.body, "permission", "type", "time", "startTime", "endTime", "streamName");
        a.addProperty("timestamp", now());
        a.addProperty("isSynced", true);
        JsonObject t = create(c, s.tags, "tag", a);
        t.addProperty("eventId", eventId);
        return data(view(c, t));
    }

    private Object updateTag(Call c) {
        JsonObject t = tag(c, true);
        merge(attrs(t), c.body, "type", "time", "startTime", "endTime");
        return data(view(c, t));
    }

    private Object deleteTag(Call c) {
        s.tags.remove(id(tag(c, true)));
        return null;
    }

    // ---- cut clips and highlights

    private JsonObject clip(Call c, String clipId) {
        JsonObject clip = s.clips.get(clipId);
        if (clip == null || !c.userId.equals(str(clip, "ownerId"))) throw notFound("clip " + clipId);
        return clip;
    }

    private static int length(JsonObject durationHolder) {
        JsonObject d = durationHolder.getAsJsonObject("duration");
        return d == null ? 0 : d.get("endTime").getAsInt() - d.get("startTime").getAsInt();
    }

    /** A highlight of an event's tags (HighlightData), of own clips (clipIds) or a cloud clip (CutClipData). */
    private Object createClip(Call c) {
        JsonArray events = new JsonArray(), tagIds = new JsonArray(), clipIds = new JsonArray();
        String targetId = c.s("targetId");
        int start = 0, end = 0;
        if (c.body.has("clipIds")) {
            for (JsonElement clipId : c.body.getAsJsonArray("clipIds")) {
                JsonObject source = attrs(clip(c, clipId.getAsString()));
                clipIds.add(clipId);
                events.add(str(source, "targetId"));
                if (targetId == null) targetId = str(source, "targetId");
                end += length(source);
            }
        } else if (c.body.has("startTime")) {
            start = c.body.get("startTime").getAsInt();
            end = c.body.get("endTime").getAsInt();
        } else {
            for (JsonObject t : s.tags.values()) {
                if (targetId != null && targetId.equals(str(t, "eventId")) && canSeeTag(c.userId, t)) {
                    tagIds.add(id(t));
                    JsonObject a = attrs(t);
                    if (a.has("startTime") && a.has("endTime")) end += a.get("endTime").getAsInt() - a.get("startTime").getAsInt();
                }
            }
        }
        if (targetId == null || !s.events.containsKey(targetId)) throw invalid("targetId must name an event");
        event(c, targetId);
        if (events.isEmpty()) events.add(targetId);
        JsonObject a = obj("name", c.s("name"), "targetId", targetId, "streamName", c.s("streamName"),
                "clipType", c.s("clipType") != null ? c.s("clipType") : "clip",
                "clipSource", c.s("clipSource") != null ? c.s("clipSource") : "cloud",
                "target", obj("events", events, "tags", tagIds, "clips", clipIds),
                "duration", obj("startTime", start, "endTime", end),
                "status", "created", "isPublish", false, "canBePublish", true, "version", 2,
                "createdAt", c.s("createdAt") != null ? iso(c.s("createdAt")) : now());
        merge(a, c.body, "useMusic", "useTheme");
        JsonObject clip = create(c, s.clips, "clip", a);
        String url = c.s("url") != null ? c.s("url") : c.base() + "media/clips/" + id(clip) + ".mp4";
        a.add("urls", obj("clip", c.s("url") != null ? url : c.base() + "media/streams/" + id(clip) + ".m3u8"));
        a.add("downloadUrls", obj("clip", url));
        return view(c, clip);
    }

    private boolean canSeeTag(String userId, JsonObject t) {
        return userId.equals(str(t, "ownerId")) || !"private".equals(str(attrs(t), "permission"));
    }

    private Object listClips(Call c) {
        List<JsonObject> out = pick(c, s.clips.values(), clip -> c.userId.equals(str(clip, "ownerId"))
                && c.allows("clipSource", str(attrs(clip), "clipSource")) && c.allows("clipType", str(attrs(clip), "clipType"))
                && c.allows("clipStatus", str(attrs(clip), "status")));
        sort(out, "-createdAt");
        return c.page(out);
    }

    private static boolean isHighlight(JsonObject clip) {
        return !"clip".equals(str(attrs(clip), "clipType"));
    }

    /** A highlight of the caller's, as a player highlight (PlayerPersonalHighlightEntity). */
    private JsonObject playerHighlight(Call c, String id) {
        JsonObject clip = s.clips.get(id);
        if (clip == null || !c.userId.equals(str(clip, "ownerId")) || !isHighlight(clip)) throw notFound("player highlight " + id);
        return clip;
    }

    /** The caller's highlights of the event, newest first, made ready: a finished highlight streams from media/streams/{id}.m3u8. */
    private List<JsonObject> playerHighlights(Call c, String eventId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject clip : s.clips.values()) {
            if (c.userId.equals(str(clip, "ownerId")) && isHighlight(clip) && eventId.equals(str(attrs(clip), "targetId"))) {
                out.add(asPlayerHighlight(c, clip));
            }
        }
        sort(out, "-createdAt");
        return out;
    }

    private static JsonObject asPlayerHighlight(Call c, JsonObject clip) {
        JsonObject a = attrs(clip);
        return resource("playerHighlight", id(clip), obj("id", id(clip), "eventId", str(a, "targetId"), "status", "ready",
                "createdAt", str(a, "createdAt"), "urls", obj("highlight", c.base() + "media/streams/" + id(clip) + ".m3u8")));
    }

    private Object renameClip(Call c) {
        JsonObject a = attrs(clip(c, c.p("clipId")));
        a.addProperty("name", c.require("name"));
        return view(c, clip(c, c.p("clipId")));
    }

    private Object publish(Call c, boolean publish) {
        JsonObject clip = clip(c, c.p("clipId"));
        attrs(clip).addProperty("isPublish", publish);
        return data(view(c, clip));
    }

    // ---- shares and shared links

    private Object createShare(Call c) {
        String target = c.require("target");
        String targetId = c.require("targetId");
        if (target.equals("event")) event(c, targetId);
        else clip(c, targetId);
        return data(view(c, create(c, s.shares, "share", obj("target", target, "targetId", targetId))));
    }

    private Object listShares(Call c) {
        return c.page(pick(c, s.shares.values(), share -> c.userId.equals(str(share, "ownerId"))
                && c.allows("target", str(attrs(share), "target")) && c.allows("targetId", str(attrs(share), "targetId"))));
    }

    /** Opens the shared item to the caller and sends them on to it (events/{id}, or a clip's shared link). */
    private Object joinShare(Call c) {
        JsonObject share = s.shares.get(c.p("shareId"));
        if (share == null) throw notFound("share " + c.p("shareId"));
        JsonObject a = attrs(share);
        JsonObject target = "event".equals(str(a, "target")) ? s.events.get(str(a, "targetId")) : s.clips.get(str(a, "targetId"));
        if (target == null) throw notFound(str(a, "target") + " " + str(a, "targetId"));
        for (JsonObject o : List.of(share, target)) {
            if (!o.has("sharedWith")) o.add("sharedWith", new JsonArray());
            if (!o.getAsJsonArray("sharedWith").contains(json(c.userId))) o.getAsJsonArray("sharedWith").add(c.userId);
        }
        String location = "event".equals(str(a, "target")) ? c.prefix + "events/" + str(a, "targetId")
                : str(sharedLink(c, str(a, "targetId"), "clips/").getAsJsonObject("data"), "sharedLink");
        c.status = 303;
        c.exchange.getResponseHeaders().set("Location", location);
        return null;
    }

    /** The clip's public link (one per clip, its token second in the path as the app reads it), readable without signing in. */
    private JsonObject sharedLink(Call c, String clipId, String kind) {
        String token = null;
        for (var e : s.sharedLinks.entrySet()) if (e.getValue().equals(clipId)) token = e.getKey();
        if (token == null) {
            token = randomHex(16);
            s.sharedLinks.put(token, clipId);
        }
        c.status = 201;
        return data(obj("sharedLink", c.base() + kind + token));
    }

    private Object sharedClip(Call c) {
        JsonObject clip = s.clips.get(s.sharedLinks.get(c.p("token")));
        if (clip == null) throw notFound("shared link " + c.p("token"));
        return data(obj("clip", obj("id", id(clip), "attributes", attrs(clip).deepCopy())));
    }

    private Object sharedPlayerHighlight(Call c) {
        JsonObject clip = s.clips.get(s.sharedLinks.get(c.p("token")));
        if (clip == null || !isHighlight(clip)) throw notFound("shared link " + c.p("token"));
        return data(asPlayerHighlight(c, clip));
    }

    // ---- teams and uploads

    private Object listTeams(Call c) {
        List<JsonObject> out = pick(c, s.teams.values(), t -> c.allows("ids", id(t)) && c.allows("tenant", str(attrs(t), "tenant"))
                && contains(str(attrs(t), "name"), c.q("search")));
        sort(out, "name");
        return c.page(out);
    }

    private Object createTeam(Call c) {
        String name = c.require("name");
        JsonObject a = obj("name", name, "shortName", name.substring(0, Math.min(3, name.length())).toUpperCase(),
                "tenant", c.s("tenant"));
        if (c.s("logo") != null) {
            JsonObject logo = obj("url", fileUrl(c, c.s("logo")));
            a.add("images", obj("logo", obj("small", logo, "medium", logo, "large", logo, "big", logo)));
        }
        return data(view(c, create(c, s.teams, "team", a)));
    }

    /** A one-off PUT address on this server for a new file; the file is then known by its key. */
    private Object signedUrl(Call c, String contentType, String keyName) {
        String key = newId();
        String signature = randomHex(16);
        s.uploadSignatures.put(key, signature);
        s.uploadTypes.put(key, contentType == null ? "application/octet-stream" : contentType);
        return data(obj("url", c.base() + "uploads/" + key + "?signature=" + signature, keyName, key));
    }

    private String fileUrl(Call c, String keyOrUrl) {
        return s.uploadSignatures.containsKey(keyOrUrl) ? c.base() + "uploads/" + keyOrUrl : keyOrUrl;
    }

    private Object upload(Call c) {
        String key = c.p("key");
        if (c.q("signature") == null || !c.q("signature").equals(s.uploadSignatures.get(key))) throw new HttpError(403, "Bad upload signature");
        s.uploads.put(key, c.raw);
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null) s.uploadTypes.put(key, type);
        return null;
    }

    private Object download(Call c) {
        byte[] file = s.uploads.get(c.p("key"));
        if (file == null) throw notFound("file " + c.p("key"));
        c.exchange.getResponseHeaders().set("Content-Type", s.uploadTypes.get(c.p("key")));
        return file;
    }

    // ---- annotations

    private JsonObject annotation(Call c, boolean edit) {
        JsonObject a = s.annotations.get(c.p("id"));
        if (a == null) throw notFound("annotation " + c.p("id"));
        if (edit && !c.userId.equals(str(a, "ownerId"))) throw new HttpError(403, "Not your annotation");
        return a;
    }

    private Object listAnnotations(Call c) {
        List<JsonObject> out = pick(c, s.annotations.values(), a -> c.allows("targetId", str(a, "targetId"))
                && c.allows("videoType", str(a, "videoType")) && c.allows("streamName", str(a, "streamName")));
        int offset = Math.min(c.qi("offset", 0), out.size());
        List<JsonObject> page = out.subList(offset, Math.min(out.size(), offset + c.qi("limit", 100)));
        return data(obj("total", out.size(), "result", page));
    }

    /** Creates (stored == null) or updates an annotation from CreateOrUpdateRequestData. */
    private Object saveAnnotation(Call c, JsonObject stored) {
        JsonObject a = stored != null ? stored.deepCopy() : obj("id", newId(), "ownerId", c.userId, "createdAt", now(), "version", "1");
        merge(a, c.body, "targetId", "targetType", "streamName", "videoType", "startTimePTS", "version");
        for (String k : new String[]{"targetId", "targetType", "streamName", "videoType"}) {
            if (str(a, k) == null) throw invalid(k + " is required");
        }
        if (!a.has("startTimePTS")) a.addProperty("startTimePTS", 0);
        if (c.s("fileKey") != null) a.addProperty("url", fileUrl(c, c.s("fileKey")));
        if (!a.has("url")) throw invalid("fileKey is required");
        JsonObject event = s.events.get(str(a, "targetId"));
        a.addProperty("title", event == null ? str(a, "targetId") : str(attrs(event), "name"));
        s.annotations.put(str(a, "id"), a);
        if (stored == null) c.status = 201;
        return data(view(c, a));
    }
}
