// Stand-in for the app's own backend, which can't be had here: sign-up, sign-in, password reset,
// the current user, clubs with their join requests, push tokens, API versions, ads and the application's info.
package backend;

import com.google.gson.*;

import java.util.*;

import static backend.BackendServer.*;

final class AccountRoutes {
    private final BackendServer s;

    AccountRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        // UsersApi: accounts and sign-in
        s.open("POST", "users", this::signUp);
        s.open("POST", "auth/local", this::login);
        s.open("POST", "auth/facebook/mobile", this::loginWithFacebook);
        s.on("POST", "auth/sdk", this::authSdk);
        s.open("POST", "users/sendResetCode", this::sendResetCode);
        s.open("POST", "users/checkResetCode", this::checkResetCode);
        s.open("PUT", "users/resetPassword", this::resetPassword);
        s.on("GET", "users/me", c -> userInfo(c.userId, c.token, false));
        s.on("PATCH", "users/me", this::updateMe);
        // UsersApi: clubs, members and join requests
        s.on("GET", "users/me/clubs", c -> c.page(clubList(c, club -> s.isMember(c.userId, id(club)))));
        s.on("GET", "users/me/admin/clubs", c -> c.page(clubList(c, club -> s.isAdmin(c.userId, id(club)))));
        s.on("DELETE", "users/me/clubs/{clubId}", this::leaveClub);
        s.on("DELETE", "users/{userId}/clubs/{clubId}", this::removeMember);
        s.on("GET", "users", c -> members(c, c.q("clubId")));
        s.on("GET", "users/me/admin/clubs/{clubId}/users", c -> members(c, adminClub(c)));
        s.on("GET", "clubs/{clubId}/request", this::findRequests);
        s.on("POST", "clubs/{clubId}/request", this::requestToJoin);
        s.on("POST", "clubs/{clubId}/request/{requestId}/{status}", this::decideRequest);
        // Api: clubs
        s.on("GET", "clubs", c -> c.page(clubList(c, club -> true)));
        s.on("GET", "clubs/{clubId}", c -> data(club(c.p("clubId"))));
        // TestPushApi
        s.on("POST", "users/me/devices", c -> addDevice(c.userId, c.body));
        s.on("PUT", "users/me/devices/{oldToken}", c -> {
            removeDevice(c.userId, c.p("oldToken"));
            return addDevice(c.userId, c.body);
        });
        s.on("DELETE", "users/me/devices/{token}", c -> removeDevice(c.userId, c.p("token")));
        // ApiVersionApi, AdService
        s.open("GET", "versions/{apiVersion}", this::version);
        s.on("GET", "ads/{adUnitId}", c -> data(s.ads.has(c.p("adUnitId")) ? s.ads.get(c.p("adUnitId")) : new JsonArray()));
        s.open("GET", "applications/{applicationId}", c -> {
            if (!s.applications.containsKey(c.p("applicationId"))) throw notFound("application " + c.p("applicationId"));
            return data(s.applications.get(c.p("applicationId")));
        });
    }

    // ---- sign-up, sign-in, reset

    private Object signUp(Call c) {
        String email = c.require("email");
        String password = c.require("password");
        if (!password.equals(c.s("repeatPassword"))) throw invalid("Passwords don't match");
        if (s.userByEmail(email) != null) throw new HttpError(409, "A user with this email already exists");
        String id = s.newUser(email, password, c.s("fullName"), c.s("country"), "local");
        merge(attrs(s.users.get(id)), c.body, "picture", "state");
        c.status = 201;
        return signedIn(c, id, true);
    }

    private Object login(Call c) {
        String id = s.userByEmail(c.s("email"));
        if (id == null || !s.passwords.get(id).equals(c.s("password"))) {
            throw new HttpError(400, "Wrong email or password");
        }
        return signedIn(c, id, false);
    }

    /** Facebook can't be asked here, so any non-empty token is taken for the account it names. */
    private Object loginWithFacebook(Call c) {
        c.require("token");
        String fbId = c.require("id");
        for (JsonObject u : s.users.values()) {
            JsonObject fb = attrs(u).getAsJsonObject("facebook");
            if (fb != null && fbId.equals(str(fb, "id"))) return signedIn(c, id(u), false);
        }
        String id = s.newUser(null, null, null, c.s("country"), "facebook");
        attrs(s.users.get(id)).add("facebook", obj("id", fbId));
        return signedIn(c, id, true);
    }

    private JsonObject signedIn(Call c, String userId, boolean isNew) {
        if (c.body.has("deviceToken") && c.body.get("deviceToken").isJsonObject()) {
            addDevice(userId, c.body.getAsJsonObject("deviceToken"));
        }
        return userInfo(userId, s.issueToken(userId), isNew);
    }

    /** The access token travels as the first included entry. */
    private JsonObject userInfo(String userId, String token, boolean isNew) {
        return obj("data", s.userView(userId), "included", List.of(obj("id", token, "type", "token")),
                "meta", obj("isNew", isNew));
    }

    private Object authSdk(Call c) {
        String token = s.issueToken(c.userId);
        return obj("included", List.of(obj("type", "sdkAuth", "id", obj("token", token, "signature", randomHex(16)))));
    }

    private Object sendResetCode(Call c) {
        String email = c.require("email");
        if (s.userByEmail(email) == null) throw notFound("user with this email");
        String code = randomDigits();
        s.resetCodes.put(email.toLowerCase(), code);
        return obj("meta", obj("sent", true));
    }

    private Object checkResetCode(Call c) {
        String code = c.require("code");
        for (var e : s.resetCodes.entrySet()) {
            if (e.getValue().equals(code)) {
                s.checkedCodes.add(code);
                return data(s.userView(s.userByEmail(e.getKey())));
            }
        }
        throw new HttpError(404, "Unknown reset code");
    }

    private Object resetPassword(Call c) {
        String email = c.require("email").toLowerCase();
        String password = c.require("password");
        String code = s.resetCodes.get(email);
        if (code == null || !s.checkedCodes.contains(code)) throw new HttpError(403, "No checked reset code for this email");
        if (!password.equals(c.s("repeatPassword"))) throw invalid("Passwords don't match");
        String id = s.userByEmail(email);
        s.passwords.put(id, password);
        s.resetCodes.remove(email);
        s.checkedCodes.remove(code);
        return signedIn(c, id, false);
    }

    private Object updateMe(Call c) {
        merge(attrs(s.users.get(c.userId)), c.body, "picture", "fullName", "country");
        return userInfo(c.userId, c.token, false);
    }

    // ---- clubs

    private JsonObject club(String clubId) {
        JsonObject club = s.clubs.get(clubId);
        if (club == null) throw notFound("club " + clubId);
        return club;
    }

    /** Clubs passing the filter and the query (search, ids, location within distance km, status, userStatus). */
    private List<JsonObject> clubList(Call c, java.util.function.Predicate<JsonObject> filter) {
        double[] near = c.q("location") == null ? null
                : c.qs("location").stream().mapToDouble(Double::parseDouble).toArray();
        double radiusKm = c.q("distance") == null ? Double.MAX_VALUE : Double.parseDouble(c.q("distance"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject club : s.clubs.values()) {
            JsonObject a = attrs(club);
            String status = str(a, "status") == null ? "active" : str(a, "status");
            String userStatus = s.isMember(c.userId, id(club)) ? "joined"
                    : "pending".equals(s.membership(c.userId, id(club))) ? "pending" : "available";
            JsonObject loc = a.getAsJsonObject("location");
            if (filter.test(club) && contains(str(a, "name"), c.q("search")) && c.allows("ids", id(club))
                    && (c.q("status") == null ? status.equals("active") : c.allows("status", status))
                    && c.allows("userStatus", userStatus)
                    && (near == null || loc != null && km(near[1], near[0], loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble()) <= radiusKm)) {
                out.add(club);
            }
        }
        return out;
    }

    /** Great-circle distance. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private String adminClub(Call c) {
        String clubId = c.p("clubId");
        club(clubId);
        if (!s.isAdmin(c.userId, clubId)) throw new HttpError(403, "Not an admin of club " + clubId);
        return clubId;
    }

    /** Users of a club (members, pending and admins), filtered by joinStatus and name, sorted by name. */
    private Object members(Call c, String clubId) {
        List<JsonObject> all = new ArrayList<>();
        int approved = 0, pending = 0;
        for (String userId : s.users.keySet()) {
            String status = clubId == null ? null : s.isMember(userId, clubId) ? "approved" : s.membership(userId, clubId);
            if (clubId != null && (status == null || status.equals("rejected"))) continue;
            if ("approved".equals(status)) approved++;
            if ("pending".equals(status)) pending++;
            JsonObject u = s.userView(userId);
            if (c.allows("joinStatus", status) && contains(str(attrs(u), "fullName"), c.q("name"))) all.add(u);
        }
        sort(all, c.q("sort") == null ? "fullName" : c.q("sort"));
        JsonObject page = c.page(all);
        page.add("meta", obj("approved", approved, "pending", pending, "onPage", page.getAsJsonArray("data").size()));
        return page;
    }

    private Object requestToJoin(Call c) {
        JsonObject club = club(c.p("clubId"));
        if (s.isMember(c.userId, id(club))) throw new HttpError(409, "Already a member");
        JsonObject request = null;
        for (JsonObject r : s.requests.values()) {
            JsonObject a = attrs(r);
            if (c.userId.equals(str(a, "userId")) && id(club).equals(str(a, "clubId")) && "pending".equals(str(a, "status"))) request = r;
        }
        if (request == null) {
            String id = newId();
            request = resource("request", id, obj("status", "pending", "userId", c.userId, "clubId", id(club)));
            s.requests.put(id, request);
        }
        c.status = 201;
        return obj("data", request, "included", List.of(notification(c, request)));
    }

    /** The notice an admin gets about a join request, with the links to approve or reject it. */
    private JsonObject notification(Call c, JsonObject request) {
        JsonObject a = attrs(request);
        String clubId = str(a, "clubId");
        String clubName = str(attrs(s.clubs.get(clubId)), "name");
        String who = str(attrs(s.users.get(str(a, "userId"))), "fullName");
        String link = c.prefix + "clubs/" + clubId + "/request/" + id(request) + "/";
        return resource("notification", id(request), obj("type", "clubJoinRequest", "category", "clubs",
                "status", str(a, "status"), "message", who + " asks to join " + clubName,
                "params", obj("clubId", clubId, "clubName", clubName, "actionStatus", str(a, "status")),
                "actions", obj("approve", link + "approve", "reject", link + "reject")));
    }

    private Object findRequests(Call c) {
        String clubId = adminClub(c);
        return data(s.requests.values().stream().filter(r -> clubId.equals(str(attrs(r), "clubId"))
                && c.allows("userId", str(attrs(r), "userId")) && c.allows("status", str(attrs(r), "status"))).toList());
    }

    private Object decideRequest(Call c) {
        adminClub(c);
        JsonObject r = s.requests.get(c.p("requestId"));
        if (r == null || !c.p("clubId").equals(str(attrs(r), "clubId"))) throw notFound("such request");
        String status = switch (c.p("status")) {
            case "approve", "approved" -> "approved";
            case "reject", "rejected" -> "rejected";
            default -> throw invalid("Status must be approve or reject");
        };
        attrs(r).addProperty("status", status);
        return notification(c, r);
    }

    private Object leaveClub(Call c) {
        dropMembership(c.userId, club(c.p("clubId")));
        return data(s.userView(c.userId));
    }

    private Object removeMember(Call c) {
        String userId = c.p("userId");
        if (!s.users.containsKey(userId)) throw notFound("user " + userId);
        dropMembership(userId, club(adminClub(c)));
        return s.userView(userId);
    }

    private void dropMembership(String userId, JsonObject club) {
        s.requests.values().removeIf(r -> userId.equals(str(attrs(r), "userId")) && id(club).equals(str(attrs(r), "clubId")));
        s.admins.getOrDefault(id(club), new HashSet<>()).remove(userId);
    }

    // ---- push tokens, versions

    private Object addDevice(String userId, JsonObject device) {
        String token = str(device, "token");
        if (token == null) throw invalid("token is required");
        removeDevice(userId, token);
        s.devices.computeIfAbsent(userId, k -> new ArrayList<>()).add(obj("token", token, "model", str(device, "model")));
        return null;
    }

    private Object removeDevice(String userId, String token) {
        s.devices.getOrDefault(userId, new ArrayList<>()).removeIf(d -> token.equals(str(d, "token")));
        return null;
    }

    private Object version(Call c) {
        String v = c.p("apiVersion");
        boolean[] support = s.versions.getOrDefault(v, new boolean[]{true, false});
        return data(resource("version", v, obj("isSupported", support[0], "isDeprecated", support[1])));
    }
}
