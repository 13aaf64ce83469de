// Stand-in for the catalog web API server (see ApiServer): the seed records it loads and the state it holds.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The seed's records (field names as in seed.json) and everything the server changes at run time. */
final class Data {
    static final int PAGE = 20;
    final Gson gson = new Gson();

    static class Named { int id; String title; }

    static class User {
        int id; String email, password, name, avatar; boolean remove_watchlist_after_rate;
        List<Integer> friends = new ArrayList<>();
        // Seed state; at load it moves into the run-time maps below (a list's first id is the newest).
        Map<String, Integer> ratings = new LinkedHashMap<>();
        List<Integer> watchlist, favorites, seen, blacklist, follows, favorite_persons, watched_episodes;
        List<int[]> history;
        transient Map<Integer, Integer> rated = new HashMap<>();
        /** kind (watchlist, favorites, seen, blacklist, follows, persons, rated, episodes) to id to time. */
        transient Map<String, Map<Integer, Long>> marks = new HashMap<>();
        /** {type (1 title, 2 person), id, time}, newest first. */
        transient List<long[]> hist = new ArrayList<>();
    }

    static class Cast { int person; String character; int episodes; }
    static class Crew { int person; int[] jobs; }
    static class Ep { int id; String title; String release; transient int season, number; transient Title show; }
    static class Season { int season; List<Ep> episodes = new ArrayList<>(); }
    static class Video { String id, title; int duration; }

    static class Title {
        int id; String slug; int type; String name_uk, name_en, name_original; int year, year_end;
        List<Integer> genres = new ArrayList<>(), countries = new ArrayList<>(), keywords = new ArrayList<>(),
                companies = new ArrayList<>(), networks = new ArrayList<>(), recommendations = new ArrayList<>();
        String released_en, released_ua, premiere_dvd, premiere_bluray, premiere_digital;
        int runtime, imdb_rating, imdb_votes, metascore; String metaslug;
        int tomato_meter, tomato_meter_count, tomato_user_meter, tomato_user_rating, tomato_user_count; String tomato_url;
        int budget, budget_native, budget_native_currency, top_gross_ua; long gross, gross_ua_usd, gross_ua_uah, gross_us;
        String trailer, rating_mpaa, rating_mpaa_description; Integer rating_age;
        int has_ukr_translation, has_only_subtitles, imdb_id, themoviedb_id;
        String poster_valvilix, poster_tmdb, backdrop_tmdb, tagline_uk, plot_uk, collection;
        List<String> images = new ArrayList<>(), facts = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        int[] breakdown = new int[10];
        List<Cast> cast = new ArrayList<>();
        List<Crew> crew = new ArrayList<>();
        List<Season> seasons = new ArrayList<>();
    }

    static class Person {
        int id, gender, height, imdb_id, themoviedb_id;
        String slug, name_en, name_uk, biography, poster_tmdb, poster_valvilix, birthday, deathday, birthplace_uk, birthplace_en;
        List<String> posters = new ArrayList<>(), backdrops = new ArrayList<>();
    }

    static class Post {
        int id, type, category, user, likes, dislikes; String slug, title, body, image, source, created;
        List<Integer> titles = new ArrayList<>(), persons = new ArrayList<>();
        transient long createdAt;
    }

    /** A user list (collection): type 1 holds titles, 2 persons; privacy 0 private, 1 public. */
    static class Lst {
        int id, type, privacy, user, likes, dislikes; String slug, title, body, created;
        List<Integer> items = new ArrayList<>();
        transient long createdAt;
    }

    static class Thread {
        int id, type, user, closed, pinned; String slug, title, created;
        transient long createdAt;
    }

    /** A comment on "posts", "lists" or "threads"; parent 0 for a top-level one. */
    static class Comment {
        int id, object_id, parent, user, likes, dislikes; String object, body, created;
        transient long createdAt;
    }

    static class Review {
        int id, title_id, user, likes, dislikes; String title, body, created; boolean spoilers;
        transient long createdAt;
    }

    static class Vote { int user, id, vote; String kind; }

    static class Seed {
        List<Named> genres, countries, keywords, companies, networks;
        List<User> users; List<Person> persons; List<Title> titles; List<Post> posts; List<Lst> lists;
        List<Thread> threads; List<Comment> comments; List<Review> reviews; List<Vote> votes;
    }

    final Seed s;
    final LocalDate today = LocalDate.now();
    final Map<Integer, Ep> episodes = new HashMap<>();
    /** "kind:id" (post, list, comment, review) to user id to vote (1 or -1). */
    final Map<String, Map<Integer, Integer>> votes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    private long clock = System.currentTimeMillis() / 1000;

    Data() {
        InputStream in = Data.class.getResourceAsStream("/stub/seed.json");
        if (in == null) throw new IllegalStateException("class-path resource /stub/seed.json is missing");
        s = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        long t0 = now();
        for (Title t : s.titles) {
            t.released_en = day(t.released_en); t.released_ua = day(t.released_ua);
            t.premiere_dvd = day(t.premiere_dvd); t.premiere_bluray = day(t.premiere_bluray); t.premiere_digital = day(t.premiere_digital);
            if (t.year == 0 && t.released_en != null) t.year = LocalDate.parse(t.released_en).getYear();
            for (Season se : t.seasons) {
                for (int i = 0; i < se.episodes.size(); i++) {
                    Ep e = se.episodes.get(i);
                    e.release = day(e.release); e.season = se.season; e.number = i + 1; e.show = t;
                    episodes.put(e.id, e);
                }
            }
        }
        for (Post p : s.posts) p.createdAt = epoch(p.created, p.id);
        for (Lst l : s.lists) l.createdAt = epoch(l.created, l.id);
        for (Thread t : s.threads) t.createdAt = epoch(t.created, t.id);
        for (Comment c : s.comments) c.createdAt = epoch(c.created, c.id);
        for (Review r : s.reviews) r.createdAt = epoch(r.created, r.id);
        for (User u : s.users) {
            int n = 0;
            for (Map.Entry<String, Integer> e : u.ratings.entrySet()) {
                int id = Integer.parseInt(e.getKey());
                u.rated.put(id, e.getValue());
                mark(u, "rated").put(id, t0 - 3600L * ++n);
                mark(u, "seen").put(id, t0 - 3600L * n);
            }
            seedMarks(u, "watchlist", u.watchlist, t0); seedMarks(u, "favorites", u.favorites, t0);
            seedMarks(u, "seen", u.seen, t0); seedMarks(u, "blacklist", u.blacklist, t0);
            seedMarks(u, "follows", u.follows, t0); seedMarks(u, "persons", u.favorite_persons, t0);
            seedMarks(u, "episodes", u.watched_episodes, t0);
            if (u.history != null) {
                for (int i = 0; i < u.history.size(); i++) {
                    u.hist.add(new long[]{u.history.get(i)[0], u.history.get(i)[1], t0 - 600L * (i + 1)});
                }
            }
        }
        for (Vote v : s.votes) votesOf(v.kind, v.id).put(v.user, v.vote);
    }

    private void seedMarks(User u, String kind, List<Integer> ids, long t0) {
        if (ids == null) return;
        for (int i = 0; i < ids.size(); i++) mark(u, kind).putIfAbsent(ids.get(i), t0 - 60L * (i + 1));
    }

    /** Seconds since the epoch, strictly increasing between calls so that "newest first" is well defined. */
    long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        return clock;
    }

    /** "today", "today+N", "today-N" become an ISO date relative to the day the server started; other values stay. */
    String day(String v) {
        if (v == null || !v.startsWith("today")) return v;
        return v.length() == 5 ? today.toString() : today.plusDays(Long.parseLong(v.substring(5).replace("+", ""))).toString();
    }

    LocalDate date(String v) {
        return v == null || v.isEmpty() ? null : LocalDate.parse(day(v));
    }

    long epoch(String v, int id) {
        return date(v).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 12 * 3600 + id * 60L;
    }

    Map<Integer, Long> mark(User u, String kind) {
        return u.marks.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    boolean has(User u, String kind, int id) {
        return u != null && mark(u, kind).containsKey(id);
    }

    void set(User u, String kind, int id, boolean on) {
        if (on) mark(u, kind).putIfAbsent(id, now());
        else mark(u, kind).remove(id);
    }

    Map<Integer, Integer> votesOf(String kind, int id) {
        return votes.computeIfAbsent(kind + ":" + id, k -> new HashMap<>());
    }

    /** {my, likes, dislikes}: the seed's counts from people outside the seed plus the users' votes. */
    JsonObject voteCounts(String kind, int id, int baseLikes, int baseDislikes, User u) {
        Map<Integer, Integer> v = votesOf(kind, id);
        int likes = baseLikes, dislikes = baseDislikes;
        for (int x : v.values()) { if (x > 0) likes++; else if (x < 0) dislikes++; }
        JsonObject o = new JsonObject();
        o.addProperty("my", u == null ? 0 : v.getOrDefault(u.id, 0));
        o.addProperty("likes", likes);
        o.addProperty("dislikes", dislikes);
        return o;
    }

    /** Opening a title (type 1) or person (type 2) puts it on top of the user's history. */
    void visit(User u, int type, int id) {
        u.hist.removeIf(h -> h[0] == type && h[1] == id);
        u.hist.add(0, new long[]{type, id, now()});
        if (u.hist.size() > 100) u.hist.remove(100);
    }

    // ---- look-ups: by slug, or by id when the key is a number; unknown gives 404 ----

    static int num(String key) {
        try { return Integer.parseInt(key); } catch (NumberFormatException e) { return -1; }
    }

    Title title(String key) {
        for (Title t : s.titles) if (t.slug.equals(key) || t.id == num(key)) return t;
        throw new ApiServer.Fail(404, "no such title: " + key);
    }

    Title title(int id) { return title(String.valueOf(id)); }

    Title titleOrNull(int id) {
        for (Title t : s.titles) if (t.id == id) return t;
        return null;
    }

    Person person(String key) {
        for (Person p : s.persons) if (p.slug.equals(key) || p.id == num(key)) return p;
        throw new ApiServer.Fail(404, "no such person: " + key);
    }

    Person personOrNull(int id) {
        for (Person p : s.persons) if (p.id == id) return p;
        return null;
    }

    User user(int id) {
        for (User u : s.users) if (u.id == id) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : s.users) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Post post(String key) {
        for (Post p : s.posts) if (p.slug.equals(key) || p.id == num(key)) return p;
        throw new ApiServer.Fail(404, "no such post: " + key);
    }

    Lst list(String key, User viewer) {
        for (Lst l : s.lists) if ((l.slug.equals(key) || l.id == num(key)) && visible(l, viewer)) return l;
        throw new ApiServer.Fail(404, "no such list: " + key);
    }

    boolean visible(Lst l, User viewer) {
        return l.privacy != 0 || (viewer != null && viewer.id == l.user);
    }

    Thread thread(String key) {
        for (Thread t : s.threads) if (t.slug.equals(key) || t.id == num(key)) return t;
        throw new ApiServer.Fail(404, "no such thread: " + key);
    }

    Comment comment(int id) {
        for (Comment c : s.comments) if (c.id == id) return c;
        throw new ApiServer.Fail(404, "no such comment: " + id);
    }

    Review review(int id) {
        for (Review r : s.reviews) if (r.id == id) return r;
        throw new ApiServer.Fail(404, "no such review: " + id);
    }

    // ---- small JSON pieces shared by the handlers ----

    /** Author: {id, name, avatar}. */
    JsonObject author(int userId) {
        User u = user(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("name", u == null ? "" : u.name);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        return o;
    }

    /** A list of IdentifiedTitle {id (as text), title} for the given ids of a named table. */
    static JsonArray named(List<Named> table, List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) {
            for (Named n : table) {
                if (n.id == id) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(n.id));
                    o.addProperty("title", n.title);
                    a.add(o);
                }
            }
        }
        return a;
    }

    /** Lower-case ASCII words joined by '-', after the id: "12-my-list" (just "12" when nothing is left). */
    static String slug(int id, String text) {
        String w = text == null ? "" : text.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
        return w.isEmpty() ? String.valueOf(id) : id + "-" + w;
    }

    static int nextId(List<?> rows) {
        int max = 0;
        for (Object o : rows) {
            try { max = Math.max(max, o.getClass().getDeclaredField("id").getInt(o)); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
        return max + 1;
    }
}
