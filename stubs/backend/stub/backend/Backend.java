// Stands in for the app's backend (BuildConfig.API_HOST): the REST API of ApiManagerService and of the
// unprotected login calls, kept in memory and seeded from seed.json; its Pusher side is PusherServer.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Key and secret shared with PusherServer; the key is the app's Pusher key setting, as PusherManager reads it. */
    final String pusherKey = System.getProperty("pusher.key", "YOUR_PUSHER_APP_KEY");
    final String pusherSecret = "stand-in-secret";
    /** Base URL ending in "/", set by start(). */
    public String url;
    public PusherServer pusher;

    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;
    private final JsonObject seed;
    private final Map<Long, JsonObject> tribes = new LinkedHashMap<>(), profiles = new LinkedHashMap<>(),
            events = new LinkedHashMap<>(), feed = new LinkedHashMap<>(), spotlights = new LinkedHashMap<>(),
            chats = new LinkedHashMap<>(), answers = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>(), activity = new ArrayList<>(),
            devices = new ArrayList<>(), feedback = new ArrayList<>();
    private final Map<Long, Set<Long>> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, long[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> its access token
    private final Map<String, Object[]> files = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();

    public Backend() {
        seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        shiftTimes(seed, now() - seed.get("now").getAsLong());
        for (JsonElement t : seed.getAsJsonArray("tribes")) {
            tribes.put(id(t), t.getAsJsonObject());
            for (JsonElement q : t.getAsJsonObject().getAsJsonArray("questions"))
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) answers.put(id(a), a.getAsJsonObject());
        }
        index("profiles", profiles);
        index("events", events);
        index("feed", feed);
        index("spotlights", spotlights);
        index("chats", chats);
        seed.getAsJsonArray("messages").forEach(m -> messages.add(m.getAsJsonObject()));
        seed.getAsJsonArray("activity").forEach(a -> activity.add(a.getAsJsonObject()));
        Map<String, Long> userOfEmail = new HashMap<>();
        for (JsonObject p : profiles.values()) {
            long user = userOfEmail.computeIfAbsent(str(p, "email").toLowerCase(), e -> (long) userOfEmail.size() + 1);
            users.computeIfAbsent(user, u -> new LinkedHashSet<>()).add(id(p));
            p.addProperty("progress", progressOf(p));
        }
        routes();
    }

    /** Starts on the given ports (0 = a free one) of 127.0.0.1: HTTP, and PusherServer's WebSocket. */
    public Backend start(int port, int pusherPort) throws Exception {
        String host = "127.0.0.1";
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://" + host + ":" + http.getAddress().getPort() + "/";
        linkSeedFiles(seed);
        pusher = new PusherServer(host, pusherPort, pusherKey, pusherSecret);
        pusher.begin();
        return this;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The code last sent (logged) to this e-mail by a login, connect or AD request, or null. */
    public synchronized String loginCode(String email) { return codes.get(email.toLowerCase()); }

    /** Access token for the user owning this e-mail, as a login would issue it. */
    public synchronized String tokenFor(String email) { return issue(userOfEmail(email)).get("access_token").getAsString(); }

    /** From now on the version check asks apps older than [version] (their App-Version) to update. */
    public synchronized void requireAppVersion(int version) { seed.addProperty("min_app_version", version); }

    /** Copies of the feedback sent so far: profile_id, button_id, message and the stored file's URL (or null). */
    public synchronized List<JsonObject> feedback() { return feedback.stream().map(JsonObject::deepCopy).collect(Collectors.toList()); }

    /** Makes every access token issued so far expire, so the next call with one gets 401. */
    public synchronized void expireAccessTokens() { accessTokens.values().forEach(t -> t[1] = 0); }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Backend stand-in on " + b.url + " port " + b.port() + ", Pusher ws port " + b.pusher.getPort() + " key " + b.pusherKey);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Handler { JsonElement handle(Req r) throws Exception; }

    static final class Route {
        final String method; final Pattern path; final boolean auth; final Handler handler;
        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method; this.path = Pattern.compile(path); this.auth = auth; this.handler = handler;
        }
    }

    /** An HTTP error with a JSON body. */
    static class Fail extends RuntimeException {
        final int code; final JsonObject body;
        Fail(int code, String message) { super(message); this.code = code; body = new JsonObject(); body.addProperty("message", message); }
    }

    static Fail invalid(String field, String message) {
        Fail f = new Fail(422, message);
        f.body.add("errors", obj(field, List.of(message)));
        return f;
    }

    final class Req {
        String method; Matcher m; long user = -1;
        final Map<String, List<String>> query = new HashMap<>(), form = new HashMap<>();
        final List<Object[]> uploads = new ArrayList<>();  // {part name, file name, content type, bytes}
        long id(int group) { return Long.parseLong(m.group(group)); }
        String q(String k) { List<String> v = query.get(k); return v == null ? null : v.get(0); }
        String f(String k) { List<String> v = form.get(k); return v == null ? null : v.get(0); }
        String need(String k) {
            String v = f(k);
            if (v == null || v.isEmpty()) throw invalid(k, "The " + k.replace('_', ' ') + " field is required.");
            return v;
        }
        boolean flag(String k) {
            String v = need(k);
            if (!v.equals("0") && !v.equals("1")) throw invalid(k, "The " + k + " field must be 0 or 1.");
            return v.equals("1");
        }
        /** The caller's profile in the tribe of path group 1. */
        long me() {
            long tribe = id(1);
            if (!tribes.containsKey(tribe)) throw new Fail(404, "Not found.");
            return users.get(user).stream().filter(p -> l(profiles.get(p), "tribe_id") == tribe).findFirst()
                    .orElseThrow(() -> new Fail(403, "This action is unauthorized."));
        }
    }

    private void handle(HttpExchange x) {
        int code = 200;
        byte[] out;
        String type = "application/json";
        try {
            synchronized (this) {
                Req r = new Req();
                r.method = x.getRequestMethod();
                String path = x.getRequestURI().getPath().replaceAll("^/+", "");
                parse(x.getRequestURI().getRawQuery(), r.query);
                byte[] body = x.getRequestBody().readAllBytes();
                String ct = x.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, r);
                else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), r.form);
                InputStream own = r.method.equals("GET") && path.startsWith("seed/") ? Backend.class.getResourceAsStream("/" + path) : null;
                Matcher file = Pattern.compile("files/(\\d+)/.*").matcher(path);
                if (own != null) {
                    type = URLConnection.guessContentTypeFromName(path);
                    out = own.readAllBytes();
                } else if (r.method.equals("GET") && file.matches() && files.containsKey(file.group(1))) {
                    Object[] f = files.get(file.group(1));
                    type = (String) f[0];
                    out = (byte[]) f[1];
                } else out = GSON.toJson(route(r, path, x.getRequestHeaders().getFirst("Authorization"), x.getRequestHeaders().getFirst("App-Version"))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            if (f instanceof Redirect) x.getResponseHeaders().set("Location", f.getMessage());
            out = GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "{\"message\":\"Server Error\"}".getBytes(StandardCharsets.UTF_8);
        }
        try {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, out.length);
            try (OutputStream o = x.getResponseBody()) { o.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JsonElement route(Req r, String path, String authorization, String appVersion) throws Exception {
        if (path.equals("api/version")) {
            return obj("update_required", appVersion != null && Integer.parseInt(appVersion) < seed.get("min_app_version").getAsInt(),
                    "android_play_store_link", "https://play.google.com/store/apps/details?id=be.peldania.app");
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.m = m;
            if (route.auth) {
                long[] t = authorization == null ? null : accessTokens.get(authorization.replaceFirst("(?i)^Bearer ", ""));
                if (t == null || t[1] < System.currentTimeMillis() || !users.containsKey(t[0])) throw new Fail(401, "Unauthenticated.");
                r.user = t[0];
            }
            return route.handler.handle(r);
        }
        throw new Fail(pathKnown ? 405 : 404, pathKnown ? "Method not allowed." : "Not found.");
    }

    private static void parse(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Text parts go to the form (JSON-encoded ones decoded, as Retrofit's Gson converter sends them); file parts to uploads. */
    private static void multipart(byte[] body, String contentType, Req r) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = find(head, "name=\"([^\"]*)\""), fileName = find(head, "filename=\"([^\"]*)\""), type = find(head, "(?i)content-type:\\s*([^\r\n]+)");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) continue;
            if (fileName != null) { r.uploads.add(new Object[]{name, fileName, type == null ? "application/octet-stream" : type.trim(), bytes}); continue; }
            String value = new String(bytes, StandardCharsets.UTF_8);
            if (type != null && type.contains("json")) {
                JsonElement j = JsonParser.parseString(value);
                value = j.isJsonNull() ? null : j.isJsonPrimitive() ? j.getAsString() : value;
            }
            if (value != null) r.form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private void on(String method, String path, Handler h) { routes.add(new Route(method, path, true, h)); }

    private void open(String method, String path, Handler h) { routes.add(new Route(method, path, false, h)); }

    // ---------------------------------------------------------------- routes

    private void routes() {
        String t = "api/tribes/(\\d+)/";
        open("POST", "api/auth/login", r -> {
            long user = userOfEmail(r.need("email"));
            if (r.f("code") == null) return sendCode("LOGIN", r.f("email"));
            checkCode(r.f("email"), r.f("code"));
            return issue(user);
        });
        open("POST", "api/auth/phone", r -> {
            userOfPhone(r.need("phone"));
            return new JsonObject();
        });
        open("POST", "api/auth/firebase", r -> {
            String token = r.need("token");
            if (!token.startsWith("phone:")) throw new Fail(401, "Invalid Firebase token.");
            return issue(userOfPhone(token.substring(6)));
        });
        open("GET", "oauth/redirect", r -> {
            if (r.q("email") == null) throw invalid("email", "The email field is required.");
            userOfEmail(r.q("email"));
            sendCode("AD", r.q("email"));
            throw new Redirect("peldania-production://?code=" + codes.get(r.q("email").toLowerCase()));
        });
        open("POST", "api/auth/ad", r -> {
            String code = r.need("code");
            String email = codes.entrySet().stream().filter(e -> e.getValue().equals(code)).map(Map.Entry::getKey).findFirst()
                    .orElseThrow(() -> invalid("code", "The code is invalid."));
            codes.remove(email);
            return issue(userOfEmail(email));
        });
        open("POST", "api/auth/refresh", r -> {
            long[] old = accessTokens.remove(refreshTokens.remove(r.need("refresh_token")));
            if (old == null) throw new Fail(401, "Unauthenticated.");
            return issue(old[0]);
        });
        on("POST", "api/broadcast/auth", r -> {
            String socket = r.need("socket_id"), channel = r.need("channel_name");
            Matcher m = Pattern.compile("private-tribes\\.(\\d+)\\.(profiles\\.(\\d+)|conversations\\.(\\d+)\\.messages)").matcher(channel);
            if (!m.matches()) throw new Fail(403, "This action is unauthorized.");
            r.m = m;
            long me = r.me();
            boolean allowed = m.group(3) != null ? Long.parseLong(m.group(3)) == me
                    : chats.containsKey(Long.parseLong(m.group(4))) && member(chats.get(Long.parseLong(m.group(4))), me);
            if (!allowed) throw new Fail(403, "This action is unauthorized.");
            return obj("auth", pusherKey + ":" + PusherServer.sign(pusherSecret, socket + ":" + channel));
        });
        on("GET", "api/me", r -> {
            return obj("id", r.user, "tribes", array(users.get(r.user).stream().map(p -> {
                JsonObject tribe = copy(tribes.get(l(profiles.get(p), "tribe_id")), "states", "totemnames", "topics", "questions");
                tribe.add("profile", profileJson(p));
                return tribe;
            })));
        });
        on("POST", "api/auth/connect", r -> {
            long other = userOfEmail(r.need("email"));
            if (r.f("code") == null) return sendCode("CONNECT", r.f("email"));
            checkCode(r.f("email"), r.f("code"));
            if (other != r.user) users.get(r.user).addAll(users.remove(other));
            return new JsonObject();
        });
        on("DELETE", "api/devices", r -> {
            String player = r.q("player_id");
            if (player == null) throw invalid("player_id", "The player id field is required.");
            devices.removeIf(d -> str(d, "player_id").equals(player) && users.get(r.user).contains(l(d, "profile_id")));
            return new JsonObject();
        });
        on("GET", t + "profile", r -> profileJson(r.me()));
        on("POST", t + "profile", this::updateProfile);
        on("POST", t + "app-open", r -> {
            profiles.get(r.me()).addProperty("opened_at", now());
            return new JsonObject();
        });
        on("POST", t + "feedback", r -> {
            long me = r.me();
            int button = Integer.parseInt(r.need("button_id"));
            if (!has(tribes.get(r.id(1)).getAsJsonArray("feedback_buttons"), button))
                throw invalid("button_id", "The selected button id is invalid.");
            feedback.add(obj("profile_id", me, "button_id", button, "message", r.need("message"),
                    "file", r.uploads.isEmpty() ? null : store(r.uploads.get(0)).get("file")));
            return new JsonObject();
        });
        on("GET", t + "activity", r -> activityJson(r.me(), a -> l(a, "tribe_id") == r.id(1)));
        on("GET", t + "profiles/(\\d+)/activity", r -> activityJson(r.me(), a -> l(a, "tribe_id") == r.id(1) && l(a, "profile_id") == r.id(2)));
        on("GET", t + "profiles", r -> {
            r.me();
            long since = r.q("since") == null ? 0 : Long.parseLong(r.q("since"));
            return array(profiles.values().stream().filter(p -> l(p, "tribe_id") == r.id(1) && l(p, "updated_at") >= since).map(p -> profileJson(id(p))));
        });
        on("GET", t + "profiles/(\\d+)", r -> {
            r.me();
            return profileJson(profileIn(r.id(1), r.id(2)));
        });
        on("GET", t + "totemnames", r -> { r.me(); return tribes.get(r.id(1)).get("totemnames"); });
        on("GET", t + "states", r -> { r.me(); return tribes.get(r.id(1)).get("states"); });
        on("GET", t + "topics", r -> { r.me(); return tribes.get(r.id(1)).get("topics"); });
        on("GET", t + "questions", r -> {
            long me = r.me();
            JsonArray list = tribes.get(r.id(1)).getAsJsonArray("questions").deepCopy();
            for (JsonElement q : list)
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers"))
                    a.getAsJsonObject().addProperty("selected", ids(profiles.get(me), "answer_ids").contains(id(a)));
            return list;
        });
        on("POST", t + "questions/(\\d+)/answers/(\\d+)/select", r -> {
            long me = r.me();
            JsonObject a = answers.get(r.id(3));
            if (a == null || l(a, "question_id") != r.id(2) || l(a, "tribe_id") != r.id(1)) throw new Fail(404, "Not found.");
            Set<Long> mine = ids(profiles.get(me), "answer_ids");
            if (!mine.remove(r.id(3))) mine.add(r.id(3));
            setIds(profiles.get(me), "answer_ids", mine);
            changed(me);
            return new JsonObject();
        });
        on("POST", t + "questions/(\\d+)/answers", r -> {
            long me = r.me();
            String text = r.need("answer").trim();
            JsonObject q = stream(tribes.get(r.id(1)).getAsJsonArray("questions")).filter(x -> id(x) == r.id(2)).findFirst()
                    .orElseThrow(() -> new Fail(404, "Not found."));
            JsonObject a = stream(q.getAsJsonArray("answers")).filter(x -> str(x, "answer").equalsIgnoreCase(text)).findFirst().orElse(null);
            if (a == null) {
                a = obj("id", nextId++, "tribe_id", r.id(1), "question_id", r.id(2), "answer", text, "created_at", now(), "updated_at", now());
                q.getAsJsonArray("answers").add(a);
                answers.put(id(a), a);
            }
            Set<Long> mine = ids(profiles.get(me), "answer_ids");
            mine.add(id(a));
            setIds(profiles.get(me), "answer_ids", mine);
            changed(me);
            return new JsonObject();
        });
        on("GET", t + "events", r -> {
            long me = r.me();
            Long since = r.q("since") == null ? null : Long.parseLong(r.q("since")), until = r.q("until") == null ? null : Long.parseLong(r.q("until"));
            String search = r.q("search") == null ? "" : r.q("search").toLowerCase();
            List<String> labels = r.query.getOrDefault("labels[]", List.of());
            Stream<JsonObject> s = events.values().stream()
                    .filter(e -> l(e, "tribe_id") == r.id(1) && isNull(e, "deleted_at"))
                    .filter(e -> since == null || l(e, "end_date") >= since)
                    .filter(e -> until == null || l(e, "start_date") <= until)
                    .filter(e -> str(e, "title").toLowerCase().contains(search))
                    .filter(e -> labels.isEmpty() || stream(e.getAsJsonArray("labels")).anyMatch(x -> labels.contains(String.valueOf(id(x)))))
                    .sorted(Comparator.comparingLong(e -> l(e, "start_date")));
            if (r.q("limit") != null) s = s.limit(Long.parseLong(r.q("limit")));
            return array(s.map(e -> eventJson(e, me)));
        });
        on("GET", t + "events/(\\d+)", r -> eventJson(event(r), r.me()));
        on("GET", t + "events/(\\d+)/participants", r -> {
            r.me();
            return array(ids(event(r), "participant_ids").stream().map(this::profileJson));
        });
        on("POST", t + "events/(\\d+)/comment", r -> {
            long me = r.me();
            JsonObject e = event(r);
            JsonObject c = comment(e, me, r.need("comment"));
            record(r.id(1), me, "comment", "Event", id(e));
            return c;
        });
        on("POST", t + "events/(\\d+)/participate", r -> {
            long me = r.me();
            JsonObject e = event(r);
            boolean going = r.flag("participate");
            Set<Long> yes = ids(e, "participant_ids"), no = ids(e, "not_going_ids");
            if (going && !yes.contains(me)) {
                if (!isNull(e, "max_participants") && yes.size() >= l(e, "max_participants")) throw invalid("participate", "The event is full.");
                if (!isNull(e, "can_participate_until") && l(e, "can_participate_until") < now()) throw invalid("participate", "Participation is closed.");
                record(r.id(1), me, "participate", "Event", id(e));
            }
            if (going) { yes.add(me); no.remove(me); } else { yes.remove(me); no.add(me); }
            if (!going) activity.removeIf(a -> l(a, "profile_id") == me && str(a, "type").equals("participate") && l(a, "model_id") == id(e));
            setIds(e, "participant_ids", yes);
            setIds(e, "not_going_ids", no);
            return eventJson(e, me);
        });
        on("GET", t + "meet", r -> {
            long me = r.me();
            Long since = r.q("since") == null ? null : Long.parseLong(r.q("since")), until = r.q("until") == null ? null : Long.parseLong(r.q("until"));
            String search = r.q("search") == null ? "" : r.q("search").toLowerCase();
            List<JsonObject> list = profiles.values().stream()
                    .filter(p -> l(p, "tribe_id") == r.id(1) && id(p) != me && isNull(p, "deleted_at"))
                    .filter(p -> (since == null || l(p, "created_at") >= since) && (until == null || l(p, "created_at") <= until))
                    .filter(p -> Stream.of("first_name", "last_name", "function", "totem_name").anyMatch(k -> str(p, k).toLowerCase().contains(search)))
                    // people the caller has no private chat with come first, newest members first
                    .sorted(Comparator.<JsonObject, Boolean>comparing(p -> privateChat(me, id(p)) != null).thenComparing(p -> -l(p, "created_at")))
                    .collect(Collectors.toList());
            JsonArray out = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject p = profileJson(id(list.get(i)));
                p.addProperty("order", i);
                out.add(p);
            }
            return out;
        });
        on("GET", t + "conversations", r -> {
            long me = r.me();
            return array(chats.values().stream().filter(c -> l(c, "tribe_id") == r.id(1) && member(c, me))
                    .map(c -> chatJson(c, me)).sorted(Comparator.comparingLong(c -> -l(c, "updated_at"))));
        });
        on("POST", t + "conversations", r -> {
            long me = r.me(), other = profileIn(r.id(1), Long.parseLong(r.need("profile_id")));
            if (other == me) throw invalid("profile_id", "The profile id must be someone else.");
            JsonObject c = privateChat(me, other);
            if (c == null) {
                c = obj("id", nextId++, "tribe_id", r.id(1), "type", "private", "name", "", "image", null,
                        "created_at", now(), "updated_at", now(), "deleted_at", null, "profile_ids", List.of(me, other));
                chats.put(id(c), c);
            }
            return chatJson(c, me);
        });
        on("GET", t + "conversations/(\\d+)", r -> { long me = r.me(); return chatJson(chat(r, me), me); });
        on("GET", t + "conversations/(\\d+)/profiles", r -> {
            long me = r.me();
            return array(chatMembers(chat(r, me)).stream().map(this::profileJson));
        });
        on("GET", t + "conversations/(\\d+)/messages", r -> {
            long me = r.me();
            JsonObject c = chat(r, me);
            long until = r.q("until") == null ? Long.MAX_VALUE : Long.parseLong(r.q("until"));
            int limit = r.q("limit") == null ? 20 : Integer.parseInt(r.q("limit"));
            List<JsonObject> page = messagesOf(c).filter(m -> l(m, "created_at") < until).limit(limit).collect(Collectors.toList());
            JsonObject read = c.has("read") ? c.getAsJsonObject("read") : new JsonObject();
            messagesOf(c).findFirst().ifPresent(m -> read.addProperty(String.valueOf(me), id(m)));
            c.add("read", read);
            return array(page.stream().map(this::messageJson));
        });
        on("POST", t + "conversations/(\\d+)/messages", r -> {
            long me = r.me();
            JsonObject c = chat(r, me);
            String type = r.need("type");
            String external = r.uploads.isEmpty() ? r.need("external_id") : r.f("external_id") != null ? r.f("external_id") : UUID.randomUUID().toString();
            JsonObject m = messages.stream().filter(x -> str(x, "external_id").equals(external)).findFirst().orElse(null);
            if (m != null) return messageJson(m);
            JsonObject a = r.uploads.isEmpty() ? null : store(r.uploads.get(0));
            m = obj("id", nextId++, "external_id", external, "conversation_id", id(c), "profile_id", me, "type", type,
                    "text", a == null ? r.need("text") : null, "attachment", a,
                    "thumbnail", a != null && str(a, "mime").startsWith("image/") ? a.get("file") : null,
                    "created_at", now(), "updated_at", now(), "deleted_at", null);
            messages.add(m);
            c.addProperty("updated_at", now());
            pusher.trigger("private-tribes." + r.id(1) + ".conversations." + id(c) + ".messages", "inserted", array(Stream.of(messageJson(m))).toString());
            return messageJson(m);
        });
        on("DELETE", t + "conversations/(\\d+)/messages/(\\d+)", r -> {
            long me = r.me();
            JsonObject c = chat(r, me);
            JsonObject m = messagesOf(c).filter(x -> id(x) == r.id(3)).findFirst().orElseThrow(() -> new Fail(404, "Not found."));
            if (l(m, "profile_id") != me) throw new Fail(403, "This action is unauthorized.");
            m.addProperty("deleted_at", now());
            return new JsonObject();
        });
        on("POST", t + "conversations/(\\d+)/mute", r -> {
            long me = r.me();
            JsonObject c = chat(r, me);
            Set<Long> muted = ids(c, "muted_ids");
            if (r.flag("mute")) muted.add(me); else muted.remove(me);
            setIds(c, "muted_ids", muted);
            return chatJson(c, me);
        });
        on("POST", t + "conversations/(\\d+)/archive", r -> {
            long me = r.me();
            JsonObject c = chat(r, me);
            JsonObject archived = c.has("archived") ? c.getAsJsonObject("archived") : new JsonObject();
            if (r.flag("archive")) archived.addProperty(String.valueOf(me), now()); else archived.remove(String.valueOf(me));
            c.add("archived", archived);
            return chatJson(c, me);
        });
        on("POST", t + "devices", r -> {
            long me = r.me();
            String player = r.need("player_id");
            JsonObject d = devices.stream().filter(x -> l(x, "profile_id") == me && str(x, "player_id").equals(player)).findFirst().orElse(null);
            if (d == null) {
                d = obj("id", nextId++, "profile_id", me, "player_id", player, "created_at", now(), "deleted_at", null);
                devices.add(d);
            }
            for (String k : List.of("new_event", "new_message", "new_document", "new_group_message", "new_spotlight", "tribe_update", "new_feed"))
                d.addProperty(k, r.flag(k));
            d.addProperty("updated_at", now());
            return d;
        });
        on("GET", t + "devices", r -> {
            long me = r.me();
            return devices.stream().filter(x -> l(x, "profile_id") == me && str(x, "player_id").equals(r.q("player_id"))).findFirst()
                    .orElseThrow(() -> new Fail(404, "Not found."));
        });
        on("GET", t + "feed", r -> {
            long me = r.me();
            boolean unread = "1".equals(r.q("unread"));
            List<String> labels = r.query.getOrDefault("labels[]", List.of());
            return array(feed.values().stream()
                    .filter(f -> l(f, "tribe_id") == r.id(1) && isNull(f, "deleted_at") && l(f, "published_at") <= now())
                    .filter(f -> !unread || !ids(f, "seen_ids").contains(me))
                    .filter(f -> labels.isEmpty() || stream(f.getAsJsonArray("labels")).anyMatch(x -> labels.contains(String.valueOf(id(x)))))
                    .sorted(Comparator.comparingLong(f -> -l(f, "published_at")))
                    .map(f -> feedJson(f, me)));
        });
        on("GET", t + "feed/(\\d+)", r -> {
            long me = r.me();
            JsonObject f = feedItem(r);
            Set<Long> seen = ids(f, "seen_ids");
            seen.add(me);
            setIds(f, "seen_ids", seen);
            return feedJson(f, me);
        });
        on("POST", t + "feed/(\\d+)/like", r -> {
            long me = r.me();
            JsonObject f = feedItem(r);
            Set<Long> likes = ids(f, "like_ids");
            if (r.flag("like")) {
                if (likes.add(me)) record(r.id(1), me, "like", "Feed", id(f));
            } else if (likes.remove(me)) activity.removeIf(a -> l(a, "profile_id") == me && str(a, "type").equals("like") && l(a, "model_id") == id(f));
            setIds(f, "like_ids", likes);
            return feedJson(f, me);
        });
        on("POST", t + "feed/(\\d+)/comment", r -> {
            long me = r.me();
            JsonObject f = feedItem(r);
            JsonObject c = comment(f, me, r.need("comment"));
            record(r.id(1), me, "comment", "Feed", id(f));
            return c;
        });
        on("POST", t + "polls/(\\d+)", r -> {
            long me = r.me();
            JsonObject f = feed.values().stream().filter(x -> l(x, "tribe_id") == r.id(1) && x.get("poll").isJsonObject() && id(x.get("poll")) == r.id(2))
                    .findFirst().orElseThrow(() -> new Fail(404, "Not found."));
            JsonObject poll = f.getAsJsonObject("poll");
            List<String> chosen = r.form.getOrDefault("poll_answer_ids[]", List.of());
            if (chosen.isEmpty()) throw invalid("poll_answer_ids", "The poll answer ids field is required.");
            if (!poll.get("enabled").getAsBoolean() || !isNull(poll, "finished_at") && l(poll, "finished_at") < now())
                throw invalid("poll_answer_ids", "The poll is closed.");
            for (String a : chosen)
                if (!has(poll.getAsJsonArray("poll_answers"), Long.parseLong(a))) throw invalid("poll_answer_ids", "The selected poll answer ids is invalid.");
            for (JsonElement a : poll.getAsJsonArray("poll_answers")) {
                Set<Long> who = ids(a.getAsJsonObject(), "profile_ids");
                if (chosen.contains(String.valueOf(id(a)))) who.add(me); else who.remove(me);
                setIds(a.getAsJsonObject(), "profile_ids", who);
            }
            return feedJson(f, me).get("poll");
        });
        on("GET", t + "spotlights", r -> {
            long me = r.me();
            return array(spotlights.values().stream().filter(s -> l(s, "tribe_id") == r.id(1) && isNull(s, "deleted_at"))
                    .sorted(Comparator.comparingLong(s -> -l(s, "created_at"))).map(s -> spotlightJson(s, me)));
        });
        on("GET", t + "spotlights/(\\d+)/liked", r -> {
            r.me();
            return array(ids(spotlight(r), "liker_ids").stream().map(this::profileJson));
        });
        on("POST", t + "spotlights/(\\d+)/like", r -> {
            long me = r.me();
            JsonObject s = spotlight(r);
            Set<Long> likers = ids(s, "liker_ids");
            if (r.flag("like")) likers.add(me); else likers.remove(me);
            setIds(s, "liker_ids", likers);
            return spotlightJson(s, me);
        });
    }

    /** Thrown by a handler to answer with a redirect. */
    static final class Redirect extends Fail {
        Redirect(String location) { super(302, location); body.addProperty("location", location); }
    }

    // ---------------------------------------------------------------- domain

    private JsonObject sendCode(String kind, String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(), code);
        System.out.println(kind + " CODE for " + email + ": " + code);
        return new JsonObject();
    }

    private void checkCode(String email, String code) {
        if (!code.equals(codes.get(email.toLowerCase()))) throw invalid("code", "The code is invalid.");
        codes.remove(email.toLowerCase());
    }

    private JsonObject issue(long user) {
        String access = token(), refresh = token();
        long seconds = 3600;
        accessTokens.put(access, new long[]{user, System.currentTimeMillis() + seconds * 1000});
        refreshTokens.put(refresh, access);
        return obj("token_type", "Bearer", "expires_in", seconds, "access_token", access, "refresh_token", refresh);
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private long userOfEmail(String email) {
        return users.entrySet().stream().filter(u -> u.getValue().stream().anyMatch(p -> str(profiles.get(p), "email").equalsIgnoreCase(email)))
                .map(Map.Entry::getKey).findFirst().orElseThrow(() -> invalid("email", "The selected email is invalid."));
    }

    private long userOfPhone(String phone) {
        return users.entrySet().stream().filter(u -> u.getValue().stream().anyMatch(p -> str(profiles.get(p), "phone").equals(phone)))
                .map(Map.Entry::getKey).findFirst().orElseThrow(() -> invalid("phone", "The selected phone is invalid."));
    }

    private JsonElement updateProfile(Req r) throws Exception {
        long me = r.me();
        JsonObject p = profiles.get(me);
        boolean any = false;
        for (String k : List.of("bio", "totem_name", "phone"))
            if (r.f(k) != null) { p.addProperty(k, r.f(k)); any = true; }
        if (r.f("state_id") != null) {
            long state = Long.parseLong(r.f("state_id"));
            if (state > 0 && !has(tribes.get(r.id(1)).getAsJsonArray("states"), state)) throw invalid("state_id", "The selected state id is invalid.");
            p.add("state_id", state > 0 ? GSON.toJsonTree(state) : null);
            any = true;
        }
        if (!r.uploads.isEmpty()) {
            p.add("image", store(r.uploads.get(0)).get("file"));
            p.addProperty("has_custom_image", true);
            any = true;
        }
        if (!any) throw invalid("bio", "The bio field is required when none of totem name / phone / state id / image are present.");
        p.addProperty("updated_at", now());
        changed(me);
        return profileJson(me);
    }

    private static double progressOf(JsonObject p) {
        int done = 0;
        for (String k : List.of("bio", "totem_name", "phone")) if (!str(p, k).isEmpty()) done++;
        if (!isNull(p, "state_id") || p.get("has_custom_image").getAsBoolean()) done++;
        if (!ids(p, "answer_ids").isEmpty()) done++;
        return done / 5.0;
    }

    /** Recomputes the profile's completion; a change is pushed as "progress" on its Pusher channel. */
    private void changed(long profile) {
        JsonObject p = profiles.get(profile);
        p.addProperty("updated_at", now());
        double before = p.get("progress").getAsDouble(), after = progressOf(p);
        if (before == after) return;
        p.addProperty("progress", after);
        JsonObject reward = obj("profile", profileJson(profile), "title", "Well done " + str(p, "first_name") + "!",
                "subtitle", Math.round(after * 100) + "% of your profile is complete",
                "message", after >= 1 ? "Your profile is complete." : "Complete your profile so colleagues get to know you.");
        pusher.trigger("private-tribes." + l(p, "tribe_id") + ".profiles." + profile, "progress", array(Stream.of(reward)).toString());
    }

    private long profileIn(long tribe, long id) {
        JsonObject p = profiles.get(id);
        if (p == null || l(p, "tribe_id") != tribe) throw new Fail(404, "Not found.");
        return id;
    }

    private JsonObject event(Req r) {
        JsonObject e = events.get(r.id(2));
        if (e == null || l(e, "tribe_id") != r.id(1) || !isNull(e, "deleted_at")) throw new Fail(404, "Not found.");
        return e;
    }

    private JsonObject feedItem(Req r) {
        JsonObject f = feed.get(r.id(2));
        if (f == null || l(f, "tribe_id") != r.id(1) || !isNull(f, "deleted_at")) throw new Fail(404, "Not found.");
        return f;
    }

    private JsonObject spotlight(Req r) {
        JsonObject s = spotlights.get(r.id(2));
        if (s == null || l(s, "tribe_id") != r.id(1)) throw new Fail(404, "Not found.");
        return s;
    }

    private JsonObject chat(Req r, long me) {
        JsonObject c = chats.get(r.id(2));
        if (c == null || l(c, "tribe_id") != r.id(1) || !member(c, me)) throw new Fail(404, "Not found.");
        return c;
    }

    private boolean member(JsonObject chat, long profile) {
        return chatMembers(chat).contains(profile);
    }

    /** A "tribe" chat holds everyone in the tribe; other chats list their members. */
    private Set<Long> chatMembers(JsonObject chat) {
        if (!str(chat, "type").equals("tribe")) return ids(chat, "profile_ids");
        return profiles.values().stream().filter(p -> l(p, "tribe_id") == l(chat, "tribe_id") && isNull(p, "deleted_at"))
                .map(Backend::id).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private JsonObject privateChat(long a, long b) {
        return chats.values().stream().filter(c -> str(c, "type").equals("private") && ids(c, "profile_ids").equals(Set.of(a, b)))
                .findFirst().orElse(null);
    }

    /** Messages of the chat that are not deleted, newest first. */
    private Stream<JsonObject> messagesOf(JsonObject chat) {
        return messages.stream().filter(m -> l(m, "conversation_id") == id(chat) && isNull(m, "deleted_at"))
                .sorted(Comparator.comparingLong((JsonObject m) -> -l(m, "created_at")).thenComparingLong(m -> -id(m)));
    }

    private JsonObject comment(JsonObject on, long me, String text) {
        if (on.get("disable_comments").getAsBoolean()) throw invalid("comment", "Comments are disabled.");
        JsonObject c = obj("id", nextId++, "profile_id", me, "comment", text, "created_at", now(), "updated_at", now());
        on.getAsJsonArray("comments").add(c);
        return commentJson(c, l(on, "tribe_id"));
    }

    private void record(long tribe, long profile, String type, String modelType, long modelId) {
        activity.add(obj("id", nextId++, "tribe_id", tribe, "profile_id", profile, "type", type, "model_type", modelType,
                "model_id", modelId, "created_at", now(), "updated_at", now()));
    }

    /** Stores an upload, served at files/{id}/{name}; returns it as an Attachment. */
    private JsonObject store(Object[] upload) throws Exception {
        long id = nextId++;
        String name = (String) upload[1], mime = (String) upload[2];
        byte[] bytes = (byte[]) upload[3];
        files.put(String.valueOf(id), new Object[]{mime, bytes});
        java.awt.image.BufferedImage image = mime.startsWith("image/") ? javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes)) : null;
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
        return obj("id", id, "type", mime.startsWith("image/") ? "image" : "file", "name", name, "mime", mime,
                "width", image == null ? null : image.getWidth(), "height", image == null ? null : image.getHeight(),
                "file", url + "files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"),
                "md5", md5.toString(), "created_at", now(), "updated_at", now());
    }

    // ---------------------------------------------------------------- JSON as the app's models read it

    private JsonObject profileJson(long id) {
        JsonObject p = profiles.get(id), o = copy(p, "state_id", "answer_ids", "opened_at");
        JsonObject state = isNull(p, "state_id") ? null
                : stream(tribes.get(l(p, "tribe_id")).getAsJsonArray("states")).filter(s -> id(s) == l(p, "state_id")).findFirst().orElse(null);
        o.add("state", state);
        o.add("answers", array(ids(p, "answer_ids").stream().map(answers::get)));
        o.add("last_spotlight", spotlights.values().stream().filter(s -> l(s, "profile_id") == id && isNull(s, "deleted_at"))
                .max(Comparator.comparingLong(s -> l(s, "created_at"))).<JsonElement>map(s -> {
                    JsonObject c = copy(s, "profile_id", "liker_ids");
                    c.addProperty("likes_count", ids(s, "liker_ids").size());
                    return c;
                }).orElse(null));
        if (!o.has("deleted_at")) o.add("deleted_at", null);
        return o;
    }

    private JsonObject commentJson(JsonObject c, long tribe) {
        JsonObject o = c.deepCopy();
        o.addProperty("tribe_id", tribe);
        o.add("profile", profileJson(l(c, "profile_id")));
        return o;
    }

    private JsonObject eventJson(JsonObject e, long me) {
        JsonObject o = copy(e, "participant_ids", "not_going_ids");
        Set<Long> going = ids(e, "participant_ids");
        String status = going.contains(me) ? "going" : ids(e, "not_going_ids").contains(me) ? "not_going" : "unknown";
        o.addProperty("participation_status", status);
        o.add("participation", GSON.toJsonTree(status.equals("unknown") ? null : status.equals("going")));
        o.addProperty("participants_count", going.size());
        o.add("participants", array(going.stream().map(this::profileJson)));
        o.add("comments", array(stream(e.getAsJsonArray("comments")).map(c -> commentJson(c, l(e, "tribe_id")))));
        return o;
    }

    private JsonObject feedJson(JsonObject f, long me) {
        JsonObject o = copy(f, "like_ids", "seen_ids");
        Set<Long> likes = ids(f, "like_ids");
        o.addProperty("likes_count", likes.size());
        o.add("likes", array(likes.stream().map(this::profileJson)));
        o.add("comments", array(stream(f.getAsJsonArray("comments")).map(c -> commentJson(c, l(f, "tribe_id")))));
        o.addProperty("comments_count", f.getAsJsonArray("comments").size());
        o.addProperty("seen", ids(f, "seen_ids").contains(me));
        if (f.get("poll").isJsonObject())
            for (JsonElement a : o.getAsJsonObject("poll").getAsJsonArray("poll_answers")) {
                Set<Long> who = ids(a.getAsJsonObject(), "profile_ids");
                a.getAsJsonObject().remove("profile_ids");
                a.getAsJsonObject().addProperty("answered", who.contains(me));
                a.getAsJsonObject().addProperty("profiles_count", who.size());
            }
        return o;
    }

    private JsonObject spotlightJson(JsonObject s, long me) {
        JsonObject o = copy(s, "profile_id", "liker_ids");
        Set<Long> likers = ids(s, "liker_ids");
        o.add("profile", profileJson(l(s, "profile_id")));
        o.addProperty("liked", likers.contains(me));
        o.addProperty("likes_count", likers.size());
        o.add("likers", array(likers.stream().map(this::profileJson)));
        return o;
    }

    private JsonObject chatJson(JsonObject c, long me) {
        JsonObject o = copy(c, "profile_ids", "muted_ids", "archived", "read");
        Set<Long> members = chatMembers(c);
        if (str(c, "type").equals("private")) {
            JsonObject other = profiles.get(members.stream().filter(p -> p != me).findFirst().orElse(me));
            o.addProperty("name", str(other, "first_name") + " " + str(other, "last_name"));
            o.add("image", other.get("image"));
        }
        o.add("profiles", array(members.stream().map(this::profileJson)));
        o.addProperty("muted", ids(c, "muted_ids").contains(me));
        JsonElement archived = c.has("archived") ? c.getAsJsonObject("archived").get(String.valueOf(me)) : null;
        o.add("archived_at", archived);
        long read = c.has("read") && c.getAsJsonObject("read").has(String.valueOf(me)) ? c.getAsJsonObject("read").get(String.valueOf(me)).getAsLong() : 0;
        o.addProperty("unread_messages_count", messagesOf(c).filter(m -> l(m, "profile_id") != me && id(m) > read).count());
        JsonObject last = messagesOf(c).findFirst().orElse(null);
        o.add("last_message", last == null ? null : messageJson(last));
        if (last != null) o.addProperty("updated_at", Math.max(l(c, "updated_at"), l(last, "created_at")));
        return o;
    }

    private JsonObject messageJson(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("tribe_id", l(chats.get(l(m, "conversation_id")), "tribe_id"));
        o.add("profile", profileJson(l(m, "profile_id")));
        return o;
    }

    private JsonArray activityJson(long me, java.util.function.Predicate<JsonObject> which) {
        return array(activity.stream().filter(which).map(a -> {
            JsonObject model = str(a, "model_type").equals("Event") ? events.get(l(a, "model_id")) : feed.get(l(a, "model_id"));
            if (model == null || !isNull(model, "deleted_at")) return null;
            JsonObject o = copy(a, "model_id"), actor = profiles.get(l(a, "profile_id"));
            String verb = str(a, "type").equals("comment") ? "commented on" : str(a, "type").equals("like") ? "applauded" : "joins";
            o.addProperty("title", "<b>" + str(actor, "first_name") + "</b> " + verb + " <i>" + str(model, "title") + "</i>");
            o.add("image", actor.get("image"));
            o.addProperty("scope", "");
            o.add("model", str(a, "model_type").equals("Event") ? eventJson(model, me) : feedJson(model, me));
            return o;
        }).filter(Objects::nonNull).sorted(Comparator.comparingLong(o -> -l(o, "updated_at"))).limit(50));
    }

    // ---------------------------------------------------------------- JSON helpers

    private void index(String key, Map<Long, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(id(e), e.getAsJsonObject());
    }

    /** Moves every seeded time (keys ending in _at or _date, and can_participate_until) by the given seconds. */
    private static void shiftTimes(JsonElement e, long by) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> shiftTimes(x, by));
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
            String k = kv.getKey();
            if ((k.endsWith("_at") || k.endsWith("_date") || k.equals("can_participate_until")) && kv.getValue().isJsonPrimitive())
                kv.setValue(GSON.toJsonTree(kv.getValue().getAsLong() + by));
            else shiftTimes(kv.getValue(), by);
        }
    }

    /** Makes the seed's own files (values "seed/…", kept in stubs/backend/seed) URLs on this server. */
    private void linkSeedFiles(JsonElement e) {
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, linked(e.getAsJsonArray().get(i)));
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(kv -> kv.setValue(linked(kv.getValue())));
    }

    private JsonElement linked(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("seed/")) return new JsonPrimitive(url + v.getAsString());
        linkSeedFiles(v);
        return v;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static long id(JsonElement o) { return o.getAsJsonObject().get("id").getAsLong(); }

    static long l(JsonObject o, String k) { return isNull(o, k) ? 0 : o.get(k).getAsLong(); }

    static String str(JsonObject o, String k) { return isNull(o, k) ? "" : o.get(k).getAsString(); }

    static boolean isNull(JsonObject o, String k) { return o.get(k) == null || o.get(k).isJsonNull(); }

    static boolean has(JsonArray list, long id) { return stream(list).anyMatch(x -> l(x, "id") == id); }

    static Stream<JsonObject> stream(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        return list.stream();
    }

    static Set<Long> ids(JsonObject o, String k) {
        Set<Long> s = new LinkedHashSet<>();
        if (!isNull(o, k)) o.getAsJsonArray(k).forEach(e -> s.add(e.getAsLong()));
        return s;
    }

    static void setIds(JsonObject o, String k, Collection<Long> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        o.add(k, a);
    }

    /** A JSON object of key/value pairs; values go through Gson, null becoming JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    static JsonArray array(Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }
}
