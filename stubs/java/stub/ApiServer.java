// Stand-in for the catalog web API server, written from the app's calls (ApiService); it is not the real server.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every endpoint of ApiService on 127.0.0.1 from the in-memory data that /stub/seed.json seeds.
 * Sessions: POST login (email + password), login/google and login/facebook (the token is a seed user's
 * e-mail) issue a bearer token; calls send it as "Authorization: Bearer TOKEN".
 */
public final class ApiServer {

    /** An HTTP error answer: {"error": message} with the status. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** One request: method, path segments, query and form parameters, and the session's user (null if none). */
    static final class Req {
        final String method; final String[] seg; final Map<String, List<String>> params; final String token; final Data.User user;

        Req(String method, String[] seg, Map<String, List<String>> params, String token, Data.User user) {
            this.method = method; this.seg = seg; this.params = params; this.token = token; this.user = user;
        }

        String s(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int i(String k, int def) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) return def;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "not a number: " + k); }
        }

        boolean b(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }

        /** A filter bound typed by the user: blank or unreadable means unset. */
        Double num(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) return null;
            try { return Double.parseDouble(v.trim().replace(',', '.')); } catch (NumberFormatException e) { return null; }
        }

        List<Integer> ints(String k) {
            List<Integer> out = new ArrayList<>();
            for (String v : params.getOrDefault(k, List.of())) {
                try { out.add(Integer.parseInt(v.trim())); } catch (NumberFormatException e) { throw new Fail(400, "not a number: " + k); }
            }
            return out;
        }

        int segInt(int i) {
            int n = Data.num(seg[i]);
            if (n < 0) throw new Fail(404, "not an id: " + seg[i]);
            return n;
        }

        Data.User user() {
            if (user == null) throw new Fail(401, "login required");
            return user;
        }
    }

    interface Handler { JsonElement run(Req r); }

    private static final class Route {
        final String method; final String[] pattern; final Handler h;
        Route(String method, String pattern, Handler h) { this.method = method; this.pattern = pattern.split("/"); this.h = h; }

        boolean matches(String m, String[] seg) {
            if (!method.equals(m) || pattern.length != seg.length) return false;
            for (int i = 0; i < seg.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(seg[i])) return false;
            return true;
        }
    }

    private final Data data = new Data();
    private final Catalog catalog = new Catalog(data);
    private final Social social = new Social(data);
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Map<String, List<String>>> lastParams = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer() {
        on("POST", "login", this::login);
        on("POST", "login/google", this::loginWithToken);
        on("POST", "login/facebook", this::loginWithToken);
        on("GET", "me", this::me);
        on("POST", "me/removeFromWatchlist", this::removeFromWatchlistFlag);
        on("GET", "titles", catalog::searchTitles);
        on("GET", "titles/*", catalog::title);
        on("GET", "titles/*/episodes", catalog::episodes);
        on("POST", "titles/*/season/*/*", catalog::seasonAction);
        on("POST", "titles/*/reviews", social::addReview);
        on("POST", "titles/*/*", catalog::titleAction);
        on("POST", "episodes/*/*", catalog::episodeAction);
        on("GET", "persons", catalog::searchPersons);
        on("GET", "persons/*", catalog::person);
        on("POST", "persons/*/*", catalog::personAction);
        on("GET", "history", catalog::history);
        on("GET", "posts", social::posts);
        on("GET", "posts/*", social::post);
        on("GET", "lists", social::lists);
        on("POST", "lists", social::createList);
        on("GET", "lists/*", social::list);
        on("GET", "lists/*/*", social::listsForItem);
        on("POST", "lists/*/remove/*", social::removeFromList);
        on("POST", "lists/*/delete", social::deleteList);
        on("POST", "lists/*/update", social::updateList);
        on("POST", "lists/*/*/*", social::addToList);
        on("GET", "threads", social::threads);
        on("POST", "threads", social::createThread);
        on("POST", "threads/*/delete", social::deleteThread);
        on("GET", "comments", social::comments);
        on("POST", "*/*/comments", social::addComment);
        on("POST", "comments/*/delete", social::deleteComment);
        on("POST", "comments/*/update", social::updateComment);
        on("POST", "reviews/*/update", social::updateReview);
        on("POST", "reviews/*/delete", social::deleteReview);
        on("GET", "reviews", social::reviews);
        // votes: posts/{id}/vote, lists/{id}/unvote, comments/{id}/vote, reviews/{id}/unvote ...
        on("POST", "*/*/vote", social::vote);
        on("POST", "*/*/unvote", social::vote);
    }

    private void on(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, h)); }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static ApiServer start() {
        ApiServer s = new ApiServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1", e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { java.lang.Thread t = new java.lang.Thread(r, "stub-api"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    /** The app's Retrofit base URL: "http://127.0.0.1:PORT/". */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- read accessors for tests ----

    /** A new session for a seed user, as a login would give (null for an unknown e-mail). */
    public synchronized String tokenFor(String email) {
        Data.User u = data.userByEmail(email);
        return u == null ? null : newToken(u);
    }

    /** The user's state as JSON: flags, ratings, watchlist, favorites, seen, blacklist, follows,
     *  favorite_persons, watched_episodes (ids, newest first), history [{type, id}], votes {"post:3": 1}. */
    public synchronized String userState(int userId) {
        Data.User u = data.user(userId);
        if (u == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("name", u.name);
        o.addProperty("remove_watchlist_after_rate", u.remove_watchlist_after_rate);
        JsonObject ratings = new JsonObject();
        for (int id : newestFirst(data.mark(u, "rated"))) ratings.addProperty(String.valueOf(id), u.rated.get(id));
        o.add("ratings", ratings);
        String[][] kinds = {{"watchlist", "watchlist"}, {"favorites", "favorites"}, {"seen", "seen"}, {"blacklist", "blacklist"},
                {"follows", "follows"}, {"favorite_persons", "persons"}, {"watched_episodes", "episodes"}};
        for (String[] k : kinds) {
            JsonArray a = new JsonArray();
            for (int id : newestFirst(data.mark(u, k[1]))) a.add(id);
            o.add(k[0], a);
        }
        JsonArray hist = new JsonArray();
        for (long[] h : u.hist) {
            JsonObject e = new JsonObject();
            e.addProperty("type", h[0]);
            e.addProperty("id", h[1]);
            hist.add(e);
        }
        o.add("history", hist);
        JsonObject votes = new JsonObject();
        for (Map.Entry<String, Map<Integer, Integer>> e : data.votes.entrySet()) {
            Integer v = e.getValue().get(u.id);
            if (v != null) votes.addProperty(e.getKey(), v);
        }
        o.add("votes", votes);
        return o.toString();
    }

    /** The stored record of a kind (title, person, post, list, thread, comment, review) with that id, as JSON
     *  (with the vote totals as likes/dislikes where it has votes); null when there is none. */
    public synchronized String stored(String kind, int id) {
        for (Object o : rows(kind)) {
            JsonObject j = data.gson.toJsonTree(o).getAsJsonObject();
            if (j.get("id").getAsInt() != id) continue;
            if (j.has("likes")) {
                JsonObject c = data.voteCounts(kind, id, j.get("likes").getAsInt(), j.get("dislikes").getAsInt(), null);
                j.add("likes", c.get("likes"));
                j.add("dislikes", c.get("dislikes"));
            }
            return j.toString();
        }
        return null;
    }

    /** The parameters (query and form) of the last request to a path such as "titles"; null if none came. */
    public synchronized Map<String, List<String>> lastParams(String path) { return lastParams.get(path); }

    /** How many records of a kind the server holds now. */
    public synchronized int count(String kind) { return rows(kind).size(); }

    private List<?> rows(String kind) {
        switch (kind) {
            case "title": return data.s.titles;
            case "person": return data.s.persons;
            case "post": return data.s.posts;
            case "list": return data.s.lists;
            case "thread": return data.s.threads;
            case "comment": return data.s.comments;
            case "review": return data.s.reviews;
            default: throw new IllegalArgumentException("unknown kind: " + kind);
        }
    }

    static List<Integer> newestFirst(Map<Integer, Long> marks) {
        List<Integer> ids = new ArrayList<>(marks.keySet());
        ids.sort((a, b) -> Long.compare(marks.get(b), marks.get(a)));
        return ids;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String[] seg = path.split("/");
            for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            Map<String, List<String>> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String method = ex.getRequestMethod();
            Route route = null;
            for (Route r : routes) if (r.matches(method, seg)) { route = r; break; }
            if (route == null) throw new Fail(404, "no endpoint " + method + " /" + path);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            synchronized (this) {
                lastParams.put(path, params);
                Integer userId = token == null ? null : data.tokens.get(token);
                body = route.h.run(new Req(method, seg, params, token, userId == null ? null : data.user(userId)));
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject o = new JsonObject();
            o.addProperty("error", f.getMessage());
            body = o;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("error", String.valueOf(e));
            body = o;
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parse(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private String newToken(Data.User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        data.tokens.put(t.toString(), u.id);
        return t.toString();
    }

    // ---- account endpoints ----

    /** UserAccount: token, avatar, email, name, remove_watchlist_after_rate, id. */
    private JsonObject account(Data.User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("avatar", u.avatar);
        o.addProperty("email", u.email);
        o.addProperty("name", u.name);
        o.addProperty("remove_watchlist_after_rate", u.remove_watchlist_after_rate);
        o.addProperty("id", u.id);
        return o;
    }

    private JsonElement login(Req r) {
        if (r.s("email") == null || r.s("password") == null) throw new Fail(400, "email and password are required");
        Data.User u = data.userByEmail(r.s("email"));
        if (u == null || !u.password.equals(r.s("password"))) throw new Fail(401, "wrong e-mail or password");
        return account(u, newToken(u));
    }

    /** login/google and login/facebook: the sign-in token names a seed user's e-mail. */
    private JsonElement loginWithToken(Req r) {
        if (r.s("token") == null) throw new Fail(400, "token is required");
        Data.User u = data.userByEmail(r.s("token"));
        if (u == null) throw new Fail(401, "the " + r.seg[1] + " token names no account");
        return account(u, newToken(u));
    }

    private JsonElement me(Req r) {
        return account(r.user(), r.token);
    }

    private JsonElement removeFromWatchlistFlag(Req r) {
        Data.User u = r.user();
        if (r.s("removeFromWatchlist") == null) throw new Fail(400, "removeFromWatchlist is required");
        u.remove_watchlist_after_rate = r.b("removeFromWatchlist");
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        return o;
    }

    static JsonObject slugRef(int id, String slug) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        if (slug != null) o.addProperty("slug", slug);
        return o;
    }
}
