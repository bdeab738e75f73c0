// Stand-in for the app's own backend, which can't be had here: an in-memory HTTP server on loopback
// that answers the paths of the app's Retrofit interfaces (api/vN/..., vN/... and the player-SDK host's).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routing, sign-in tokens, JSON envelopes and the data the server holds. */
public final class BackendServer {
    private static final Pattern PREFIX = Pattern.compile("^/(api/)?v\\d+(\\.\\d+)?/");
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();

    // Resources are kept as JSON:API objects {id, type, attributes}.
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();          // user id -> password
    final Map<String, String> tokens = new HashMap<>();             // access or SDK token -> user id
    final Map<String, String> resetCodes = new HashMap<>();         // email -> code
    final Set<String> checkedCodes = new LinkedHashSet<>();         // codes confirmed by checkResetCode
    final Map<String, List<JsonObject>> devices = new HashMap<>();  // user id -> push tokens
    final Map<String, JsonObject> clubs = new LinkedHashMap<>();
    final Map<String, Set<String>> admins = new HashMap<>();        // club id -> admin user ids
    final Map<String, JsonObject> requests = new LinkedHashMap<>(); // join requests
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();     // user id -> event ids
    final Map<String, JsonObject> tags = new LinkedHashMap<>();
    final Map<String, JsonObject> clips = new LinkedHashMap<>();
    final Map<String, JsonObject> shares = new LinkedHashMap<>();
    final Map<String, String> sharedLinks = new HashMap<>();        // link token -> clip id
    final Map<String, JsonObject> teams = new LinkedHashMap<>();
    final Map<String, JsonObject> annotations = new LinkedHashMap<>();
    final Map<String, String> uploadSignatures = new HashMap<>();   // file key -> signature of its PUT URL
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> uploadTypes = new HashMap<>();
    final Map<String, boolean[]> versions = new HashMap<>();        // version -> {supported, deprecated}
    JsonArray cameraTypes = new JsonArray();
    JsonObject ads = new JsonObject();
    final Map<String, JsonObject> applications = new HashMap<>(); // the app's info by its client id

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        seed();
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        new AccountRoutes(this).register();
        new ContentRoutes(this).register();
        new HighlightRoutes(this).register();
        new DownloadRoutes(this).register();
        new MediaRoutes(this).register();
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("Can't start the backend stand-in", e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdown();
    }

    // ---- state for tests

    public synchronized List<JsonObject> users() {
        return users.keySet().stream().map(this::userView).toList();
    }

    public synchronized List<JsonObject> events() {
        return events.values().stream().map(JsonObject::deepCopy).toList();
    }

    /** The password-reset code last sent to the email, until it is used. */
    public synchronized String lastResetCode(String email) {
        return resetCodes.get(email.toLowerCase());
    }

    /** Sets the ads that ads/{adUnitId} answers for one ad unit (an event's id), as the seed's "ads" hold them. */
    public synchronized void setAds(String adUnitId, JsonArray list) {
        ads.add(adUnitId, list);
    }

    /** Changes what versions/{apiVersion} answers for one API version (all are supported by default). */
    public synchronized void setApiVersion(String version, boolean supported, boolean deprecated) {
        versions.put(version, new boolean[]{supported, deprecated});
    }

    // ---- seed

    private void seed() throws Exception {
        JsonObject seed = JsonParser.parseString(seedText()).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("clubs")) {
            JsonObject attrs = e.getAsJsonObject().deepCopy();
            String id = attrs.remove("id").getAsString();
            clubs.put(id, resource("club", id, logoUrl(attrs)));
        }
        if (seed.has("applications")) seed.getAsJsonObject("applications").entrySet().forEach(a ->
                applications.put(a.getKey(), resource("application", a.getKey(), logoUrl(a.getValue().getAsJsonObject().deepCopy()))));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = newUser(str(u, "email"), str(u, "password"), str(u, "fullName"), str(u, "country"), "local");
            for (JsonElement club : u.getAsJsonArray("adminOf")) {
                admins.computeIfAbsent(club.getAsString(), k -> new LinkedHashSet<>()).add(id);
            }
            // a club's admin is an admin user to the app (UserRole from "role")
            if (u.getAsJsonArray("adminOf").size() > 0) users.get(id).getAsJsonObject("attributes").addProperty("role", "admin");
        }
        if (seed.has("cameraTypes")) cameraTypes = seed.getAsJsonArray("cameraTypes");
        if (seed.has("ads")) ads = seed.getAsJsonObject("ads");
    }

    /** A seeded logo names a picture this server serves (MediaRoutes); the app loads it by its full URL. */
    private JsonObject logoUrl(JsonObject attrs) {
        if (attrs.has("logo")) attrs.addProperty("logo", baseUrl() + str(attrs, "logo"));
        return attrs;
    }

    /** The file the backend.seed property names, else seed.json beside this class on the class path. */
    private static String seedText() throws IOException {
        if (System.getProperty("backend.seed") != null) return Files.readString(Path.of(System.getProperty("backend.seed")));
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new FileNotFoundException("backend/seed.json");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- users (shared by both route sets)

    String newUser(String email, String password, String fullName, String country, String provider) {
        String id = newId();
        users.put(id, resource("user", id, obj("fullName", fullName, "email", email, "country", country,
                "provider", provider, "role", "user", "hasDemoContent", false,
                "permissions", obj("allowOtherPublicEvents", true))));
        if (password != null) passwords.put(id, password);
        return id;
    }

    String userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(u.getAsJsonObject("attributes"), "email"))) return str(u, "id");
        }
        return null;
    }

    String issueToken(String userId) {
        String token = randomHex(24);
        tokens.put(token, userId);
        return token;
    }

    /** The user with the club membership, admin clubs and favourites worked out from what the server holds. */
    JsonObject userView(String id) {
        JsonObject u = users.get(id).deepCopy();
        JsonObject a = u.getAsJsonObject("attributes");
        JsonArray member = new JsonArray();
        JsonArray admin = new JsonArray();
        for (JsonObject club : clubs.values()) {
            String clubId = str(club, "id");
            String name = str(club.getAsJsonObject("attributes"), "name");
            // the app calls a member's status "joined" (ClubStatus); a join request is "approved"
            String status = isMember(id, clubId) ? "joined" : membership(id, clubId);
            if (status != null) member.add(obj("id", clubId, "name", name, "status", status));
            if (isAdmin(id, clubId)) admin.add(obj("id", clubId, "name", name, "status", "joined"));
        }
        a.add("clubs", member);
        a.add("admin", obj("clubs", admin));
        a.add("favorite", obj("events", new ArrayList<>(favorites.getOrDefault(id, Set.of()))));
        return u;
    }

    boolean isAdmin(String userId, String clubId) {
        return admins.getOrDefault(clubId, Set.of()).contains(userId);
    }

    /** Status of the user's latest join request to the club, or null. */
    String membership(String userId, String clubId) {
        String status = null;
        for (JsonObject r : requests.values()) {
            JsonObject a = r.getAsJsonObject("attributes");
            if (userId.equals(str(a, "userId")) && clubId.equals(str(a, "clubId"))) status = str(a, "status");
        }
        return status;
    }

    boolean isMember(String userId, String clubId) {
        return clubId != null && (isAdmin(userId, clubId) || "approved".equals(membership(userId, clubId)));
    }

    // ---- routing

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private record Route(String method, String[] parts, boolean open, Handler handler) {
    }

    /** A route that needs a signed-in caller. */
    void on(String method, String path, Handler h) {
        routes.add(new Route(method, path.split("/"), false, h));
    }

    /** A route anyone may call. */
    void open(String method, String path, Handler h) {
        routes.add(new Route(method, path.split("/"), true, h));
    }

    private void handle(HttpExchange x) throws IOException {
        try (x) {
            Call c = new Call(this, x);
            Object result;
            try {
                synchronized (this) {
                    Route route = match(c);
                    String auth = x.getRequestHeaders().getFirst("Authorization");
                    c.token = auth == null ? null : auth.startsWith("Bearer ") ? auth.substring(7) : auth;
                    c.userId = c.token == null ? null : tokens.get(c.token);
                    if (!route.open && (c.userId == null || !users.containsKey(c.userId))) {
                        throw new HttpError(401, c.token == null ? "No access token" : "Invalid access token");
                    }
                    result = route.handler.handle(c);
                }
            } catch (HttpError e) {
                c.status = e.status;
                result = errors(e.status, e.getMessage());
            } catch (RuntimeException e) {
                c.status = 400;
                result = errors(400, String.valueOf(e.getMessage()));
            } catch (Exception e) {
                c.status = 500;
                result = errors(500, String.valueOf(e.getMessage()));
            }
            send(x, c, result);
        }
    }

    private Route match(Call c) {
        boolean pathKnown = false;
        for (Route r : routes) {
            if (r.parts.length != c.segments.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < r.parts.length && ok; i++) {
                String p = r.parts[i];
                if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), c.segments[i]);
                else ok = p.equals(c.segments[i]);
            }
            if (!ok) continue;
            pathKnown = true;
            if (r.method.equals(c.method)) {
                c.params.putAll(params);
                return r;
            }
        }
        throw pathKnown ? new HttpError(405, c.method + " " + c.path)
                : new HttpError(404, c.method + " " + c.path);
    }

    private static void send(HttpExchange x, Call c, Object result) throws IOException {
        byte[] body = result instanceof byte[] b ? b
                : result == null ? null : GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
        if (!(result instanceof byte[])) x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (body == null || c.method.equals("HEAD")) {
            x.sendResponseHeaders(c.status == 200 && !c.method.equals("HEAD") ? 204 : c.status, -1);
            return;
        }
        x.sendResponseHeaders(c.status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject errors(int status, String detail) {
        String title = Map.of(400, "Bad Request", 401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed",
                409, "Conflict", 422, "Unprocessable Entity").getOrDefault(status, "Internal Server Error");
        JsonObject e = obj("status", String.valueOf(status), "title", title, "detail", detail, "details", detail);
        if (status == 422) e.add("schemaErrors", list(List.of(obj("message", detail))));
        return obj("errors", list(List.of(e)));
    }

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    static HttpError notFound(String what) {
        return new HttpError(404, "No " + what);
    }

    static HttpError invalid(String detail) {
        return new HttpError(422, detail);
    }

    static String id(JsonObject resource) {
        return str(resource, "id");
    }

    /** One request: its path parameters, query, JSON body and caller, and the reply's status and headers. */
    static final class Call {
        final BackendServer server;
        final HttpExchange exchange;
        final String method;
        final String prefix;   // "/api/v2/", "/v1/" or "/"
        final String path;     // the rest, without a trailing slash
        final String[] segments;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] raw;
        final JsonObject body;
        String token;
        String userId;
        int status = 200;

        Call(BackendServer server, HttpExchange x) throws IOException {
            this.server = server;
            this.exchange = x;
            method = x.getRequestMethod().toUpperCase();
            String rawPath = x.getRequestURI().getRawPath();
            Matcher m = PREFIX.matcher(rawPath);
            prefix = m.find() ? m.group() : "/";
            String rest = rawPath.substring(prefix.length());
            while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
            path = rest;
            segments = rest.isEmpty() ? new String[0] : rest.split("/");
            for (int i = 0; i < segments.length; i++) segments[i] = decode(segments[i]);
            String q = x.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(k, key -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            raw = x.getRequestBody().readAllBytes();
            JsonElement json;
            try {
                json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (JsonParseException e) {
                json = null; // not JSON: an upload, or a body the handler will find fields missing from
            }
            body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String p(String name) {
            return params.get(name);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int qi(String name, int def) {
            String v = q(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        /** True when the query doesn't name the parameter or lists the value among its comma-separated values. */
        boolean allows(String name, String value) {
            return q(name) == null || qs(name).contains(value);
        }

        /** Comma-separated (or repeated) query values; empty when absent. */
        List<String> qs(String name) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(name, List.of())) {
                for (String s : v.split(",")) if (!s.isBlank()) out.add(s.trim());
            }
            return out;
        }

        String s(String field) {
            return str(body, field);
        }

        String require(String field) {
            String v = s(field);
            if (v == null || v.isBlank()) throw invalid(field + " is required");
            return v;
        }

        /** This server's address as the caller reached it, ending with "/". */
        String base() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            return host == null ? server.baseUrl() : "http://" + host + "/";
        }

        /** A link to this list with another offset, in the "/api/v2/..." form the app's pathFromLink takes. */
        String pageLink(int offset, int limit) {
            StringBuilder sb = new StringBuilder(prefix).append(path).append("?offset=").append(offset).append("&limit=").append(limit);
            query.forEach((k, vs) -> {
                if (!k.equals("offset") && !k.equals("limit")) {
                    for (String v : vs) sb.append('&').append(encode(k)).append('=').append(encode(v));
                }
            });
            return sb.toString();
        }

        /** One page of items, with links.self, links.pagination.next/prev and meta.total. */
        JsonObject page(List<JsonObject> all) {
            int n = all.size();
            int offset = Math.max(0, qi("offset", 0));
            int limit = Math.max(0, qi("limit", 20));
            List<JsonObject> slice = all.subList(Math.min(offset, n), Math.min(offset + limit, n));
            JsonObject pagination = obj("next", limit > 0 && offset + limit < n ? pageLink(offset + limit, limit) : null,
                    "prev", offset > 0 && limit > 0 ? pageLink(Math.max(0, offset - limit), limit) : null);
            return obj("data", list(slice), "links", obj("self", pageLink(offset, limit), "pagination", pagination),
                    "meta", obj("total", n));
        }
    }

    // ---- JSON helpers

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> items) return list(items);
        throw new IllegalArgumentException("Not JSON: " + v);
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray list(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(json(item));
        return a;
    }

    /** Sorts by a comma-separated list of attribute names, "-" in front for descending. */
    static void sort(List<JsonObject> items, String sort) {
        if (sort == null || sort.isBlank()) return;
        Comparator<JsonObject> order = null;
        for (String key : sort.split(",")) {
            String k = key.startsWith("-") ? key.substring(1) : key;
            Comparator<JsonObject> by = Comparator.comparing(r -> String.valueOf(str(attrs(r), k)));
            by = key.startsWith("-") ? by.reversed() : by;
            order = order == null ? by : order.thenComparing(by);
        }
        items.sort(order);
    }

    /** Case-insensitive; a null part is found in anything. */
    static boolean contains(String text, String part) {
        return part == null || String.valueOf(text).toLowerCase().contains(part.toLowerCase());
    }

    static JsonObject resource(String type, String id, JsonObject attributes) {
        return obj("id", id, "type", type, "attributes", attributes);
    }

    static JsonObject data(Object data) {
        return obj("data", data);
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject attrs(JsonObject resource) {
        return resource.getAsJsonObject("attributes");
    }

    /** Copies the fields present (null included) from one object into another. */
    static void merge(JsonObject into, JsonObject from, String... keys) {
        for (String k : keys) if (from.has(k)) into.add(k, from.get(k).deepCopy());
    }

    static String newId() {
        return randomHex(12);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomDigits() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Reads ISO-8601 dates, also with an offset written without a colon (+0000) as the app's Gson sends them. */
    static Instant instant(String date) {
        return date == null ? null : OffsetDateTime.parse(date.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant();
    }

    static String iso(String date) {
        return date == null ? null : instant(date).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
