/*
 * Stand-in for the app's server (https://api.foodapp.example/, every endpoint of
 * in.dorrovel.helper.API) and for Cloudinary's image upload and delivery, for runs on this machine.
 * Not part of the app. JDK HttpServer and Gson on 127.0.0.1; state is seeded from seed.json beside
 * this class and kept in memory. Replies are shaped as the app's model classes read them.
 *
 * Alone:   java -cp GSON_JAR:CLASSES foodapp.server.FoodAppServer [PORT]   (prints its URL)
 * In tests: FoodAppServer s = FoodAppServer.start(0); System.setProperty("dorrovel.server", s.url()); ... s.stop();
 */
package foodapp.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FoodAppServer {

    /** Page sizes: lists, favourites, comments and reviews take 5; a gallery page holds 10. */
    static final int PAGE = 5, GALLERY_PAGE = 10;
    static final Gson GSON = new Gson();

    // ---- seed records (field names as in seed.json) ----
    static class User { String _id, email, password, handle, provider, name, phoneNumber, profilePic, token, socialId, socialToken; boolean isVerified; }
    static class Tag { String _id, name; }
    static class Filter { String _id, name; List<String> tagList = new ArrayList<>(); }
    static class Author { String _id, name, handle, profilePic; }
    static class Item { String _id; boolean isFeatured; int likes, shares; List<String> tags = new ArrayList<>(), likedBy = new ArrayList<>(); }
    static class Eatery extends Item {
        String name, address, shortAddress, city, description, smallDescription, price, heroImage, homeDeliverCost, minimumOrder;
        List<String> contactNumbers = new ArrayList<>(), featureList = new ArrayList<>(), menuImages = new ArrayList<>(), topDishes = new ArrayList<>();
        double latitude, longitude; boolean isVeg; float scoreSum; int scoreCount;
        Map<String, List<String>> timing = new LinkedHashMap<>();
    }
    static class Food extends Item {
        String name, restaurant, price, description, imageUrl; boolean isVeg; float scoreSum; int scoreCount;
        Map<String, Float> scores = new LinkedHashMap<>();
    }
    static class Story extends Item { String title, author, heroImage, content, city, createdOn; List<String> recommendations = new ArrayList<>(); }
    static class Option { String _id, type, title, imageUrl; int votes; }
    static class Poll { String _id, kind, question, optionType, dateCreated; List<Option> options = new ArrayList<>(); List<String> answeredBy = new ArrayList<>(); }
    /** A story comment, or a review of an eatery when review is true. */
    static class Note { String _id, on, user, text, date; boolean review; float score; int up, down; List<String> upBy = new ArrayList<>(), downBy = new ArrayList<>(); }
    static class Photo { String _id, restaurant, user, url, credits, caption, date; }
    static class Seed {
        List<User> users; List<Tag> tags; List<Filter> filters; List<Author> authors; List<Eatery> restaurants;
        List<Food> topFoods; List<Story> stories; List<Poll> polls; List<Note> comments; List<Photo> gallery;
    }

    /** An error answered as the app's ErrorResponse: {"message": ...}. */
    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final Seed db;
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int seq;

    private FoodAppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = FoodAppServer.class.getResourceAsStream("seed.json")) {
            db = GSON.fromJson(new String(readAll(in), StandardCharsets.UTF_8).replace("{server}", url), Seed.class);
        }
        for (User u : db.users) if (u.token != null) tokens.put(u.token, u);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "foodapp-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server with fresh seed data on the given port, or on a free one when port is 0. */
    public static FoodAppServer start(int port) throws IOException { return new FoodAppServer(port); }

    /** The base URL, e.g. http://127.0.0.1:PORT (no trailing slash): the value for dorrovel.server. */
    public String url() { return url; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        FoodAppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) { r = route(ex, body); }
        } catch (Fail f) {
            r = json(f.status, map("message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, map("message", "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod(), raw = ex.getRequestURI().getRawPath();
        List<String> p = segments(raw);
        if (method.equals("GET") && isImage(p)) return image(raw);
        if (method.equals("POST") && p.size() == 4 && p.get(0).equals("v1_1") && p.get(2).equals("image") && p.get(3).equals("upload"))
            return upload(ex.getRequestHeaders().getFirst("Content-Type"), body, p.get(1));
        if (p.isEmpty()) throw new Fail(404, "Not found");
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> f = ct.startsWith("application/x-www-form-urlencoded") ? form(body) : new HashMap<String, String>();
        String key = method + " " + p.get(0) + "/" + (p.size() > 1 ? p.get(1) : "");
        switch (key) {
            case "POST api/login": return login(f);
            case "POST api/googleLogin": return socialLogin("google", f.get("id_token"));
            case "POST api/facebookLogin": return socialLogin("facebook", f.get("access_token"));
            case "POST createUser/registration": return register(f);
            case "POST api/forgotPassword": return forgotPassword(f);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User me = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer\\s+", ""));
        if (me == null) throw new Fail(401, "Your session has ended, please log in again");
        switch (key) {
            case "GET api/profile": return ok(map("user", profile(me), "photos", userPhotos(me)));
            case "PUT api/profile": return updateProfile(me, f);
            case "GET api/isHandleAvailable": return handleCheck(me, arg(p, 2));
            case "POST api/gallery": return postPhoto(me, f);
            case "GET api/gallery": return ok(map("data", page(photosOf(eatery(arg(p, 2)), null), num(arg(p, 3)), GALLERY_PAGE, this::gallery)));
            case "GET api/reviewRestaurant": return ok(map("reviews", page(notes(eatery(arg(p, 2))._id, true), num(arg(p, 3)), PAGE, n -> note(n))));
            case "POST api/reviewRestaurant": return postNote(me, eatery(f.get("restaurantId"))._id, f.get("reviewText"), f, true);
            case "GET api/commentStory": {
                List<Note> all = notes(story(arg(p, 2))._id, false);
                return ok(map("count", all.size(), "data", page(all, num(arg(p, 3)), PAGE, n -> note(n))));
            }
            case "POST api/commentStory": return postNote(me, story(f.get("storyId"))._id, f.get("commentText"), f, false);
            case "POST api/upvoteComment": return vote(me, f.get("commentId"), true);
            case "POST api/downvoteComment": return vote(me, f.get("commentId"), false);
            case "POST api/userTopFood": return list(me, "topFoods", "TopFoods", db.topFoods, body);
            case "POST api/userStoryList": return list(me, "stories", "Stories", db.stories, body);
            case "POST api/userRestaurants": return list(me, "restaurants", "Restaurants", db.restaurants, body);
            case "GET api/userRestaurant": return singleEatery(me, eatery(arg(p, 2)));
            case "GET api/userStory": return singleStory(me, story(arg(p, 2)));
            case "POST api/likeStory": return like(me, story(f.get("storyId")), true);
            case "POST api/unlikeStory": return like(me, story(f.get("storyId")), false);
            case "POST api/liketopFood": return like(me, food(f.get("topFoodId")), true);
            case "POST api/unliketopFood": return like(me, food(f.get("topFoodId")), false);
            case "POST api/likeRestaurants": return like(me, eatery(f.get("restaurantId")), true);
            case "POST api/unlikeRestaurants": return like(me, eatery(f.get("restaurantId")), false);
            case "GET api/storyLikes": return ok(map("data", page(likedBy(me, db.stories), num(arg(p, 2)), PAGE, s -> story(s, me))));
            case "GET api/restaurantLikes": return ok(map("data", page(likedBy(me, db.restaurants), num(arg(p, 2)), PAGE, e -> eatery(e, me, 1))));
            case "GET api/topFoodLikes": return ok(map("data", page(likedBy(me, db.topFoods), num(arg(p, 2)), PAGE, t -> food(t, me))));
            case "GET api/search": return search(p.size() > 2 ? p.get(2) : "");
            case "POST api/answer": return answer(me, f.get("pollId"), f.get("optionId"));
            case "POST api/dorrovelScoreTopFood": return rateFood(me, food(f.get("topFoodId")), f.get("dorrovelScore"));
        }
        throw new Fail(404, "Not found");
    }

    // ---- accounts ----

    private Reply login(Map<String, String> f) {
        User u = userBy(f.get("email"));
        if (u == null || u.password == null) throw new Fail(401, "No account is registered with this email");
        if (!u.password.equals(f.get("password"))) throw new Fail(401, "Incorrect password");
        return ok(map("status", "success", "access_token", issue(u), "handle", orEmpty(u.handle), "isVerified", u.isVerified));
    }

    /** Google and Facebook sign-in: the token must be the one a seeded user of that provider holds. */
    private Reply socialLogin(String provider, String token) {
        for (User u : db.users)
            if (provider.equals(u.provider) && u.socialToken != null && u.socialToken.equals(token))
                return ok(map("handle", orEmpty(u.handle), "provider", provider, "role", 1, "_id", u._id, "__v", 0,
                        "access_token", issue(u), provider, block(u, true)));
        throw new Fail(401, "Sign-in with " + provider + " failed");
    }

    private Reply register(Map<String, String> f) {
        String email = orEmpty(f.get("email")).trim(), password = orEmpty(f.get("password"));
        if (email.isEmpty() || password.isEmpty()) throw new Fail(400, "Email and password are required");
        if (userBy(email) != null) throw new Fail(400, "This email is already registered");
        User u = new User();
        u._id = "u" + next(); u.email = email; u.password = password; u.provider = "local";
        u.handle = ""; u.name = ""; u.phoneNumber = ""; u.profilePic = "";
        db.users.add(u);
        return ok(map("message", "Registered", "access_token", issue(u)));
    }

    private Reply forgotPassword(Map<String, String> f) {
        String email = orEmpty(f.get("email")).trim();
        if (userBy(email) == null) throw new Fail(404, "No account is registered with this email");
        return ok(map("message", "A link to reset your password has been sent to " + email));
    }

    private Reply updateProfile(User me, Map<String, String> f) {
        String handle = f.get("handle");
        if (handle != null && handleTaken(me, handle)) throw new Fail(400, "Handle " + handle + " is already taken");
        if (handle != null) me.handle = handle;
        if (f.get("name") != null) me.name = f.get("name");
        if (f.get("phoneNumber") != null) me.phoneNumber = f.get("phoneNumber");
        if (!orEmpty(f.get("profilePic")).isEmpty()) me.profilePic = f.get("profilePic");
        return ok(map("message", "Profile updated", "user", profile(me)));
    }

    private Reply handleCheck(User me, String handle) {
        boolean taken = handleTaken(me, handle);
        return ok(map("isAvailable", !taken, "message", taken ? "is already taken" : "is available"));
    }

    private boolean handleTaken(User me, String handle) {
        for (User u : db.users) if (u != me && !orEmpty(u.handle).isEmpty() && u.handle.equalsIgnoreCase(handle)) return true;
        return false;
    }

    private String issue(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    private User userBy(String email) {
        for (User u : db.users) if (u.email != null && u.email.equalsIgnoreCase(orEmpty(email).trim())) return u;
        return null;
    }

    // ---- lists, single items, search ----

    /** Tag-filtered, paged list: each posted group (tagList's lists, then globalTags) must share a tag with the item. */
    private <T extends Item> Reply list(User me, String kind, String name, List<T> items, byte[] body) {
        JsonObject b = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        List<List<String>> groups = new ArrayList<>();
        if (b.has("tagList") && b.get("tagList").isJsonArray())
            for (JsonElement g : b.getAsJsonArray("tagList")) groups.add(tagIds(g));
        if (b.has("globalTags") && b.get("globalTags").isJsonArray()) groups.add(tagIds(b.get("globalTags")));
        List<T> hits = new ArrayList<>();
        for (T item : items) {
            boolean all = true;
            for (List<String> g : groups) if (!g.isEmpty() && Collections.disjoint(g, item.tags)) all = false;
            if (all) hits.add(item);
        }
        int page = b.has("page") && !b.get("page").isJsonNull() ? b.get("page").getAsInt() : 1;
        Map<String, Object> data = map(name, page(hits, page, PAGE, it -> itemJson(it, me)), "Filters", filters());
        if (page <= 1)
            for (Poll poll : db.polls) if (poll.kind.equals(kind) && !poll.answeredBy.contains(me._id)) { data.put("Poll", poll(poll)); break; }
        return ok(map("data", data));
    }

    private Map<String, Object> itemJson(Item it, User me) {
        return it instanceof Eatery ? eatery((Eatery) it, me, 0) : it instanceof Food ? food((Food) it, me) : story((Story) it, me);
    }

    /** Accepts tag ids or tag names. */
    private List<String> tagIds(JsonElement group) {
        List<String> ids = new ArrayList<>();
        if (group.isJsonArray())
            for (JsonElement e : group.getAsJsonArray())
                for (Tag t : db.tags) if (t._id.equals(e.getAsString()) || t.name.equalsIgnoreCase(e.getAsString())) ids.add(t._id);
        return ids;
    }

    private Reply singleEatery(User me, Eatery e) {
        List<Object> foods = new ArrayList<>(), similar = new ArrayList<>();
        for (Food t : db.topFoods) if (t.restaurant.equals(e._id)) foods.add(food(t, me));
        for (Eatery o : db.restaurants)
            if (o != e && !Collections.disjoint(o.tags, e.tags) && similar.size() < 5) similar.add(eatery(o, me, 2));
        return ok(map("data", map("Restaurant", eatery(e, me, 0), "TopFoods", foods, "similarRestaurants", similar)));
    }

    private Reply singleStory(User me, Story s) {
        List<Object> foods = new ArrayList<>(), same = new ArrayList<>(), similar = new ArrayList<>();
        for (String id : s.recommendations) foods.add(food(food(id), me));
        for (Story o : db.stories) {
            if (o == s) continue;
            if (o.author.equals(s.author)) same.add(story(o, me));
            else if (!Collections.disjoint(o.tags, s.tags)) similar.add(story(o, me));
        }
        return ok(map("data", map("Story", story(s, me), "recommendations", foods, "sameAuthor", same, "similarStories", similar)));
    }

    /** Case-insensitive: names, titles and tag names contain the query. */
    private Reply search(String query) {
        String q = query.trim().toLowerCase();
        List<Object> eateries = new ArrayList<>(), foods = new ArrayList<>(), stories = new ArrayList<>(), tags = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Eatery e : db.restaurants) if (matches(q, e.name, e)) eateries.add(map("_id", e._id, "name", e.name));
            for (Food t : db.topFoods) if (matches(q, t.name, t)) foods.add(map("_id", t._id, "name", t.name));
            for (Story s : db.stories) if (matches(q, s.title, s)) stories.add(map("_id", s._id, "title", s.title));
            for (Tag t : db.tags) if (t.name.toLowerCase().contains(q)) tags.add(map("_id", t._id, "name", t.name));
        }
        return ok(map("Restaurants", eateries, "TopFoods", foods, "Stories", stories, "Tags", tags));
    }

    private boolean matches(String q, String name, Item it) {
        if (name.toLowerCase().contains(q)) return true;
        for (String id : it.tags) if (tag(id).name.toLowerCase().contains(q)) return true;
        return false;
    }

    // ---- likes, votes, polls, ratings, posts ----

    private Reply like(User me, Item it, boolean like) {
        if (like == it.likedBy.contains(me._id)) throw new Fail(400, like ? "Already liked" : "Not liked yet");
        if (like) it.likedBy.add(me._id); else it.likedBy.remove(me._id);
        return ok(map("message", like ? "Liked" : "Unliked", "likesCount", it.likes + it.likedBy.size()));
    }

    private <T extends Item> List<T> likedBy(User me, List<T> items) {
        List<T> out = new ArrayList<>();
        for (T it : items) if (it.likedBy.contains(me._id)) out.add(it);
        return out;
    }

    /** One vote per user and comment: an upvote takes back the user's downvote and the other way round. */
    private Reply vote(User me, String id, boolean up) {
        Note n = null;
        for (Note c : db.comments) if (c._id.equals(id)) n = c;
        if (n == null) throw new Fail(404, "Comment not found");
        (up ? n.downBy : n.upBy).remove(me._id);
        if (!(up ? n.upBy : n.downBy).contains(me._id)) (up ? n.upBy : n.downBy).add(me._id);
        return ok(map("message", "Vote recorded", "doc", map("_id", n._id, "upvotes", n.up + n.upBy.size(), "downvotes", n.down + n.downBy.size(),
                "commentText", n.text, "date", n.date, "referenceType", n.review ? "Restaurant" : "Story", "referenceId", n.on,
                "postedBy", n.user, "__v", 0, "state", true)));
    }

    private Reply postNote(User me, String on, String text, Map<String, String> f, boolean review) {
        if (orEmpty(text).trim().isEmpty()) throw new Fail(400, review ? "Review can not be empty" : "Comment can not be empty");
        Note n = new Note();
        n._id = (review ? "v" : "c") + next(); n.on = on; n.user = me._id; n.text = text.trim(); n.date = now(); n.review = review;
        if (review) n.score = number(f.get("dorrovelScore"));
        db.comments.add(n);
        return ok(map("message", review ? "Review posted" : "Comment posted", "data", note(n)));
    }

    private Reply answer(User me, String pollId, String optionId) {
        for (Poll poll : db.polls) {
            if (!poll._id.equals(pollId)) continue;
            if (poll.answeredBy.contains(me._id)) throw new Fail(400, "You have already answered this poll");
            for (Option o : poll.options) {
                if (!o._id.equals(optionId)) continue;
                o.votes++;
                poll.answeredBy.add(me._id);
                return ok(map("message", "Answer recorded", "poll", poll(poll)));
            }
            throw new Fail(404, "Option not found");
        }
        throw new Fail(404, "Poll not found");
    }

    /** A user's later score replaces the earlier one; the reply carries the new average as ReviewTopFood.rating. */
    private Reply rateFood(User me, Food t, String score) {
        t.scores.put(me._id, number(score));
        return ok(map("message", "Rating recorded", "rating", rating(t)));
    }

    private Reply postPhoto(User me, Map<String, String> f) {
        Eatery e = eatery(f.get("restaurantId"));
        if (orEmpty(f.get("url")).isEmpty()) throw new Fail(400, "No photo to post");
        Photo ph = new Photo();
        ph._id = "g" + next(); ph.restaurant = e._id; ph.user = me._id; ph.url = f.get("url"); ph.caption = orEmpty(f.get("caption")); ph.date = now();
        db.gallery.add(0, ph);
        return ok(map("message", "Photo posted", "data", gallery(ph)));
    }

    // ---- JSON shapes (as the app's model classes read them) ----

    /** variant 0: Eatery; 1: FavEateryModel (imageURL as strings); 2: SimilarEateries (customTags and eateryTag as ids). */
    private Map<String, Object> eatery(Eatery e, User me, int variant) {
        List<Object> images = new ArrayList<>();
        for (Photo ph : photosOf(e, null)) images.add(variant == 1 ? ph.url : map("url", ph.url, "_id", ph._id));
        float[] score = score(e);
        Map<String, Object> j = map("_id", e._id, "name", e.name, "address", e.address, "shortAddress", e.shortAddress, "city", e.city,
                "description", e.description, "smallDescription", e.smallDescription, "state", true, "sharedCout", e.shares,
                "imageURL", images, "contactNumbers", e.contactNumbers, "customTags", variant == 2 ? e.tags : tagObjects(e.tags),
                "eateryTag", new ArrayList<>(), "featureList", e.featureList, "homeDeliverCost", e.homeDeliverCost,
                "minimumOrder", e.minimumOrder, "isFeatured", e.isFeatured, "cuisineTags", tagNames(e.tags, "Cuisine"),
                "mealTypeTags", tagNames(e.tags, "Meal"), "price", e.price, "isVeg", e.isVeg, "likesCount", e.likes + e.likedBy.size(),
                "reviewCount", notes(e._id, true).size(), "menuImages", e.menuImages, "__v", 0, "location", Arrays.asList(e.longitude, e.latitude),
                "latitude", e.latitude, "longitude", e.longitude, "topDishes", e.topDishes, "comments", new ArrayList<>(),
                "userDorrovelScore", new ArrayList<>(), "isLikedByMe", e.likedBy.contains(me._id), "heroImage", e.heroImage);
        j.put("rating", avg(score));
        j.put("dorrovelScore", avg(score));
        j.put("userDorrovelScoreHelper", map("sumOfRating", score[0], "count", score[1]));
        j.put("restaurantTiming", e.timing);
        j.put("homeDeliveryTiming", e.timing);
        return j;
    }

    /** TopFood and FavTopFoodModel; restaurantId is the Restaurant object. */
    private Map<String, Object> food(Food t, User me) {
        Eatery e = eatery(t.restaurant);
        Map<String, Object> j = map("_id", t._id, "name", t.name, "price", t.price, "description", t.description, "isVeg", t.isVeg,
                "__v", 0, "isFeatured", t.isFeatured, "state", true, "customTags", tagObjects(t.tags), "eateryTag", new ArrayList<>(),
                "mealTypeTags", tagNames(t.tags, "Meal"), "imageUrl", t.imageUrl, "reviews", new ArrayList<>(), "comments", new ArrayList<>(),
                "sharedCount", t.shares, "likesCount", t.likes + t.likedBy.size(), "isLikedByMe", t.likedBy.contains(me._id),
                "isRatedByMe", t.scores.containsKey(me._id), "myScore", t.scores.containsKey(me._id) ? t.scores.get(me._id) : 0,
                "rating", rating(t), "dorrovelScore", rating(t), "restaurantLocation", Arrays.asList(e.longitude, e.latitude));
        j.put("restaurantId", map("_id", e._id, "name", e.name, "address", e.address, "shortAddress", e.shortAddress, "city", e.city,
                "contactNumbers", e.contactNumbers, "latitude", e.latitude, "longitude", e.longitude,
                "location", Arrays.asList(e.longitude, e.latitude), "heroImage", e.heroImage));
        return j;
    }

    /** Story, and also SameAuthor and SimilarStories. */
    private Map<String, Object> story(Story s, User me) {
        Map<String, Object> j = map("_id", s._id, "title", s.title, "author", author(s.author), "heroImage", s.heroImage, "content", s.content,
                "createdOn", s.createdOn, "city", s.city, "isFeatured", s.isFeatured, "commentCount", notes(s._id, false).size(),
                "likesCount", s.likes + s.likedBy.size(), "sharedCount", s.shares, "isLikedByMe", s.likedBy.contains(me._id),
                "tags", s.tags, "customTags", tagObjects(s.tags), "comments", new ArrayList<>(), "userDorrovelScore", new ArrayList<>());
        j.put("userDorrovelScoreHelper", map("sumOfRating", 0, "count", 0));
        return j;
    }

    /** Comment, or Review (with dorrovelScore) when n.review. */
    private Map<String, Object> note(Note n) {
        Map<String, Object> j = map("_id", n._id, "date", n.date, "commentText", n.text, "referenceType", n.review ? "Restaurant" : "Story",
                "referenceId", n.on, "state", true, "upvotes", n.up + n.upBy.size(), "downvotes", n.down + n.downBy.size(),
                "postedBy", postedBy(user(n.user)), "isReview", n.review, "__v", 0);
        if (n.review) j.put("dorrovelScore", map("dorrovelScore", n.score, "postedBy", n.user, "postedOn", n.date));
        return j;
    }

    private Map<String, Object> gallery(Photo ph) {
        Map<String, Object> j = map("_id", ph._id, "referenceType", "Restaurant", "referenceId", ph.restaurant, "url", ph.url, "date", ph.date);
        if (ph.credits != null) j.put("credits", ph.credits);
        if (ph.user != null) {
            User u = user(ph.user);
            j.put("postedBy", map("_id", u._id, "name", u.name, "handle", u.handle, "profilePic", u.profilePic));
            j.put("name", u.name);
            j.put("caption", ph.caption);
        }
        return j;
    }

    private Map<String, Object> poll(Poll poll) {
        List<Object> options = new ArrayList<>();
        for (Option o : poll.options)
            options.add(map("_id", o._id, "type", o.type, "title", o.title, "imageUrl", o.imageUrl, "isSelected", false, "votes", o.votes));
        return map("_id", poll._id, "optionType", poll.optionType, "options", options, "dateCreated", poll.dateCreated,
                "question", poll.question, "state", true, "__v", 0);
    }

    private List<Object> filters() {
        List<Object> out = new ArrayList<>();
        for (Filter f : db.filters) {
            List<Object> tags = new ArrayList<>();
            for (String id : f.tagList) tags.add(map("_id", id, "name", tag(id).name, "isSelected", false));
            out.add(map("_id", f._id, "name", f.name, "tagList", tags));
        }
        return out;
    }

    /** GetProfileResponse.user: the account block is named after the provider. */
    private Map<String, Object> profile(User u) {
        return map("_id", u._id, "handle", orEmpty(u.handle), "phoneNumber", u.phoneNumber, "isVerified", u.isVerified,
                "provider", u.provider, "role", 1, u.provider, block(u, true));
    }

    private Map<String, Object> postedBy(User u) {
        return map("_id", u._id, "provider", u.provider, "handle", orEmpty(u.handle), u.provider, block(u, false));
    }

    /** The local, google or facebook block; the sign-in token only goes to the user's own profile. */
    private Map<String, Object> block(User u, boolean own) {
        if (u.provider.equals("local")) return map("name", u.name, "email", u.email, "phoneNumber", u.phoneNumber, "profilePic", u.profilePic);
        Map<String, Object> j = map("id", u.socialId, "name", u.name, "email", u.email, "profilePic", u.profilePic);
        if (own) j.put(u.provider.equals("google") ? "token" : "access_token", u.socialToken);
        return j;
    }

    private List<Object> userPhotos(User me) {
        List<Object> out = new ArrayList<>();
        for (Photo ph : photosOf(null, me))
            out.add(map("_id", ph._id, "postedBy", me._id, "url", ph.url, "state", true, "date", ph.date, "__v", 0));
        return out;
    }

    private List<Object> tagObjects(List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) out.add(map("_id", id, "name", tag(id).name, "state", true, "__v", 0));
        return out;
    }

    private List<String> tagNames(List<String> ids, String filter) {
        List<String> out = new ArrayList<>();
        for (Filter f : db.filters) if (f.name.equals(filter)) for (String id : ids) if (f.tagList.contains(id)) out.add(tag(id).name);
        return out;
    }

    private Map<String, Object> author(String id) {
        for (Author a : db.authors) if (a._id.equals(id)) return map("_id", a._id, "name", a.name, "handle", a.handle, "profilePic", a.profilePic);
        return null;
    }

    // ---- look-ups and small helpers ----

    private Eatery eatery(String id) {
        for (Eatery e : db.restaurants) if (e._id.equals(id)) return e;
        throw new Fail(404, "Eatery not found");
    }

    private Story story(String id) {
        for (Story s : db.stories) if (s._id.equals(id)) return s;
        throw new Fail(404, "Story not found");
    }

    private Food food(String id) {
        for (Food t : db.topFoods) if (t._id.equals(id)) return t;
        throw new Fail(404, "Top food not found");
    }

    private User user(String id) {
        for (User u : db.users) if (u._id.equals(id)) return u;
        throw new Fail(404, "User not found");
    }

    private Tag tag(String id) {
        for (Tag t : db.tags) if (t._id.equals(id)) return t;
        throw new Fail(404, "Tag not found");
    }

    /** Comments of a story, or reviews of an eatery, newest first. */
    private List<Note> notes(String on, boolean review) {
        List<Note> out = new ArrayList<>();
        for (Note n : db.comments) if (n.on.equals(on) && n.review == review) out.add(n);
        out.sort((a, b) -> b.date.compareTo(a.date));
        return out;
    }

    /** Photos of an eatery or by a user, newest first (the gallery list is kept in that order). */
    private List<Photo> photosOf(Eatery e, User u) {
        List<Photo> out = new ArrayList<>();
        for (Photo ph : db.gallery) if (e != null ? ph.restaurant.equals(e._id) : u._id.equals(ph.user)) out.add(ph);
        return out;
    }

    /** sum and count of an eatery's seeded scores and its reviews' scores. */
    private float[] score(Eatery e) {
        float[] s = {e.scoreSum, e.scoreCount};
        for (Note n : notes(e._id, true)) { s[0] += n.score; s[1]++; }
        return s;
    }

    private float rating(Food t) {
        float sum = t.scoreSum, count = t.scoreCount;
        for (float v : t.scores.values()) { sum += v; count++; }
        return avg(new float[]{sum, count});
    }

    private static float avg(float[] s) { return s[1] == 0 ? 0 : Math.round(s[0] / s[1] * 10) / 10f; }

    interface Shape<T> { Object json(T t); }

    /** Page numbers start at 1; a page past the end is empty. */
    private static <T> List<Object> page(List<T> all, int page, int size, Shape<T> shape) {
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(page - 1, 0) * size; i < all.size() && out.size() < size; i++) out.add(shape.json(all.get(i)));
        return out;
    }

    private static String arg(List<String> p, int i) {
        if (p.size() <= i) throw new Fail(404, "Not found");
        return p.get(i);
    }

    private static int num(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new Fail(400, "Bad page number " + s); }
    }

    private static float number(String s) {
        try { return Float.parseFloat(s); } catch (RuntimeException e) { throw new Fail(400, "Give a score"); }
    }

    /** Ids for new records ("n1", "n2", ...), apart from the seed's. */
    private String next() { return "n" + ++seq; }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static Reply ok(Object body) { return json(200, body); }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
    }

    private static List<String> segments(String rawPath) {
        List<String> p = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) p.add(decode(s));
        return p;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                f.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException e) { throw new Fail(400, "Bad form body"); }
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- images: generated placeholders and the Cloudinary stand-in ----

    private static boolean isImage(List<String> p) {
        return p.size() == 2 && p.get(0).equals("img") || p.size() > 3 && p.get(1).equals("image") && (p.get(2).equals("upload") || p.get(2).equals("fetch"));
    }

    /**
     * /img/NAME.png: a plain placeholder of one colour. /CLOUD/image/upload/[v123/]PUBLIC_ID[.ext]: an upload.
     * /CLOUD/image/fetch/TRANSFORMATIONS/URL: the image at URL when URL is on this server (transformations are ignored).
     */
    private Reply image(String raw) {
        List<String> p = segments(raw);
        if (p.get(0).equals("img")) return new Reply(200, "image/png", png(p.get(1).hashCode()));
        if (p.get(2).equals("fetch")) {
            int i = raw.indexOf("/http", raw.indexOf("/fetch/"));
            Matcher mt = Pattern.compile("^https?://([^/]+)(/.*)$").matcher(i < 0 ? "" : decode(raw.substring(i + 1)));
            if (!mt.matches() || !url.equals("http://" + mt.group(1).replace("localhost:", "127.0.0.1:")))
                throw new Fail(404, "Only images on this server are fetched");
            List<String> q = segments(mt.group(2));
            if (!isImage(q) || !q.get(0).equals("img") && q.get(2).equals("fetch")) throw new Fail(404, "Not found");
            return image(mt.group(2));
        }
        // The public id is tried from each segment after upload onward, with and without its
        // extension. For /demo/image/upload/v17/a/b.png the tries are v17/a/b.png, v17/a/b,
        // a/b.png and then a/b, so a version segment is passed over. The stored bytes are sent as
        // they are, whereas Cloudinary converts the image to the asked extension.
        for (int i = 3; i < p.size(); i++) {
            String id = String.join("/", p.subList(i, p.size()));
            for (String c : new String[]{id, id.replaceFirst("\\.[A-Za-z0-9]+$", "")})
                if (uploads.containsKey(c)) return new Reply(200, "image/" + format(uploads.get(c)).replace("jpg", "jpeg"), uploads.get(c));
        }
        throw new Fail(404, "Image not found");
    }

    /** Cloudinary's upload as cloudinary-android sends it: multipart/form-data with a file part and a public_id. */
    private Reply upload(String contentType, byte[] body, String cloud) {
        Map<String, Object> parts = new HashMap<>();
        // Only multipart bodies are read. A url-encoded body yields no parts, because the boundary
        // pattern does not match, and so it gets the 400 below, whereas Cloudinary also takes
        // upload parameters as a plain form.
        String boundary = orEmpty(contentType).replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("; name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String data = part.substring(h + 4).replaceFirst("\r\n$", "");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(n.group(1), part.substring(0, h).contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        Object file = parts.get("file");
        if (file instanceof String && ((String) file).matches("(?s)data:[^;]*;base64,.*"))
            file = Base64.getMimeDecoder().decode(((String) file).replaceFirst("(?s)^data:[^;]*;base64,", ""));
        // A remote URL, or any other string in file, ends in this 400, whereas Cloudinary
        // downloads the file from the URL.
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0)
            return json(400, map("error", map("message", "Upload a file; remote files are not fetched here")));
        byte[] bytes = (byte[]) file;
        // No api_key, signature or upload preset is checked, and any cloud name is taken, whereas
        // Cloudinary refuses unsigned uploads that lack an unsigned preset. Without a public_id
        // the id becomes upload_n1, upload_n2 and so on from the shared counter, whereas
        // Cloudinary picks a random id.
        String id = parts.get("public_id") instanceof String ? (String) parts.get("public_id") : "upload_" + next();
        // A repeated public_id replaces the earlier bytes. Uploads live only in this map, so they
        // are gone once the server stops.
        uploads.put(id, bytes);
        long version = System.currentTimeMillis() / 1000;
        String format = format(bytes), address = url + "/" + cloud + "/image/upload/v" + version + "/" + id.replace(" ", "%20") + "." + format;
        // Width and height come from a PNG header only: bytes 16 to 19 and 20 to 23 follow the
        // 8-byte signature and the IHDR chunk's length and type. Every other format reports 0 by
        // 0, whereas Cloudinary reports the image's real size.
        boolean isPng = format.equals("png") && bytes.length > 24;
        // signature and etag are both the hex of Arrays.hashCode over the bytes, not the digest
        // values Cloudinary sends.
        return ok(map("public_id", id, "version", version, "signature", Integer.toHexString(Arrays.hashCode(bytes)),
                "width", isPng ? ByteBuffer.wrap(bytes, 16, 4).getInt() : 0, "height", isPng ? ByteBuffer.wrap(bytes, 20, 4).getInt() : 0,
                "format", format, "resource_type", "image", "created_at", now(), "tags", new ArrayList<>(), "bytes", bytes.length,
                "type", "upload", "etag", Integer.toHexString(Arrays.hashCode(bytes)), "placeholder", false,
                "url", address, "secure_url", address, "original_filename", id.replaceFirst(".*/", "")));
    }

    /**
     * Only PNG and GIF are recognised, by their leading bytes. Anything else, WebP included, is
     * reported as jpg, whereas Cloudinary reports the real format.
     */
    private static String format(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') return "png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "gif";
        return "jpg";
    }

    /** A 320x200 PNG of one colour picked from seed. */
    static byte[] png(int seed) {
        int width = 320, height = 200, rgb = (seed & 0x7F7F7F) + 0x404040;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) { row[1 + x * 3] = (byte) (rgb >> 16); row[2 + x * 3] = (byte) (rgb >> 8); row[3 + x * 3] = (byte) rgb; }
                for (int y = 0; y < height; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
