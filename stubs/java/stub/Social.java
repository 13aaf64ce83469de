// Stand-in for the catalog web API server (see ApiServer): posts, user lists, the forum, comments, reviews and votes.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.ApiServer.Fail;
import stub.ApiServer.Req;

final class Social {
    private final Data d;
    private final Collator collator = Collator.getInstance(new Locale("uk"));

    Social(Data d) { this.d = d; }

    // ---- posts ----

    /** GET posts: q (title or text), category (0 all), order_by 0 newest, 1 oldest, 2 best voted, 3 most commented. */
    JsonElement posts(Req r) {
        String q = r.s("q") == null ? "" : r.s("q").trim().toLowerCase();
        int category = r.i("category", 0);
        List<Data.Post> hits = new ArrayList<>();
        for (Data.Post p : d.s.posts) {
            if (category != 0 && p.category != category) continue;
            if (!q.isEmpty() && !p.title.toLowerCase().contains(q) && !p.body.replaceAll("<[^>]*>", "").toLowerCase().contains(q)) continue;
            hits.add(p);
        }
        Comparator<Data.Post> c;
        switch (r.i("order_by", 0)) {
            case 1: c = Comparator.comparingLong(p -> p.createdAt); break;
            case 2: c = Comparator.comparingInt((Data.Post p) -> score(d, "post", p.id, p.likes, p.dislikes)).reversed(); break;
            case 3: c = Comparator.comparingInt((Data.Post p) -> commentsOn("posts", p.id)).reversed(); break;
            default: c = Comparator.comparingLong((Data.Post p) -> p.createdAt).reversed();
        }
        hits.sort(c.thenComparing(Comparator.comparingInt((Data.Post p) -> p.id).reversed()));
        JsonArray data = new JsonArray();
        for (Data.Post p : Catalog.page(hits, r.i("page", 1))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("title", p.title);
            o.addProperty("slug", p.slug);
            Catalog.put(o, "image", p.image);
            Catalog.put(o, "source", p.source);
            o.addProperty("created_at", p.createdAt);
            o.addProperty("comments_count", commentsOn("posts", p.id));
            o.addProperty("type", p.type);
            merge(o, d.voteCounts("post", p.id, p.likes, p.dislikes, r.user));
            data.add(o);
        }
        return Catalog.paged(hits.size(), data);
    }

    /** GET posts/{slug}?style: the article, its HTML body as a page styled for the app's night mode (2 = night). */
    JsonElement post(Req r) {
        Data.Post p = d.post(r.seg[1]);
        boolean night = r.i("style", 0) == 2;
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("slug", p.slug);
        o.addProperty("body", "<html><head><meta charset=\"utf-8\"><style>body{color:" + (night ? "#e0e0e0;background:#121212" : "#212121;background:#ffffff")
                + "}a{color:" + (night ? "#90caf9" : "#1565c0") + "}</style></head><body>" + p.body + "</body></html>");
        o.add("user", d.author(p.user));
        o.addProperty("created_at", p.createdAt);
        Catalog.put(o, "source", p.source);
        o.addProperty("type", p.type);
        return o;
    }

    // ---- user lists ----

    /**
     * GET lists: type 0 all, 1 title lists, 2 person lists; by + by_type: 1 the lists of user "by", 2 the lists
     * holding title "by", 3 the lists holding person "by". order_by (R.array.list_order_ids): created_at (newest
     * first, the default), likes, comments_count, items_count, title (A to Z), with the "_asc"/"_desc" rule of
     * titles. Private lists show to their owner only.
     */
    JsonElement lists(Req r) {
        int type = r.i("type", 0), by = r.i("by", 0), byType = r.i("by_type", 0);
        List<Data.Lst> hits = new ArrayList<>();
        for (Data.Lst l : d.s.lists) {
            if (!d.visible(l, r.user) || (type != 0 && l.type != type)) continue;
            if (by != 0) {
                if (byType == 2 ? l.type != 1 || !l.items.contains(by) : byType == 3 ? l.type != 2 || !l.items.contains(by) : l.user != by) continue;
            }
            hits.add(l);
        }
        String[] kd = Catalog.direction(r.s("order_by"), "created_at");
        Comparator<Data.Lst> c;
        boolean naturalAsc = false;
        switch (kd[0]) {
            case "likes": c = Comparator.comparingInt(l -> score(d, "list", l.id, l.likes, l.dislikes)); break;
            case "comments_count": c = Comparator.comparingInt(l -> commentsOn("lists", l.id)); break;
            case "items_count": c = Comparator.comparingInt(l -> l.items.size()); break;
            case "title": c = (a, b) -> collator.compare(a.title.toLowerCase(), b.title.toLowerCase()); naturalAsc = true; break;
            default: c = Comparator.comparingLong(l -> l.createdAt);
        }
        if (!(kd[1] == null ? naturalAsc : kd[1].equals("asc"))) c = c.reversed();
        hits.sort(c.thenComparingInt(l -> l.id));
        JsonArray data = new JsonArray();
        for (Data.Lst l : Catalog.page(hits, r.i("page", 1))) data.add(listJson(l, r.user));
        return Catalog.paged(hits.size(), data);
    }

    JsonElement list(Req r) {
        return listJson(d.list(r.seg[1], r.user), r.user);
    }

    private JsonObject listJson(Data.Lst l, Data.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("slug", l.slug);
        o.addProperty("title", l.title);
        o.addProperty("body", l.body == null ? "" : l.body);
        o.addProperty("type", l.type);
        if (!l.items.isEmpty()) {
            int first = l.items.get(0);
            String poster = l.type == 1 ? (d.titleOrNull(first) == null ? null : d.titleOrNull(first).poster_tmdb)
                    : (d.personOrNull(first) == null ? null : d.personOrNull(first).poster_tmdb);
            Catalog.put(o, "poster_tmdb", poster);
        }
        o.addProperty("privacy", l.privacy);
        o.addProperty("created_at", l.createdAt);
        o.add("user", d.author(l.user));
        o.addProperty("comments_count", commentsOn("lists", l.id));
        o.addProperty("items_count", l.items.size());
        merge(o, d.voteCounts("list", l.id, l.likes, l.dislikes, u));
        return o;
    }

    /** GET lists/{type}/{id}: the caller's lists of that kind ("title" or "person"), each with whether it holds the item. */
    JsonElement listsForItem(Req r) {
        Data.User u = r.user();
        int type = kind(r.seg[1]);
        int item = r.segInt(2);
        exists(type, item);
        List<Data.Lst> mine = new ArrayList<>();
        for (Data.Lst l : d.s.lists) if (l.user == u.id && l.type == type) mine.add(l);
        mine.sort(Comparator.comparingLong((Data.Lst l) -> l.createdAt).reversed());
        JsonArray a = new JsonArray();
        for (Data.Lst l : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("privacy", l.privacy);
            o.addProperty("in_list", l.items.contains(item));
            o.addProperty("title", l.title);
            a.add(o);
        }
        return a;
    }

    /** POST lists: title, privacy, and either type "title"/"person" with id (an item to put in it) or type 1/2 with body. */
    JsonElement createList(Req r) {
        Data.User u = r.user();
        String title = required(r, "title");
        String t = r.s("type");
        int type = t == null ? 1 : "title".equals(t) || "1".equals(t) ? 1 : "person".equals(t) || "2".equals(t) ? 2 : -1;
        if (type < 0) throw new Fail(400, "type must be title or person (1 or 2)");
        Data.Lst l = new Data.Lst();
        l.id = Data.nextId(d.s.lists);
        l.slug = Data.slug(l.id, title);
        l.title = title;
        l.body = r.s("body") == null ? "" : r.s("body");
        l.type = type;
        l.privacy = privacy(r, 1);
        l.user = u.id;
        l.createdAt = d.now();
        l.created = d.today.toString();
        int item = r.i("id", 0);
        if (item > 0) {
            exists(type, item);
            l.items.add(item);
        }
        d.s.lists.add(l);
        return ApiServer.slugRef(l.id, l.slug);
    }

    /** POST lists/{id}/update: title, privacy, body (each only when sent). */
    JsonElement updateList(Req r) {
        Data.Lst l = own(r);
        if (r.s("title") != null) l.title = required(r, "title");
        if (r.s("privacy") != null) l.privacy = privacy(r, l.privacy);
        if (r.s("body") != null) l.body = r.s("body");
        return ApiServer.slugRef(l.id, l.slug);
    }

    JsonElement deleteList(Req r) {
        Data.Lst l = own(r);
        d.s.lists.remove(l);
        d.s.comments.removeIf(c -> c.object.equals("lists") && c.object_id == l.id);
        d.votes.remove("list:" + l.id);
        return ApiServer.slugRef(l.id, l.slug);
    }

    /** POST lists/{list}/{type}/{id}: puts a title or person in the caller's list (of that kind). */
    JsonElement addToList(Req r) {
        Data.Lst l = own(r);
        int type = kind(r.seg[2]);
        int item = r.segInt(3);
        if (type != l.type) throw new Fail(400, "list " + l.id + " holds " + (l.type == 1 ? "titles" : "persons"));
        exists(type, item);
        if (!l.items.contains(item)) l.items.add(item);
        return ApiServer.slugRef(l.id, l.slug);
    }

    JsonElement removeFromList(Req r) {
        Data.Lst l = own(r);
        int item = r.segInt(3);
        if (!l.items.remove(Integer.valueOf(item))) throw new Fail(404, "list " + l.id + " does not hold " + item);
        return ApiServer.slugRef(l.id, l.slug);
    }

    private Data.Lst own(Req r) {
        Data.User u = r.user();
        Data.Lst l = d.list(r.seg[1], u);
        if (l.user != u.id) throw new Fail(403, "not your list");
        return l;
    }

    private static int kind(String type) {
        if (type.equals("title")) return 1;
        if (type.equals("person")) return 2;
        throw new Fail(404, "unknown item type: " + type);
    }

    private void exists(int type, int item) {
        if (type == 1 ? d.titleOrNull(item) == null : d.personOrNull(item) == null) throw new Fail(404, "no such " + (type == 1 ? "title" : "person") + ": " + item);
    }

    private static int privacy(Req r, int def) {
        int p = r.i("privacy", def);
        if (p != 0 && p != 1) throw new Fail(400, "privacy must be 0 (private) or 1 (public)");
        return p;
    }

    // ---- forum ----

    /** GET threads: type 0 all or a category, by + by_type (any nonzero: the threads of user "by"); order_by
     *  (R.array.thread_order_ids) latest (last activity, the default), created_at, comments_count, title. */
    JsonElement threads(Req r) {
        int type = r.i("type", 0), by = r.i("by", 0);
        List<Data.Thread> hits = new ArrayList<>();
        for (Data.Thread t : d.s.threads) if ((type == 0 || t.type == type) && (by == 0 || t.user == by)) hits.add(t);
        String[] kd = Catalog.direction(r.s("order_by"), "latest");
        Comparator<Data.Thread> c;
        boolean naturalAsc = false;
        switch (kd[0]) {
            case "created_at": c = Comparator.comparingLong(t -> t.createdAt); break;
            case "comments_count": c = Comparator.comparingInt(t -> commentsOn("threads", t.id)); break;
            case "title": c = (a, b) -> collator.compare(a.title.toLowerCase(), b.title.toLowerCase()); naturalAsc = true; break;
            default: c = Comparator.comparingLong(this::latest);
        }
        if (!(kd[1] == null ? naturalAsc : kd[1].equals("asc"))) c = c.reversed();
        hits.sort(c.thenComparingInt(t -> t.id));
        JsonArray data = new JsonArray();
        for (Data.Thread t : Catalog.page(hits, r.i("page", 1))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("slug", t.slug);
            o.addProperty("title", t.title);
            o.addProperty("type", t.type);
            o.addProperty("created_at", t.createdAt);
            o.addProperty("latest_comment_time", latest(t));
            o.add("user", d.author(t.user));
            o.addProperty("comments_count", commentsOn("threads", t.id));
            o.addProperty("closed", t.closed);
            o.addProperty("pinned", t.pinned);
            boolean subscribed = r.user != null && t.user == r.user.id;
            for (Data.Comment cm : d.s.comments) if (r.user != null && cm.object.equals("threads") && cm.object_id == t.id && cm.user == r.user.id) subscribed = true;
            o.addProperty("mySubscribed", subscribed);
            data.add(o);
        }
        return Catalog.paged(hits.size(), data);
    }

    private long latest(Data.Thread t) {
        long last = t.createdAt;
        for (Data.Comment c : d.s.comments) if (c.object.equals("threads") && c.object_id == t.id) last = Math.max(last, c.createdAt);
        return last;
    }

    /** POST threads: title, body (its first comment), type (category, default 1). */
    JsonElement createThread(Req r) {
        Data.User u = r.user();
        Data.Thread t = new Data.Thread();
        t.title = required(r, "title");
        String body = required(r, "body");
        t.id = Data.nextId(d.s.threads);
        t.slug = Data.slug(t.id, t.title);
        t.type = r.i("type", 1);
        t.user = u.id;
        t.createdAt = d.now();
        t.created = d.today.toString();
        d.s.threads.add(t);
        newComment(u, "threads", t.id, 0, body);
        return ApiServer.slugRef(t.id, t.slug);
    }

    JsonElement deleteThread(Req r) {
        Data.User u = r.user();
        Data.Thread t = d.thread(r.seg[1]);
        if (t.user != u.id) throw new Fail(403, "not your thread");
        removeThread(t);
        return ApiServer.slugRef(t.id, t.slug);
    }

    private void removeThread(Data.Thread t) {
        d.s.threads.remove(t);
        d.s.comments.removeIf(c -> c.object.equals("threads") && c.object_id == t.id);
    }

    // ---- comments ----

    /** GET comments: by a user ("by", newest first), or on an object: type 3 list, 4 post, 5 thread, by id or slug
     *  (in thread order: each comment followed by its replies). */
    JsonElement comments(Req r) {
        List<Data.Comment> out = new ArrayList<>();
        int by = r.i("by", 0);
        if (by != 0) {
            for (Data.Comment c : d.s.comments) {
                if (c.user == by && (!c.object.equals("lists") || d.s.lists.stream().anyMatch(l -> l.id == c.object_id && d.visible(l, r.user)))) out.add(c);
            }
            out.sort(Comparator.comparingLong((Data.Comment c) -> c.createdAt).reversed());
        } else {
            int type = r.i("type", 0), id = r.i("id", 0);
            String key = id > 0 ? String.valueOf(id) : r.s("slug");
            if (key == null) throw new Fail(400, "id or slug is required");
            String object;
            int objectId;
            switch (type) {
                case 3: object = "lists"; objectId = d.list(key, r.user).id; break;
                case 4: object = "posts"; objectId = d.post(key).id; break;
                case 5: object = "threads"; objectId = d.thread(key).id; break;
                default: throw new Fail(404, "no comments for type " + type);
            }
            List<Data.Comment> on = new ArrayList<>();
            for (Data.Comment c : d.s.comments) if (c.object.equals(object) && c.object_id == objectId) on.add(c);
            on.sort(Comparator.comparingLong((Data.Comment c) -> c.createdAt).thenComparingInt(c -> c.id));
            for (Data.Comment c : on) if (parent(c) == null) addTree(c, on, out);
        }
        JsonArray data = new JsonArray();
        for (Data.Comment c : out) data.add(commentJson(c, r.user));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private void addTree(Data.Comment c, List<Data.Comment> on, List<Data.Comment> out) {
        out.add(c);
        for (Data.Comment x : on) if (x.parent == c.id) addTree(x, on, out);
    }

    private Data.Comment parent(Data.Comment c) {
        for (Data.Comment x : d.s.comments) if (c.parent != 0 && x.id == c.parent) return x;
        return null;
    }

    private JsonObject commentJson(Data.Comment c, Data.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("body", c.body);
        merge(o, d.voteCounts("comment", c.id, c.likes, c.dislikes, u));
        o.addProperty("created_at", c.createdAt);
        o.add("user", d.author(c.user));
        o.addProperty("link", link(c));
        int level = 1;
        for (Data.Comment p = parent(c); p != null; p = parent(p)) level++;
        o.addProperty("level", level);
        return o;
    }

    /** The site path of the page that holds the comment: "/posts/post-3" (the app adds the comment's anchor). */
    private String link(Data.Comment c) {
        String slug;
        switch (c.object) {
            case "posts": slug = d.post(String.valueOf(c.object_id)).slug; break;
            case "lists": slug = d.s.lists.stream().filter(l -> l.id == c.object_id).map(l -> l.slug).findFirst().orElse(String.valueOf(c.object_id)); break;
            default: slug = d.thread(String.valueOf(c.object_id)).slug;
        }
        return "/" + c.object + "/" + slug;
    }

    /** POST {posts|lists|threads}/{id}/comments: body, parent_id (0, or a comment on the same object to reply to). */
    JsonElement addComment(Req r) {
        Data.User u = r.user();
        String object = r.seg[0];
        int id = r.segInt(1);
        switch (object) {
            case "posts": d.post(String.valueOf(id)); break;
            case "lists": d.list(String.valueOf(id), u); break;
            case "threads": if (d.thread(String.valueOf(id)).closed != 0) throw new Fail(403, "the thread is closed"); break;
            default: throw new Fail(404, "no comments on " + object);
        }
        String body = required(r, "body");
        int parent = r.i("parent_id", 0);
        if (parent != 0) {
            Data.Comment p = d.comment(parent);
            if (!p.object.equals(object) || p.object_id != id) throw new Fail(400, "comment " + parent + " is not on " + object + "/" + id);
        }
        Data.Comment c = newComment(u, object, id, parent, body);
        return ApiServer.slugRef(c.id, link(c));
    }

    private Data.Comment newComment(Data.User u, String object, int id, int parent, String body) {
        Data.Comment c = new Data.Comment();
        c.id = Data.nextId(d.s.comments);
        c.object = object;
        c.object_id = id;
        c.parent = parent;
        c.user = u.id;
        c.body = body;
        c.createdAt = d.now();
        c.created = d.today.toString();
        d.s.comments.add(c);
        return c;
    }

    JsonElement updateComment(Req r) {
        Data.Comment c = ownComment(r);
        c.body = required(r, "body");
        return ApiServer.slugRef(c.id, link(c));
    }

    /** Deleting a comment lifts its replies one level; deleting the opening comment of a thread deletes the thread. */
    JsonElement deleteComment(Req r) {
        Data.Comment c = ownComment(r);
        JsonObject ref = ApiServer.slugRef(c.id, link(c));
        if (c.object.equals("threads")) {
            Data.Comment first = null;
            for (Data.Comment x : d.s.comments) if (x.object.equals("threads") && x.object_id == c.object_id && (first == null || x.createdAt < first.createdAt)) first = x;
            if (first == c) {
                removeThread(d.thread(String.valueOf(c.object_id)));
                return ref;
            }
        }
        for (Data.Comment x : d.s.comments) if (x.parent == c.id) x.parent = c.parent;
        d.s.comments.remove(c);
        d.votes.remove("comment:" + c.id);
        return ref;
    }

    private Data.Comment ownComment(Req r) {
        Data.User u = r.user();
        Data.Comment c = d.comment(r.segInt(1));
        if (c.user != u.id) throw new Fail(403, "not your comment");
        return c;
    }

    private int commentsOn(String object, int id) {
        int n = 0;
        for (Data.Comment c : d.s.comments) if (c.object.equals(object) && c.object_id == id) n++;
        return n;
    }

    // ---- reviews ----

    /** GET reviews: of a user ("by") and/or of a title (title_id), newest first. */
    JsonElement reviews(Req r) {
        int by = r.i("by", 0), titleId = r.i("title_id", 0);
        if (titleId != 0) d.title(titleId);
        List<Data.Review> hits = new ArrayList<>();
        for (Data.Review rv : d.s.reviews) if ((by == 0 || rv.user == by) && (titleId == 0 || rv.title_id == titleId)) hits.add(rv);
        hits.sort(Comparator.comparingLong((Data.Review rv) -> rv.createdAt).reversed());
        JsonArray data = new JsonArray();
        for (Data.Review rv : hits) data.add(review(d, rv, r.user));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Review JSON; its rating is the author's own rating of the title (0 when unrated). */
    static JsonObject review(Data d, Data.Review rv, Data.User u) {
        JsonObject o = d.voteCounts("review", rv.id, rv.likes, rv.dislikes, u);
        o.addProperty("id", rv.id);
        o.addProperty("slug", d.title(rv.title_id).slug);
        o.addProperty("title", rv.title);
        o.addProperty("body", rv.body);
        o.addProperty("spoilers", rv.spoilers);
        o.addProperty("created_at", rv.createdAt);
        o.add("user", d.author(rv.user));
        Data.User author = d.user(rv.user);
        o.addProperty("rating", author == null ? 0 : author.rated.getOrDefault(rv.title_id, 0));
        return o;
    }

    /** POST titles/{id}/reviews: title, spoilers (0/1), body; one review per user and title. */
    JsonElement addReview(Req r) {
        Data.User u = r.user();
        Data.Title t = d.titleOrNull(r.segInt(1));
        if (t == null) throw new Fail(404, "no such title: " + r.seg[1]);
        for (Data.Review rv : d.s.reviews) if (rv.user == u.id && rv.title_id == t.id) throw new Fail(400, "you have reviewed this title already (review " + rv.id + ")");
        Data.Review rv = new Data.Review();
        rv.title = required(r, "title");
        rv.body = required(r, "body");
        rv.spoilers = r.i("spoilers", 0) != 0;
        rv.id = Data.nextId(d.s.reviews);
        rv.title_id = t.id;
        rv.user = u.id;
        rv.createdAt = d.now();
        rv.created = d.today.toString();
        d.s.reviews.add(rv);
        return ApiServer.slugRef(rv.id, t.slug);
    }

    JsonElement updateReview(Req r) {
        Data.Review rv = ownReview(r);
        if (r.s("title") != null) rv.title = required(r, "title");
        if (r.s("body") != null) rv.body = required(r, "body");
        if (r.s("spoilers") != null) rv.spoilers = r.i("spoilers", 0) != 0;
        return ApiServer.slugRef(rv.id, d.title(rv.title_id).slug);
    }

    JsonElement deleteReview(Req r) {
        Data.Review rv = ownReview(r);
        d.s.reviews.remove(rv);
        d.votes.remove("review:" + rv.id);
        return ApiServer.slugRef(rv.id, d.title(rv.title_id).slug);
    }

    private Data.Review ownReview(Req r) {
        Data.User u = r.user();
        Data.Review rv = d.review(r.segInt(1));
        if (rv.user != u.id) throw new Fail(403, "not your review");
        return rv;
    }

    // ---- votes ----

    /** POST {posts|lists|comments|reviews}/{id}/vote?vote=1|-1 sets the caller's vote; .../unvote?vote=v takes back a
     *  vote v (a different or no vote stays). Answers VoteCounts {my, likes, dislikes}. */
    JsonElement vote(Req r) {
        Data.User u = r.user();
        int id = r.segInt(1), base[];
        String kind;
        switch (r.seg[0]) {
            case "posts": { Data.Post p = d.post(String.valueOf(id)); kind = "post"; base = new int[]{p.likes, p.dislikes}; break; }
            case "lists": { Data.Lst l = d.list(String.valueOf(id), u); kind = "list"; base = new int[]{l.likes, l.dislikes}; break; }
            case "comments": { Data.Comment c = d.comment(id); kind = "comment"; base = new int[]{c.likes, c.dislikes}; break; }
            case "reviews": { Data.Review rv = d.review(id); kind = "review"; base = new int[]{rv.likes, rv.dislikes}; break; }
            default: throw new Fail(404, "no votes on " + r.seg[0]);
        }
        int vote = r.i("vote", 0);
        if (vote != 1 && vote != -1) throw new Fail(400, "vote must be 1 or -1");
        Map<Integer, Integer> votes = d.votesOf(kind, id);
        if (r.seg[2].equals("vote")) votes.put(u.id, vote);
        else if (votes.getOrDefault(u.id, 0) == vote) votes.remove(u.id);
        return d.voteCounts(kind, id, base[0], base[1], u);
    }

    static int score(Data d, String kind, int id, int likes, int dislikes) {
        JsonObject c = d.voteCounts(kind, id, likes, dislikes, null);
        return c.get("likes").getAsInt() - c.get("dislikes").getAsInt();
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    private static String required(Req r, String k) {
        String v = r.s(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, k + " is required");
        return v.trim();
    }
}
