// Stand-in for the catalog web API server (see ApiServer): titles, persons, episodes, history and their actions.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Collator;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

import stub.ApiServer.Fail;
import stub.ApiServer.Req;

final class Catalog {
    private final Data d;
    private final Collator collator = Collator.getInstance(new Locale("uk"));

    /** List types whose lists leave out the user's blacklisted titles unless show_blacklisted is set. */
    private static final Set<Integer> HIDES_BLACKLISTED = Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 17, 20, 21, 22, 23);

    Catalog(Data d) { this.d = d; }

    // ---- GET titles ----

    JsonElement searchTitles(Req r) {
        Data.User u = r.user;
        int lt = r.i("list_type", 0);
        LocalDate today = d.today;
        Map<Integer, Long> added = new HashMap<>();      // title id -> the "added" sort value of this list
        Map<Integer, JsonObject> extra = new HashMap<>(); // title id -> fields only this list has
        List<Data.Title> base = new ArrayList<>();
        String def = "rating";
        switch (lt) {
            case 1: // in cinemas: movies premiered in the last 60 days
                for (Data.Title t : d.s.titles) if (t.type == 1 && release(t) != null && !release(t).isAfter(today) && release(t).isAfter(today.minusDays(60))) base.add(t);
                def = "release_date";
                break;
            case 2: // coming soon
                for (Data.Title t : d.s.titles) if (t.type == 1 && release(t) != null && release(t).isAfter(today)) base.add(t);
                def = "release_date";
                break;
            case 3: case 4: // top movies / top series by the site's rating
                for (Data.Title t : d.s.titles) if (t.type == (lt == 3 ? 1 : 2) && votes(t) > 0) base.add(t);
                break;
            case 19: // top series by IMDb
                for (Data.Title t : d.s.titles) if (t.type == 2 && t.imdb_votes > 0) base.add(t);
                def = "imdb_rating";
                break;
            case 5: // movies out for home viewing
                for (Data.Title t : d.s.titles) if (t.type == 1 && d.date(t.premiere_digital) != null && !d.date(t.premiere_digital).isAfter(today)) base.add(t);
                def = "digital";
                break;
            case 6: case 7: case 8: // box office: Ukraine, US, world
                for (Data.Title t : d.s.titles) if ((lt == 6 ? t.gross_ua_usd : lt == 7 ? t.gross_us : t.gross) > 0) base.add(t);
                def = "gross";
                break;
            case 29: // series still running
                for (Data.Title t : d.s.titles) if (t.type == 2 && t.year_end == 0) base.add(t);
                def = "episode";
                break;
            case 9: case 10: case 11: case 27: case 28: { // the user's rated, favourites, watchlist, seen, blacklist
                String kind = lt == 9 ? "rated" : lt == 10 ? "favorites" : lt == 11 ? "watchlist" : lt == 27 ? "seen" : "blacklist";
                added.putAll(d.mark(r.user(), kind));
                for (int id : added.keySet()) base.add(d.title(id));
                def = "added";
                break;
            }
            case 12: { // recommended from the user's ratings: unseen titles sharing a genre with titles rated 7 or more
                Data.User me = r.user();
                List<Integer> liked = new ArrayList<>();
                for (Map.Entry<Integer, Integer> e : me.rated.entrySet()) if (e.getValue() >= 7) liked.addAll(d.title(e.getKey()).genres);
                for (Data.Title t : d.s.titles) if (!d.has(me, "seen", t.id) && !me.rated.containsKey(t.id) && !Collections.disjoint(t.genres, liked) && votes(t) > 0) base.add(t);
                break;
            }
            case 20: case 21: case 22: case 23: { // the best movies/series (site or IMDb) the user has not seen
                Data.User me = r.user();
                int type = lt == 20 || lt == 22 ? 1 : 2;
                for (Data.Title t : d.s.titles) if (t.type == type && !d.has(me, "seen", t.id) && !me.rated.containsKey(t.id) && (lt < 22 ? votes(t) : t.imdb_votes) > 0) base.add(t);
                def = lt < 22 ? "rating" : "imdb_rating";
                break;
            }
            case 13: { // a list's titles, in the list's order
                Data.Lst l = d.list(String.valueOf(r.i("list_id", 0)), u);
                if (l.type != 1) throw new Fail(400, "list " + l.id + " holds persons");
                for (int i = 0; i < l.items.size(); i++) { base.add(d.title(l.items.get(i))); added.put(l.items.get(i), (long) i); }
                def = "list";
                break;
            }
            case 16: { // a person's titles, with the person's jobs, character and episodes in each
                Data.Person p = d.person(String.valueOf(r.i("person_id", 0)));
                for (Data.Title t : d.s.titles) {
                    JsonObject credit = creditJson(t, p.id);
                    if (credit != null) { base.add(t); extra.put(t.id, credit); }
                }
                def = "year";
                break;
            }
            case 17: { // premieres of a year (and month; 0 = the whole year)
                int year = r.i("premiere_year", 0), month = r.i("premiere_month", 0);
                for (Data.Title t : d.s.titles) {
                    LocalDate rel = release(t);
                    if (rel != null && (year == 0 || rel.getYear() == year) && (month == 0 || rel.getMonthValue() == month)) base.add(t);
                }
                def = "release_date";
                break;
            }
            case 24: { // a title's recommendations
                Data.Title of = d.title(r.i("related_id", 0));
                for (int i = 0; i < of.recommendations.size(); i++) { base.add(d.title(of.recommendations.get(i))); added.put(of.recommendations.get(i), (long) i); }
                def = "list";
                break;
            }
            case 25: { // the other titles of a title's collection
                Data.Title of = d.title(r.i("related_id", 0));
                for (Data.Title t : d.s.titles) if (of.collection != null && of.collection.equals(t.collection) && t.id != of.id) base.add(t);
                def = "year_asc";
                break;
            }
            case 26: { // the titles a post is about
                Data.Post p = d.post(String.valueOf(r.i("related_id", 0)));
                for (int i = 0; i < p.titles.size(); i++) { base.add(d.title(p.titles.get(i))); added.put(p.titles.get(i), (long) i); }
                def = "list";
                break;
            }
            case 30: { // series with released episodes the user has not watched (started or followed ones)
                Data.User me = r.user();
                for (Data.Title t : d.s.titles) {
                    if (t.type != 2) continue;
                    int released = released(t).size(), watched = watched(t, me);
                    if ((watched > 0 || d.has(me, "follows", t.id)) && watched < released) {
                        base.add(t);
                        JsonObject x = new JsonObject();
                        x.addProperty("episodes", released);
                        x.addProperty("myEpisodes", watched);
                        extra.put(t.id, x);
                    }
                }
                def = "episode";
                break;
            }
            default: // 0: discover (and search, genre and keyword lists): every title
                base.addAll(d.s.titles);
        }

        List<Data.Title> hits = new ArrayList<>();
        String q = r.s("q") == null ? "" : r.s("q").trim().toLowerCase();
        int type = r.i("type", 0), country = r.i("country", 0), keyword = r.i("keyword", 0);
        List<Integer> genres = r.ints("genres[]"), excluded = r.ints("exclude_genres[]");
        boolean genresExact = r.b("genres_exact"), excludedExact = r.b("exclude_genres_exact");
        Double ys = r.num("ys"), ye = r.num("ye"), frMin = r.num("friends_rating"), frMax = r.num("friends_rating_max"),
                fvMin = r.num("friends_votes"), rMin = r.num("rating"), rMax = r.num("rating_max"), vMin = r.num("votes"),
                irMin = r.num("imdb_rating"), irMax = r.num("imdb_rating_max"), ivMin = r.num("imdb_votes"),
                mMin = r.num("metacritic_min"), mMax = r.num("metacritic_max"), tMin = r.num("tomato_min"), tMax = r.num("tomato_max"),
                aMin = r.num("age_min"), aMax = r.num("age_max");
        long personId = lt == 16 ? 0 : r.i("person_id", 0);
        boolean hideBlacklisted = HIDES_BLACKLISTED.contains(lt) && !r.b("show_blacklisted");
        for (Data.Title t : base) {
            if (!q.isEmpty() && !(low(t.name_uk).contains(q) || low(t.name_en).contains(q) || low(t.name_original).contains(q))) continue;
            if (type != 0 && t.type != type) continue;
            if (!genres.isEmpty() && (genresExact ? !t.genres.containsAll(genres) : Collections.disjoint(t.genres, genres))) continue;
            if (!excluded.isEmpty() && (excludedExact ? t.genres.containsAll(excluded) : !Collections.disjoint(t.genres, excluded))) continue;
            if (country != 0 && !t.countries.contains(country)) continue;
            if (keyword != 0 && !t.keywords.contains(keyword)) continue;
            if (!in(t.year, ys, ye)) continue;
            if (frMin != null || frMax != null || fvMin != null) {
                List<Integer> fr = friendStars(t, u);
                if (fvMin != null && fr.size() < fvMin) continue;
                if ((frMin != null || frMax != null) && (fr.isEmpty() || !in(average(fr), frMin, frMax))) continue;
            }
            if ((rMin != null || rMax != null) && (votes(t) == 0 || !in(rating(t) / 10.0, rMin, rMax))) continue;
            if (vMin != null && votes(t) < vMin) continue;
            if ((irMin != null || irMax != null) && (t.imdb_rating == 0 || !in(t.imdb_rating / 10.0, irMin, irMax))) continue;
            if (ivMin != null && t.imdb_votes < ivMin) continue;
            if ((mMin != null || mMax != null) && (t.metascore == 0 || !in(t.metascore, mMin, mMax))) continue;
            if ((tMin != null || tMax != null) && (t.tomato_meter == 0 || !in(t.tomato_meter, tMin, tMax))) continue;
            if ((aMin != null || aMax != null) && (t.rating_age == null || !in(t.rating_age, aMin, aMax))) continue;
            if (r.b("only_translated") && t.has_ukr_translation == 0) continue;
            if (personId > 0 && jobs(t, (int) personId) == null) continue;
            boolean mine = u != null && (u.rated.containsKey(t.id) || d.has(u, "seen", t.id));
            if (r.b("dont_show_my") && mine) continue;
            if (r.b("show_my") && !mine) continue;
            if (r.b("dont_show_my_watchlist") && d.has(u, "watchlist", t.id)) continue;
            if (r.b("with_my_actors") && !withFavoritePerson(t, u)) continue;
            if (hideBlacklisted && d.has(u, "blacklist", t.id)) continue;
            hits.add(t);
        }
        hits.sort(titleOrder(r.s("order_by"), def, lt, added, u));
        JsonArray data = new JsonArray();
        for (Data.Title t : page(hits, r.i("page", 1))) {
            JsonObject o = summary(t, u);
            if (extra.containsKey(t.id)) for (Map.Entry<String, JsonElement> e : extra.get(t.id).entrySet()) o.add(e.getKey(), e.getValue());
            data.add(o);
        }
        return paged(hits.size(), data);
    }

    /**
     * order_by (R.array.order_title_ids and more): popular (site and IMDb votes), rating, imdb_rating, votes,
     * imdb_votes, metacritic, tomato, year, release_date (soonest first for coming soon and premieres, else newest),
     * digital, gross (the list's market in box-office lists), gross_ua, gross_us, runtime, my_rating, friends_rating,
     * episode (latest aired), added (newest first), list (the list's own order), title / name, name_en (A to Z);
     * each in its natural direction, which an "_asc"/"_desc" suffix or a "-" prefix (descending) sets. Blank or
     * unknown keys give the list type's default.
     */
    private Comparator<Data.Title> titleOrder(String key, String def, int lt, Map<Integer, Long> added, Data.User u) {
        String[] kd = direction(key, def);
        Comparator<Data.Title> c;
        boolean naturalAsc = kd[0].equals("list") || (kd[0].equals("release_date") && (lt == 2 || lt == 17));
        switch (kd[0]) {
            case "name": case "title": c = (a, b) -> collator.compare(low(a.name_uk), low(b.name_uk)); naturalAsc = true; break;
            case "name_en": c = (a, b) -> collator.compare(low(a.name_en), low(b.name_en)); naturalAsc = true; break;
            default:
                ToDoubleFunction<Data.Title> f = titleValue(kd[0], lt, added, u);
                if (f == null) return titleOrder(def, def, lt, added, u);
                c = Comparator.comparingDouble(f);
        }
        if (!(kd[1] == null ? naturalAsc : kd[1].equals("asc"))) c = c.reversed();
        return c.thenComparingInt(t -> t.id);
    }

    private ToDoubleFunction<Data.Title> titleValue(String key, int lt, Map<Integer, Long> added, Data.User u) {
        switch (key) {
            case "popular": return t -> votes(t) + t.imdb_votes;
            case "rating": return this::rating;
            case "votes": return this::votes;
            case "imdb_rating": return t -> t.imdb_rating;
            case "imdb_votes": return t -> t.imdb_votes;
            case "metacritic": return t -> t.metascore;
            case "tomato": return t -> t.tomato_meter;
            case "year": return t -> t.year;
            case "release_date": return t -> release(t) == null ? Long.MIN_VALUE : release(t).toEpochDay();
            case "digital": return t -> d.date(t.premiere_digital) == null ? Long.MIN_VALUE : d.date(t.premiere_digital).toEpochDay();
            case "gross": return t -> lt == 6 ? t.gross_ua_usd : lt == 7 ? t.gross_us : t.gross;
            case "gross_ua": return t -> t.gross_ua_usd;
            case "gross_us": return t -> t.gross_us;
            case "runtime": return t -> t.runtime;
            case "my_rating": return t -> u == null ? 0 : u.rated.getOrDefault(t.id, 0);
            case "friends_rating": return t -> friendStars(t, u).isEmpty() ? 0 : average(friendStars(t, u));
            case "episode": return t -> released(t).isEmpty() ? Long.MIN_VALUE : d.date(released(t).get(released(t).size() - 1).release).toEpochDay();
            case "added": case "list": return t -> added.getOrDefault(t.id, 0L);
            default: return null;
        }
    }

    /** {key, "asc"|"desc"|null}: a "-" prefix or an "_asc"/"_desc" suffix sets the direction. */
    static String[] direction(String key, String def) {
        String k = key == null || key.trim().isEmpty() ? def : key.trim();
        String dir = null;
        if (k.startsWith("-")) { dir = "desc"; k = k.substring(1); }
        if (k.endsWith("_asc")) { dir = "asc"; k = k.substring(0, k.length() - 4); }
        else if (k.endsWith("_desc")) { dir = "desc"; k = k.substring(0, k.length() - 5); }
        return new String[]{k, dir};
    }

    // ---- GET titles/{slug} ----

    JsonElement title(Req r) {
        Data.Title t = d.title(r.seg[1]);
        Data.User u = r.user;
        if (u != null) d.visit(u, 1, t.id);
        JsonObject o = d.gson.toJsonTree(t).getAsJsonObject();
        for (String k : new String[]{"breakdown", "cast", "crew", "seasons", "collection"}) o.remove(k);
        int[] v = votesFor(t);
        o.addProperty("rating", rating(t));
        o.addProperty("votes", votes(t));
        JsonObject breakdown = new JsonObject();
        int popular = 0;
        for (int i = 0; i < 10; i++) {
            breakdown.addProperty(String.valueOf(i + 1), v[i]);
            if (v[i] > v[popular]) popular = i;
        }
        breakdown.addProperty("popular", votes(t) == 0 ? 0 : popular + 1);
        o.add("rating_breakdown", breakdown);
        o.add("genres", Data.named(d.s.genres, t.genres));
        o.add("countries", Data.named(d.s.countries, t.countries));
        o.add("keywords", Data.named(d.s.keywords, t.keywords));
        o.add("companies", Data.named(d.s.companies, t.companies));
        o.add("networks", Data.named(d.s.networks, t.networks));
        JsonArray actors = new JsonArray(), directors = new JsonArray(), writers = new JsonArray();
        for (Data.Cast c : t.cast) if (d.personOrNull(c.person) != null) actors.add(castMember(d.personOrNull(c.person), u, creditJson(t, c.person)));
        for (Data.Crew c : t.crew) {
            Data.Person p = d.personOrNull(c.person);
            if (p == null) continue;
            if (contains(c.jobs, 0)) directors.add(castMember(p, u, jobsOnly(c.jobs)));
            if (contains(c.jobs, 2)) writers.add(castMember(p, u, jobsOnly(c.jobs)));
        }
        o.add("actors", actors);
        o.add("directors", directors);
        o.add("writers", writers);
        JsonArray recs = new JsonArray(), collection = new JsonArray(), byDirector = new JsonArray();
        for (int id : t.recommendations) if (d.titleOrNull(id) != null) recs.add(summary(d.titleOrNull(id), u));
        List<Data.Title> sorted = new ArrayList<>(d.s.titles);
        sorted.sort(Comparator.comparingInt((Data.Title x) -> x.year).thenComparingInt(x -> x.id));
        for (Data.Title x : sorted) {
            if (x.id == t.id) continue;
            if (t.collection != null && t.collection.equals(x.collection)) collection.add(summary(x, u));
            for (Data.Crew c : t.crew) {
                if (contains(c.jobs, 0) && contains(jobs(x, c.person), 0)) { byDirector.add(summary(x, u)); break; }
            }
        }
        o.add("recommendations", recs);
        o.add("collectionMovies", collection);
        o.add("directorMovies", byDirector);
        JsonArray posts = new JsonArray();
        List<Data.Post> newest = new ArrayList<>(d.s.posts);
        newest.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        for (Data.Post p : newest) {
            if (!p.titles.contains(t.id)) continue;
            JsonObject ts = new JsonObject();
            ts.addProperty("title", p.title);
            ts.addProperty("slug", p.slug);
            posts.add(ts);
        }
        o.add("posts", posts);
        JsonArray lists = new JsonArray();
        for (Data.Lst l : d.s.lists) {
            if (l.type != 1 || !l.items.contains(t.id) || !d.visible(l, u)) continue;
            JsonObject it = new JsonObject();
            it.addProperty("id", String.valueOf(l.id));
            it.addProperty("title", l.title);
            lists.add(it);
        }
        o.add("lists", lists);
        JsonArray friends = new JsonArray();
        if (u != null) {
            for (int f : u.friends) {
                Data.User fu = d.user(f);
                if (fu == null || !fu.rated.containsKey(t.id)) continue;
                JsonObject rater = new JsonObject();
                rater.addProperty("rating", fu.rated.get(t.id));
                rater.addProperty("name", fu.name);
                rater.addProperty("avatar", fu.avatar);
                friends.add(rater);
            }
        }
        o.add("friendsRatings", friends);
        Data.Review preview = null;
        int myReview = 0;
        for (Data.Review rv : d.s.reviews) {
            if (rv.title_id != t.id) continue;
            if (u != null && rv.user == u.id) myReview = rv.id;
            if (preview == null || Social.score(d, "review", rv.id, rv.likes, rv.dislikes) > Social.score(d, "review", preview.id, preview.likes, preview.dislikes)) preview = rv;
        }
        if (preview != null) o.add("reviewPreview", Social.review(d, preview, u));
        o.addProperty("myReviewId", myReview);
        int episodes = 0;
        for (Data.Season s : t.seasons) episodes += s.episodes.size();
        o.addProperty("number_of_seasons", t.seasons.size());
        o.addProperty("number_of_episodes", episodes);
        my(o, t, u);
        o.addProperty("myFollow", d.has(u, "follows", t.id));
        int released = released(t).size();
        o.addProperty("myWatchedPercent", u == null || released == 0 ? 0 : watched(t, u) * 100 / released);
        return o;
    }

    // ---- GET titles/{title}/episodes?season ----

    JsonElement episodes(Req r) {
        Data.Title t = d.title(r.seg[1]);
        int season = r.i("season", 0);
        JsonArray data = new JsonArray();
        for (Data.Season s : t.seasons) {
            if (season != 0 && s.season != season) continue;
            for (Data.Ep e : s.episodes) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("episode", e.number);
                o.addProperty("title", e.title);
                o.addProperty("release_date", d.date(e.release).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
                o.addProperty("my_watched", d.has(r.user, "episodes", e.id));
                data.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ---- POST titles/{id}/{action}, episodes/{id}/{action}, titles/{slug}/season/{n}/{action} ----

    JsonElement titleAction(Req r) {
        Data.Title t = d.titleOrNull(r.segInt(1));
        if (t == null) throw new Fail(404, "no such title: " + r.seg[1]);
        String action = r.seg[2];
        Data.User u = r.user();
        boolean on = !action.startsWith("un");
        switch (on ? action : action.substring(2)) {
            case "favorite": d.set(u, "favorites", t.id, on); break;
            case "follow": d.set(u, "follows", t.id, on); break;
            case "watchlist": d.set(u, "watchlist", t.id, on); break;
            case "blacklist": d.set(u, "blacklist", t.id, on); break;
            case "seenlist":
                if (!on && u.rated.containsKey(t.id)) throw new Fail(400, "a rated title stays seen; unrate it first");
                d.set(u, "seen", t.id, on);
                break;
            case "rate":
                if (on) {
                    int stars = r.i("stars", 0);
                    if (stars < 1 || stars > 10) throw new Fail(400, "stars must be 1 to 10");
                    u.rated.put(t.id, stars);
                    d.mark(u, "rated").remove(t.id);
                    d.set(u, "rated", t.id, true);
                    d.set(u, "seen", t.id, true);
                    if (u.remove_watchlist_after_rate) d.set(u, "watchlist", t.id, false);
                } else {
                    u.rated.remove(t.id);
                    d.set(u, "rated", t.id, false);
                }
                break;
            default: throw new Fail(404, "no endpoint POST titles/{id}/" + action);
        }
        return ApiServer.slugRef(t.id, t.slug);
    }

    JsonElement episodeAction(Req r) {
        Data.Ep e = d.episodes.get(r.segInt(1));
        if (e == null) throw new Fail(404, "no such episode: " + r.seg[1]);
        Data.User u = r.user();
        switch (r.seg[2]) {
            case "watch": d.set(u, "episodes", e.id, true); break;
            case "unwatch": d.set(u, "episodes", e.id, false); break;
            case "latest": // this episode and every one before it
                for (Data.Season s : e.show.seasons) for (Data.Ep x : s.episodes) if (x.season < e.season || (x.season == e.season && x.number <= e.number)) d.set(u, "episodes", x.id, true);
                break;
            default: throw new Fail(404, "no endpoint POST episodes/{id}/" + r.seg[2]);
        }
        return ApiServer.slugRef(e.id, e.show.slug);
    }

    JsonElement seasonAction(Req r) {
        Data.Title t = d.title(r.seg[1]);
        if (!r.seg[2].equals("season") || !(r.seg[4].equals("watch") || r.seg[4].equals("unwatch"))) throw new Fail(404, "no such endpoint");
        Data.Season season = null;
        for (Data.Season s : t.seasons) if (s.season == r.segInt(3)) season = s;
        if (season == null) throw new Fail(404, "no season " + r.seg[3] + " in " + t.slug);
        for (Data.Ep e : season.episodes) d.set(r.user(), "episodes", e.id, r.seg[4].equals("watch"));
        return ApiServer.slugRef(t.id, t.slug);
    }

    // ---- GET persons, persons/{slug}; POST persons/{id}/favorite|unfavorite ----

    /**
     * list_type: 0 all, 1 the user's favourites, 2 a list (list_id), 3 a title's people (title_id; type 1 cast,
     * 2 crew, 0 both), 4 a post's (related_id). order_by (R.array.order_person_ids and more): cast (billing order),
     * list (the list's order), favorited (newest first), popular (most credits), name, name_en, birthday (oldest
     * first), age, height (the most first), with the direction rules of titles.
     */
    JsonElement searchPersons(Req r) {
        Data.User u = r.user;
        int lt = r.i("list_type", 0);
        Map<Integer, Long> added = new HashMap<>();
        Map<Integer, JsonObject> extra = new HashMap<>();
        List<Data.Person> base = new ArrayList<>();
        String def = "popular";
        switch (lt) {
            case 1:
                added.putAll(d.mark(r.user(), "persons"));
                for (int id : added.keySet()) base.add(d.person(String.valueOf(id)));
                def = "favorited";
                break;
            case 2: {
                Data.Lst l = d.list(String.valueOf(r.i("list_id", 0)), u);
                if (l.type != 2) throw new Fail(400, "list " + l.id + " holds titles");
                for (int i = 0; i < l.items.size(); i++) { base.add(d.person(String.valueOf(l.items.get(i)))); added.put(l.items.get(i), (long) i); }
                def = "list";
                break;
            }
            case 3: {
                Data.Title t = d.title(r.i("title_id", 0));
                int type = r.i("type", 0);
                List<Integer> ids = new ArrayList<>();
                if (type != 2) for (Data.Cast c : t.cast) ids.add(c.person);
                if (type != 1) for (Data.Crew c : t.crew) ids.add(c.person);
                for (int id : ids) {
                    Data.Person p = d.personOrNull(id);
                    if (p == null || added.containsKey(id)) continue;
                    base.add(p);
                    added.put(id, (long) added.size());
                    extra.put(id, creditJson(t, id));
                }
                def = "cast";
                break;
            }
            case 4: {
                Data.Post p = d.post(String.valueOf(r.i("related_id", 0)));
                for (int i = 0; i < p.persons.size(); i++) { base.add(d.person(String.valueOf(p.persons.get(i)))); added.put(p.persons.get(i), (long) i); }
                def = "list";
                break;
            }
            default:
                base.addAll(d.s.persons);
        }
        String q = r.s("q") == null ? "" : r.s("q").trim().toLowerCase();
        int gender = r.i("gender", 0);
        Double aMin = r.num("ageMin"), aMax = r.num("ageMax"), hMin = r.num("heightMin"), hMax = r.num("heightMax");
        List<Data.Person> hits = new ArrayList<>();
        for (Data.Person p : base) {
            if (!q.isEmpty() && !(low(p.name_uk).contains(q) || low(p.name_en).contains(q))) continue;
            if (gender != 0 && p.gender != gender) continue;
            if ((aMin != null || aMax != null) && (p.birthday == null || !in(age(p), aMin, aMax))) continue;
            if ((hMin != null || hMax != null) && (p.height == 0 || !in(p.height, hMin, hMax))) continue;
            hits.add(p);
        }
        hits.sort(personOrder(r.s("order_by"), def, added));
        JsonArray data = new JsonArray();
        for (Data.Person p : page(hits, r.i("page", 1))) data.add(castMember(p, u, extra.get(p.id)));
        return paged(hits.size(), data);
    }

    private Comparator<Data.Person> personOrder(String key, String def, Map<Integer, Long> added) {
        String[] kd = direction(key, def);
        Comparator<Data.Person> c;
        boolean naturalAsc = true;
        switch (kd[0]) {
            case "name": c = (a, b) -> collator.compare(low(a.name_uk), low(b.name_uk)); break;
            case "name_en": c = (a, b) -> collator.compare(low(a.name_en), low(b.name_en)); break;
            case "birthday": c = Comparator.comparingLong(p -> p.birthday == null ? Long.MIN_VALUE : LocalDate.parse(p.birthday).toEpochDay()); break;
            case "cast": case "list": c = Comparator.comparingLong(p -> added.getOrDefault(p.id, 0L)); break;
            case "favorited": c = Comparator.comparingLong(p -> added.getOrDefault(p.id, 0L)); naturalAsc = false; break;
            case "age": c = Comparator.comparingInt(this::age); naturalAsc = false; break;
            case "height": c = Comparator.comparingInt(p -> p.height); naturalAsc = false; break;
            case "popular": c = Comparator.comparingInt(this::creditCount); naturalAsc = false; break;
            default: return personOrder(def, def, added);
        }
        if (!(kd[1] == null ? naturalAsc : kd[1].equals("asc"))) c = c.reversed();
        return c.thenComparingInt(p -> p.id);
    }

    JsonElement person(Req r) {
        Data.Person p = d.person(r.seg[1]);
        Data.User u = r.user;
        if (u != null) d.visit(u, 2, p.id);
        JsonObject o = d.gson.toJsonTree(p).getAsJsonObject();
        o.remove("gender");
        o.addProperty("age", p.birthday == null ? 0 : age(p));
        if (p.birthday != null) o.addProperty("zodiac", zodiac(LocalDate.parse(p.birthday)));
        o.addProperty("my_favorite", d.has(u, "persons", p.id));
        // "posts": the posts about the person (title and slug, newest first), which the person page opens.
        List<Data.Post> about = new ArrayList<>();
        for (Data.Post x : d.s.posts) if (x.persons.contains(p.id)) about.add(x);
        about.sort(Comparator.comparingLong((Data.Post x) -> x.createdAt).reversed().thenComparingInt(x -> x.id));
        JsonArray posts = new JsonArray();
        for (Data.Post x : about) {
            JsonObject ts = new JsonObject();
            ts.addProperty("title", x.title);
            ts.addProperty("slug", x.slug);
            posts.add(ts);
        }
        o.add("posts", posts);
        return o;
    }

    JsonElement personAction(Req r) {
        Data.Person p = d.personOrNull(r.segInt(1));
        if (p == null) throw new Fail(404, "no such person: " + r.seg[1]);
        if (!r.seg[2].equals("favorite") && !r.seg[2].equals("unfavorite")) throw new Fail(404, "no endpoint POST persons/{id}/" + r.seg[2]);
        d.set(r.user(), "persons", p.id, r.seg[2].equals("favorite"));
        return ApiServer.slugRef(p.id, p.slug);
    }

    // ---- GET history ----

    JsonElement history(Req r) {
        Data.User u = r.user();
        JsonArray data = new JsonArray();
        for (long[] h : u.hist) {
            JsonObject o = new JsonObject();
            o.addProperty("id", h[1]);
            o.addProperty("type", h[0]);
            if (h[0] == 1) {
                Data.Title t = d.titleOrNull((int) h[1]);
                if (t == null) continue;
                o.addProperty("title", t.name_uk != null ? t.name_uk : t.name_en);
                o.addProperty("slug", t.slug);
                put(o, "poster_tmdb", t.poster_tmdb);
                put(o, "poster_valvilix", t.poster_valvilix);
            } else {
                Data.Person p = d.personOrNull((int) h[1]);
                if (p == null) continue;
                o.addProperty("title", p.name_uk != null ? p.name_uk : p.name_en);
                o.addProperty("slug", p.slug);
                put(o, "poster_tmdb", p.poster_tmdb);
                put(o, "poster_valvilix", p.poster_valvilix);
            }
            o.addProperty("time", h[2]);
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ---- shared pieces ----

    /** TitleSummary: the compact record of result lists, with the caller's own state. */
    JsonObject summary(Data.Title t, Data.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("slug", t.slug);
        put(o, "name_uk", t.name_uk);
        put(o, "name_en", t.name_en);
        o.addProperty("year", t.year);
        put(o, "poster_tmdb", t.poster_tmdb);
        put(o, "poster_valvilix", t.poster_valvilix);
        o.addProperty("imdb_rating", t.imdb_rating);
        o.addProperty("rating", rating(t));
        o.addProperty("has_ukr_translation", t.has_ukr_translation);
        o.addProperty("has_only_subtitles", t.has_only_subtitles);
        put(o, "released_en", t.released_en);
        put(o, "released_ua", t.released_ua);
        o.addProperty("gross", t.gross);
        o.addProperty("gross_ua_usd", t.gross_ua_usd);
        o.addProperty("gross_us", t.gross_us);
        my(o, t, u);
        return o;
    }

    private void my(JsonObject o, Data.Title t, Data.User u) {
        o.addProperty("myRating", u == null ? 0 : u.rated.getOrDefault(t.id, 0));
        o.addProperty("myWatchlist", d.has(u, "watchlist", t.id));
        o.addProperty("myFavorite", d.has(u, "favorites", t.id));
        o.addProperty("mySeenlist", d.has(u, "seen", t.id));
        o.addProperty("myBlacklist", d.has(u, "blacklist", t.id));
    }

    /** CastMember: a person in a result list, with the caller's favourite flag and, in a title, the credit. */
    private JsonObject castMember(Data.Person p, Data.User u, JsonObject credit) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("slug", p.slug);
        put(o, "name_en", p.name_en);
        put(o, "name_uk", p.name_uk);
        put(o, "poster_tmdb", p.poster_tmdb);
        put(o, "poster_valvilix", p.poster_valvilix);
        put(o, "birthday", p.birthday);
        o.addProperty("age", p.birthday == null ? 0 : age(p));
        o.addProperty("my_favorite", d.has(u, "persons", p.id));
        if (credit != null) for (Map.Entry<String, JsonElement> e : credit.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject jobsOnly(int[] jobs) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (int j : jobs) a.add(j);
        o.add("jobs", a);
        return o;
    }

    /** The person's jobs in the title (R.array.jobs: 0 director, 1 actor, 2 writer, 3 producer), or null when none. */
    private static int[] jobs(Data.Title t, int person) {
        List<Integer> jobs = new ArrayList<>();
        for (Data.Cast c : t.cast) if (c.person == person && !jobs.contains(1)) jobs.add(1);
        for (Data.Crew c : t.crew) if (c.person == person) for (int j : c.jobs) if (!jobs.contains(j)) jobs.add(j);
        if (jobs.isEmpty()) return null;
        int[] out = new int[jobs.size()];
        for (int i = 0; i < out.length; i++) out[i] = jobs.get(i);
        return out;
    }

    /** {jobs, character, episodes} of the person in the title (for a person's titles and a title's people). */
    private static JsonObject creditJson(Data.Title t, int person) {
        int[] jobs = jobs(t, person);
        if (jobs == null) return null;
        JsonObject o = jobsOnly(jobs);
        for (Data.Cast c : t.cast) {
            if (c.person != person) continue;
            put(o, "character", c.character);
            if (c.episodes > 0) o.addProperty("episodes", c.episodes);
        }
        return o;
    }

    private int creditCount(Data.Person p) {
        int n = 0;
        for (Data.Title t : d.s.titles) if (jobs(t, p.id) != null) n++;
        return n;
    }

    private static boolean contains(int[] a, int v) {
        if (a == null) return false;
        for (int x : a) if (x == v) return true;
        return false;
    }

    private boolean withFavoritePerson(Data.Title t, Data.User u) {
        if (u == null) return false;
        for (int p : d.mark(u, "persons").keySet()) if (jobs(t, p) != null) return true;
        return false;
    }

    /** Seed votes (1..10 buckets) plus every user's rating. */
    int[] votesFor(Data.Title t) {
        int[] v = t.breakdown.clone();
        for (Data.User u : d.s.users) if (u.rated.containsKey(t.id)) v[u.rated.get(t.id) - 1]++;
        return v;
    }

    int votes(Data.Title t) {
        int n = 0;
        for (int x : votesFor(t)) n += x;
        return n;
    }

    /** The site's rating in tenths (73 is 7.3): the mean of the votes. */
    int rating(Data.Title t) {
        int[] v = votesFor(t);
        long sum = 0, n = 0;
        for (int i = 0; i < 10; i++) { sum += (long) (i + 1) * v[i]; n += v[i]; }
        return n == 0 ? 0 : (int) Math.round(sum * 10.0 / n);
    }

    private List<Integer> friendStars(Data.Title t, Data.User u) {
        List<Integer> out = new ArrayList<>();
        if (u == null) return out;
        for (int f : u.friends) {
            Data.User fu = d.user(f);
            if (fu != null && fu.rated.containsKey(t.id)) out.add(fu.rated.get(t.id));
        }
        return out;
    }

    private LocalDate release(Data.Title t) {
        return d.date(t.released_ua != null ? t.released_ua : t.released_en);
    }

    /** Episodes aired by now, in order. */
    private List<Data.Ep> released(Data.Title t) {
        List<Data.Ep> out = new ArrayList<>();
        for (Data.Season s : t.seasons) for (Data.Ep e : s.episodes) if (!d.date(e.release).isAfter(d.today)) out.add(e);
        return out;
    }

    private int watched(Data.Title t, Data.User u) {
        int n = 0;
        for (Data.Ep e : released(t)) if (d.has(u, "episodes", e.id)) n++;
        return n;
    }

    private int age(Data.Person p) {
        if (p.birthday == null) return 0;
        LocalDate end = p.deathday != null ? LocalDate.parse(p.deathday) : d.today;
        return Period.between(LocalDate.parse(p.birthday), end).getYears();
    }

    private static String zodiac(LocalDate b) {
        int[] starts = {120, 219, 321, 420, 521, 621, 723, 823, 923, 1023, 1122, 1222};
        String[] names = {"Водолій", "Риби", "Овен", "Телець", "Близнюки", "Рак", "Лев", "Діва", "Терези", "Скорпіон", "Стрілець", "Козеріг"};
        int md = b.getMonthValue() * 100 + b.getDayOfMonth();
        String sign = "Козеріг";
        for (int i = 0; i < starts.length; i++) if (md >= starts[i]) sign = names[i];
        return sign;
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min((Math.max(page, 1) - 1) * Data.PAGE, all.size());
        return all.subList(from, Math.min(from + Data.PAGE, all.size()));
    }

    static JsonObject paged(int total, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add("data", data);
        return o;
    }

    static void put(JsonObject o, String k, String v) {
        if (v != null) o.addProperty(k, v);
    }

    private static String low(String s) { return s == null ? "" : s.toLowerCase(); }

    private static boolean in(double x, Double min, Double max) {
        return (min == null || x >= min) && (max == null || x <= max);
    }

    private static double average(List<Integer> xs) {
        double s = 0;
        for (int x : xs) s += x;
        return s / xs.size();
    }
}
