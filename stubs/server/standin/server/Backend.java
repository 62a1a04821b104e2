// Stand-in for the app's backend: the /online_mp3_app/api/v1/<endpoint> answers, computed from data.json and what was recorded.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The app's endpoints, in the JSON shapes its tasks parse (root key ONLINE_MP3_APP, "success"/"msg" strings).
 */
final class Backend {

    private static final String ROOT = "ONLINE_MP3_APP";

    private final StandInServer server;
    private final JSONObject data;
    private final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> ratings = new LinkedHashMap<>();
    private int counter;
    private int lastUserId;

    Backend(StandInServer server) {
        this.server = server;
        this.data = server.seed();
    }

    JSONObject answer(String endpoint, StandInServer.Request r) throws Exception {
        String key = settings().getString("sign_key");
        if (!signed(key, r.field("salt"), r.field("sign"))) {
            return fail("-1", "Unauthorized access");
        }
        String uid = r.field("user_id");
        JSONObject user = userById(uid);
        switch (endpoint) {
            case "signup": return signup(r);
            case "login": return login(r);
            case "social_login": return socialLogin(r);
            case "forgot_password": return forgotPassword(r);
            case "app_details": return appDetails();
            case "home": return home(r, uid);
            case "home_collections": return collection(r, uid);
            case "home_slider_songs": return songs(r, uid, byIds(data.getJSONArray("songs"), item(data.getJSONArray("slider"), r.field("slider_id")), "songs"));
            case "artists": return list(r, named(data.getJSONArray("artists"), s -> true), this::artist);
            case "album": return list(r, named(data.getJSONArray("albums"), s -> true), this::album);
            case "category": return list(r, named(data.getJSONArray("categories"), s -> true), this::category);
            case "playlist": return list(r, named(data.getJSONArray("playlists"), s -> true), this::playlist);
            case "search": return search(r, uid);
            case "search_single": return searchSingle(r, uid);
            case "latest_songs": return songs(r, uid, reversed(songs()));
            case "trending_songs": return songs(r, uid, trending());
            case "home_recently_songs": return songs(r, uid, idList(r.field("songs_ids")));
            case "song_details": return songs(r, uid, idList(r.field("song_id")));
            case "song_by_album": return songs(r, uid, filter(songs(), s -> s.optString("album").equals(r.field("album_id"))));
            case "song_by_artists": return songs(r, uid, filter(songs(), s -> has(s.getJSONArray("artists"), r.field("artist_id"))));
            case "song_by_category": return songs(r, uid, filter(songs(), s -> s.optString("category").equals(r.field("category_id"))));
            case "song_by_playlist": return songs(r, uid, byIds(data.getJSONArray("songs"), item(data.getJSONArray("playlists"), r.field("playlist_id")), "songs"));
            case "song_view": return count(r, "views", "view");
            case "song_download": return count(r, "downloads", "download");
            case "subscription_plan": return plans();
            case "payment_settings": return gateways();
            // These only copy the look of a Stripe id, client secret and ephemeral key: nothing is
            // created at Stripe, so the Stripe SDK cannot confirm a payment with them.
            case "stripe_token_get": return token(new JSONObject().put("id", "pi_" + next())
                    .put("stripe_payment_token", "pi_" + counter + "_secret_" + Integer.toHexString(r.field("amount").hashCode() ^ counter))
                    .put("ephemeralKey", "ek_test_" + counter).put("customer", "cus_" + counter));
            // No order is created at Razorpay; the id comes from the local counter.
            case "razorpay_order_id_get": return token(new JSONObject().put("order_id", "order_" + next()));
            // This token is not issued by Braintree, so the Braintree SDK cannot start a payment
            // with it.
            case "get_braintree_token": return token(new JSONObject().put("client_token", "bt_client_token_" + next()));
            case "get_payu_hash": return token(new JSONObject().put("payu_hash", sha512(r.field("hashdata") + settings().getString("payu_salt"))));
            case "braintree_checkout": return checkout(r);
            case "user_favourite_songs":
            case "song_favourite":
            case "song_rate":
            case "user_reports":
            case "user_suggestions":
            case "profile":
            case "profile_update":
            case "account_delete":
            case "user_active_device_list":
            case "logout_user_remotely":
            case "user_device_limit_reached":
            case "check_user_plan":
            case "transaction_add":
            case "transaction_list":
                return user == null ? invalidUser(endpoint) : forUser(endpoint, r, user);
            default:
                return fail("0", "Unknown endpoint " + endpoint);
        }
    }

    /** Endpoints that need a known user_id. */
    private JSONObject forUser(String endpoint, StandInServer.Request r, JSONObject user) throws Exception {
        String uid = user.getString("user_id");
        switch (endpoint) {
            case "user_favourite_songs": return songs(r, uid, idList(String.join(",", favourites(uid))));
            case "song_favourite": {
                String songId = r.field("post_id");
                if (song(songId) == null) return status("0", "Song not found");
                Set<String> set = favourites(uid);
                boolean added = set.add(songId);
                if (!added) set.remove(songId);
                server.record("favourite", new JSONObject().put("user_id", uid).put("post_id", songId).put("favourite", added));
                return wrap(new JSONArray().put(new JSONObject().put("success", "1")
                        .put("msg", added ? "Added to favourite" : "Removed from favourite").put("favourite", added)));
            }
            case "song_rate": {
                String songId = r.field("post_id");
                int rate = (int) Math.round(Double.parseDouble(r.field("rate").isEmpty() ? "0" : r.field("rate")));
                if (song(songId) == null) return status("0", "Song not found");
                ratings.computeIfAbsent(songId, k -> new LinkedHashMap<>()).put(uid, rate);
                server.record("rating", new JSONObject().put("user_id", uid).put("post_id", songId).put("rate", rate));
                return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Thanks for your rating")
                        .put("total_rate", totalRate(songId)).put("user_rate", String.valueOf(rate))));
            }
            case "user_reports":
                server.record("report", new JSONObject().put("user_id", uid).put("post_id", r.field("post_id")).put("message", r.field("message")));
                return status("1", "Report sent, thank you");
            case "user_suggestions":
                server.record("suggestion", new JSONObject().put("user_id", uid).put("title", r.field("title"))
                        .put("message", r.field("message")).put("image", r.fileNames.getOrDefault("image", "")));
                return status("1", "Thank you for your suggestion");
            case "profile":
                return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Profile")
                        .put("user_id", uid).put("name", user.getString("name")).put("email", user.getString("email"))
                        .put("phone", user.optString("phone")).put("user_image", server.imageUrl("user", uid))));
            case "profile_update": return profileUpdate(r, user);
            case "account_delete":
                users().remove(userIndex(uid));
                favourites.remove(uid);
                return status("1", "Account deleted");
            case "user_active_device_list": {
                JSONArray list = new JSONArray();
                JSONArray sessions = user.getJSONArray("sessions");
                for (int i = 0; i < sessions.length(); i++) {
                    list.put(new JSONObject(sessions.getJSONObject(i).toString()).put("user_id", uid));
                }
                return wrap(list);
            }
            case "logout_user_remotely": {
                JSONArray sessions = user.getJSONArray("sessions");
                for (int i = sessions.length() - 1; i >= 0; i--) {
                    if (sessions.getJSONObject(i).getString("user_session_name").equals(r.field("user_session_name"))) sessions.remove(i);
                }
                // success tells whether the device limit is still reached: "false" lets the app go on
                return new JSONObject().put("success", String.valueOf(limitReached(user))).put("msg", "Logged out");
            }
            case "user_device_limit_reached":
                return limitReached(user) ? status("1", "Device limit reached") : status("0", "");
            case "check_user_plan": {
                JSONObject active = activeTransaction(uid);
                if (active == null) return new JSONObject().put("success", "0").put("msg", "No active plan").put(ROOT, new JSONArray());
                JSONObject plan = new JSONObject(plan(active.getString("plan_id")).toString());
                plan.remove("plan_days");
                return new JSONObject().put("success", "1").put(ROOT, plan.put("expired_on", active.getString("expired_on")));
            }
            case "transaction_add": return transactionAdd(r, uid);
            case "transaction_list": {
                JSONArray list = new JSONArray();
                for (JSONObject t : server.recorded("transaction")) {
                    if (t.getString("user_id").equals(uid)) {
                        list.put(new JSONObject().put("plan_name", t.getString("plan_name")).put("payment_id", t.getString("payment_id"))
                                .put("gateway", t.getString("payment_gateway")).put("payment_amount", t.getString("payment_amount"))
                                .put("currency_code", t.getString("currency_code")).put("date", t.getString("date")));
                    }
                }
                return new JSONObject().put("success", "1").put(ROOT, list);
            }
            default:
                return fail("0", "Unknown endpoint " + endpoint);
        }
    }

    // ---- account ----

    private JSONObject signup(StandInServer.Request r) throws Exception {
        String email = r.field("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status("0", "Invalid email format");
        if (userByEmail(email) != null) return status("0", "Email address already used");
        JSONObject user = newUser(r.field("name"), email, r.field("password"), r.field("phone"), "Normal");
        server.record("signup", new JSONObject().put("user_id", user.getString("user_id")).put("email", email));
        return status("1", "Registered successfully");
    }

    private JSONObject login(StandInServer.Request r) throws Exception {
        JSONObject user = userByEmail(r.field("email").trim());
        if (user == null) return status("0", "Email not found");
        if (!user.optString("password").equals(r.field("password")) || r.field("password").isEmpty()) return status("0", "Invalid password");
        return loggedIn(user, r, "Login successfully");
    }

    private JSONObject socialLogin(StandInServer.Request r) throws Exception {
        String email = r.field("email").trim();
        if (email.isEmpty()) return status("0", "Invalid email format");
        JSONObject user = userByEmail(email);
        if (user == null) user = newUser(r.field("name"), email, "", "", r.field("login_type"));
        user.put("social_id", r.field("social_id"));
        return loggedIn(user, r, "Login successfully");
    }

    /** A new session for this device; the reply carries the user and whether the device limit is now passed. */
    private JSONObject loggedIn(JSONObject user, StandInServer.Request r, String msg) throws Exception {
        String uid = user.getString("user_id");
        String session = "sess-" + uid + "-" + next();
        user.getJSONArray("sessions").put(new JSONObject().put("user_session_name", session)
                .put("device_name", (r.field("brand") + " " + r.field("model")).trim())
                .put("user_device_date_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
        return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", msg)
                .put("user_id", uid).put("name", user.getString("name")).put("email", user.getString("email"))
                .put("phone", user.optString("phone")).put("user_image", server.imageUrl("user", uid))
                .put("user_session_name", session).put("device_limit_reached", limitReached(user))));
    }

    private JSONObject forgotPassword(StandInServer.Request r) throws Exception {
        boolean known = userByEmail(r.field("email").trim()) != null;
        server.record("forgot_password", new JSONObject().put("email", r.field("email")).put("known", known));
        return known ? status("1", "Password reset mail sent") : status("0", "Email not found");
    }

    private JSONObject profileUpdate(StandInServer.Request r, JSONObject user) throws Exception {
        String uid = user.getString("user_id");
        String email = r.field("email").trim();
        JSONObject other = userByEmail(email);
        if (other != null && !other.getString("user_id").equals(uid)) {
            return wrap(new JSONArray().put(new JSONObject().put("success", "0").put("msg", "Email address already used").put("user_image", "")));
        }
        if (!r.field("name").isEmpty()) user.put("name", r.field("name"));
        if (!email.isEmpty()) user.put("email", email);
        if (!r.field("password").isEmpty()) user.put("password", r.field("password"));
        user.put("phone", r.field("phone"));
        if (r.files.containsKey("user_image")) user.put("image_bytes", r.files.get("user_image").length);
        return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Profile updated")
                .put("user_image", server.imageUrl("user", uid))));
    }

    private JSONObject newUser(String name, String email, String password, String phone, String type) throws Exception {
        // ids only grow, so a deleted account's id never comes back
        for (int i = 0; i < users().length(); i++) lastUserId = Math.max(lastUserId, Integer.parseInt(users().getJSONObject(i).getString("user_id")));
        JSONObject user = new JSONObject().put("user_id", String.valueOf(++lastUserId)).put("name", name).put("email", email)
                .put("password", password).put("phone", phone).put("login_type", type).put("sessions", new JSONArray());
        users().put(user);
        return user;
    }

    /** Sessions beyond the allowed count: the active plan's device limit, else the settings' device_limit. */
    private boolean limitReached(JSONObject user) throws Exception {
        JSONObject active = activeTransaction(user.getString("user_id"));
        int limit = active != null ? plan(active.getString("plan_id")).getInt("plan_device_limit") : settings().getInt("device_limit");
        return user.getJSONArray("sessions").length() > limit;
    }

    // ---- payments ----

    private JSONObject checkout(StandInServer.Request r) throws Exception {
        String nonce = r.field("payment_nonce");
        // Any non-empty nonce counts as paid: unlike a Braintree sale, nothing is charged and the
        // id comes from the local counter.
        if (nonce.isEmpty()) return status("0", "Payment failed: no payment method");
        String paymentId = "PAYID-" + next();
        server.record("checkout", new JSONObject().put("payment_nonce", nonce).put("payment_amount", r.field("payment_amount")).put("payment_id", paymentId));
        return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Payment successful").put("paypal_payment_id", paymentId)));
    }

    /** Records a paid plan; only this makes a subscriber (check_user_plan). */
    private JSONObject transactionAdd(StandInServer.Request r, String uid) throws Exception {
        JSONObject plan = plan(r.field("plan_id"));
        if (plan == null || r.field("payment_id").isEmpty()) {
            return wrap(new JSONArray().put(new JSONObject().put("success", "0").put("msg", "Transaction not added").put("expired_on", "")));
        }
        String expiredOn = LocalDate.now().plusDays(plan.getInt("plan_days")).toString();
        server.record("transaction", new JSONObject().put("user_id", uid).put("plan_id", plan.getString("plan_id"))
                .put("plan_name", plan.getString("plan_name")).put("payment_id", r.field("payment_id"))
                .put("payment_gateway", r.field("payment_gateway")).put("payment_amount", plan.getString("plan_price"))
                .put("currency_code", plan.getString("currency_code")).put("date", LocalDate.now().toString()).put("expired_on", expiredOn));
        return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Transaction added").put("expired_on", expiredOn)));
    }

    private JSONObject activeTransaction(String uid) throws Exception {
        JSONObject found = null;
        for (JSONObject t : server.recorded("transaction")) {
            if (t.getString("user_id").equals(uid) && !LocalDate.parse(t.getString("expired_on")).isBefore(LocalDate.now())) found = t;
        }
        return found;
    }

    private JSONObject plans() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray plans = data.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = new JSONObject(plans.getJSONObject(i).toString());
            plan.remove("plan_days");
            list.put(plan);
        }
        return new JSONObject().put("success", "1").put(ROOT, list);
    }

    private JSONObject gateways() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray gateways = data.getJSONArray("gateways");
        for (int i = 0; i < gateways.length(); i++) {
            JSONObject g = new JSONObject(gateways.getJSONObject(i).toString());
            list.put(g.put("gateway_logo", server.imageUrl("gateway", g.getString("gateway_id"))));
        }
        return wrap(list);
    }

    private JSONObject token(JSONObject fields) throws Exception {
        return wrap(new JSONArray().put(new JSONObject(fields.toString()).put("success", "1").put("msg", "Token created")));
    }

    // ---- app settings and home ----

    private JSONObject appDetails() throws Exception {
        JSONObject details = new JSONObject(settings().toString());
        for (String hidden : new String[]{"page_size", "device_limit", "sign_key", "payu_salt"}) details.remove(hidden);
        details.put("app_logo", server.imageUrl("app", "logo"));
        details.put("ads_list", new JSONArray().put(data.getJSONObject("ads")));
        details.put("page_list", data.getJSONArray("pages"));
        return wrap(new JSONArray().put(details));
    }

    private JSONObject home(StandInServer.Request r, String uid) throws Exception {
        JSONObject home = new JSONObject();
        JSONArray slider = new JSONArray();
        JSONArray sliders = data.getJSONArray("slider");
        for (int i = 0; i < sliders.length(); i++) {
            JSONObject s = sliders.getJSONObject(i);
            slider.put(new JSONObject().put("slider_id", s.getString("id")).put("slider_title", s.getString("title"))
                    .put("slider_info", s.getString("info")).put("slider_image", server.imageUrl("slider", s.getString("id"))));
        }
        home.put("slider", slider);
        home.put("recently_songs", songArray(idList(r.field("songs_ids")), uid));
        home.put("trending_songs", songArray(trending().subList(0, Math.min(pageSize(), trending().size())), uid));
        JSONArray sections = new JSONArray();
        JSONArray seeded = data.getJSONArray("home_sections");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject s = seeded.getJSONObject(i);
            String type = s.getString("type");
            JSONArray content = new JSONArray();
            for (JSONObject item : sectionItems(s)) {
                String id = item.getString("id");
                if (type.equals("song")) {
                    content.put(songJson(item, uid));
                    continue;
                }
                JSONObject post = new JSONObject().put("post_id", id).put("post_title", item.getString("name"))
                        .put("post_image", server.imageUrl(type, id));
                if (type.equals("album") || type.equals("playlist")) post.put("total_songs", totalSongs(type, item));
                content.put(post);
            }
            sections.put(new JSONObject().put("home_id", s.getString("id")).put("home_title", s.getString("title"))
                    .put("home_type", type).put("home_content", content));
        }
        home.put("home_sections", sections);
        return new JSONObject().put(ROOT, home);
    }

    /** The items of one home section, in the list shape of its kind. */
    private JSONObject collection(StandInServer.Request r, String uid) throws Exception {
        JSONObject section = item(data.getJSONArray("home_sections"), r.field("id"));
        if (section == null) return wrap(new JSONArray());
        List<JSONObject> items = sectionItems(section);
        switch (section.getString("type")) {
            case "song": return songs(r, uid, items);
            case "artist": return list(r, items, this::artist);
            case "album": return list(r, items, this::album);
            case "category": return list(r, items, this::category);
            default: return list(r, items, this::playlist);
        }
    }

    private List<JSONObject> sectionItems(JSONObject section) throws Exception {
        String type = section.getString("type");
        JSONArray all = data.getJSONArray(type.equals("song") ? "songs" : type.equals("category") ? "categories" : type + "s");
        return byIds(all, section, "items");
    }

    // ---- search ----

    private JSONObject search(StandInServer.Request r, String uid) throws Exception {
        String text = searchText(r);
        int size = pageSize();
        JSONObject found = new JSONObject()
                .put("songs_list", songArray(head(matchingSongs(text), size), uid))
                .put("artist_list", array(head(named(data.getJSONArray("artists"), n -> matches(n, text)), size), this::artist))
                .put("album_list", array(head(named(data.getJSONArray("albums"), n -> matches(n, text)), size), this::album))
                .put("category_list", array(head(named(data.getJSONArray("categories"), n -> matches(n, text)), size), this::category))
                .put("playlist_list", array(head(named(data.getJSONArray("playlists"), n -> matches(n, text)), size), this::playlist));
        // a list with no match is left out of the answer
        JSONArray lists = found.names();
        for (int i = 0; i < lists.length(); i++) {
            if (found.getJSONArray(lists.getString(i)).length() == 0) found.remove(lists.getString(i));
        }
        return new JSONObject().put(ROOT, found);
    }

    private JSONObject searchSingle(StandInServer.Request r, String uid) throws Exception {
        String text = searchText(r);
        switch (r.field("search_type")) {
            case "songs":
            case "song": return songs(r, uid, matchingSongs(text));
            case "artist": return list(r, named(data.getJSONArray("artists"), n -> matches(n, text)), this::artist);
            case "album": return list(r, named(data.getJSONArray("albums"), n -> matches(n, text)), this::album);
            case "category": return list(r, named(data.getJSONArray("categories"), n -> matches(n, text)), this::category);
            case "playlist": return list(r, named(data.getJSONArray("playlists"), n -> matches(n, text)), this::playlist);
            default: return wrap(new JSONArray());
        }
    }

    private static String searchText(StandInServer.Request r) throws Exception {
        return URLDecoder.decode(r.field("search_text"), "UTF-8").trim().toLowerCase();
    }

    private static boolean matches(String name, String text) {
        return !text.isEmpty() && name.toLowerCase().contains(text);
    }

    /** Songs whose title or one of whose artists matches. */
    private List<JSONObject> matchingSongs(String text) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject s : songs()) {
            boolean hit = matches(s.getString("title"), text);
            JSONArray artists = s.getJSONArray("artists");
            for (int i = 0; i < artists.length() && !hit; i++) hit = matches(item(data.getJSONArray("artists"), artists.getString(i)).getString("name"), text);
            if (hit) found.add(s);
        }
        return found;
    }

    // ---- items in the shapes the tasks read ----

    interface Shape {
        JSONObject of(JSONObject item) throws Exception;
    }

    private JSONObject artist(JSONObject a) throws Exception {
        return new JSONObject().put("artist_id", a.getString("id")).put("artist_name", a.getString("name"))
                .put("artist_image", server.imageUrl("artist", a.getString("id")));
    }

    private JSONObject album(JSONObject a) throws Exception {
        return new JSONObject().put("album_id", a.getString("id")).put("album_name", a.getString("name"))
                .put("album_image", server.imageUrl("album", a.getString("id"))).put("total_songs", totalSongs("album", a));
    }

    private JSONObject category(JSONObject c) throws Exception {
        return new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name"))
                .put("category_image", server.imageUrl("category", c.getString("id")));
    }

    private JSONObject playlist(JSONObject p) throws Exception {
        return new JSONObject().put("playlist_id", p.getString("id")).put("playlist_name", p.getString("name"))
                .put("playlist_image", server.imageUrl("playlist", p.getString("id"))).put("total_songs", totalSongs("playlist", p));
    }

    private JSONObject songJson(JSONObject s, String uid) throws Exception {
        String id = s.getString("id");
        JSONArray artists = new JSONArray();
        JSONArray ids = s.getJSONArray("artists");
        for (int i = 0; i < ids.length(); i++) {
            artists.put(new JSONObject().put("artist_id", ids.getString(i))
                    .put("artist_name", item(data.getJSONArray("artists"), ids.getString(i)).getString("name")));
        }
        JSONObject album = item(data.getJSONArray("albums"), s.optString("album"));
        return new JSONObject().put("song_id", id).put("song_title", s.getString("title")).put("song_url", server.songUrl(id))
                .put("song_info", album == null ? "" : "From the album " + album.getString("name"))
                .put("song_lyrics", s.optString("lyrics")).put("song_image", server.imageUrl("song", id))
                .put("total_rate", totalRate(id)).put("views", String.valueOf(s.getInt("views")))
                .put("downloads", String.valueOf(s.getInt("downloads"))).put("favourite", favourites(uid).contains(id))
                .put("artist_list", artists);
    }

    private String totalSongs(String type, JSONObject item) throws Exception {
        if (type.equals("playlist")) return String.valueOf(item.getJSONArray("songs").length());
        return String.valueOf(filter(songs(), s -> s.optString("album").equals(item.getString("id"))).size());
    }

    private String totalRate(String songId) {
        Map<String, Integer> rates = ratings.get(songId);
        if (rates == null || rates.isEmpty()) return "0";
        return String.valueOf(Math.round(rates.values().stream().mapToInt(Integer::intValue).average().orElse(0)));
    }

    private JSONObject count(StandInServer.Request r, String key, String kind) throws Exception {
        JSONObject song = song(r.field("post_id"));
        if (song == null) return status("0", "Song not found");
        song.put(key, song.getInt(key) + 1);
        server.record(kind, new JSONObject().put("post_id", r.field("post_id")));
        return wrap(new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Updated").put(key, String.valueOf(song.getInt(key)))));
    }

    // ---- lists and paging ----

    private JSONObject songs(StandInServer.Request r, String uid, List<JSONObject> songs) throws Exception {
        return wrap(songArray(page(r, songs), uid));
    }

    private JSONArray songArray(List<JSONObject> songs, String uid) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : songs) list.put(songJson(s, uid));
        return list;
    }

    private JSONObject list(StandInServer.Request r, List<JSONObject> items, Shape shape) throws Exception {
        return wrap(array(page(r, items), shape));
    }

    private static JSONArray array(List<JSONObject> items, Shape shape) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject item : items) list.put(shape.of(item));
        return list;
    }

    /** One page of page_size items for ?page=N (1-based); past the end an empty list ends the paging; no ?page= gives all. */
    private <T> List<T> page(StandInServer.Request r, List<T> items) throws Exception {
        String page = r.query.get("page");
        if (page == null) return items;
        int from = (Integer.parseInt(page) - 1) * pageSize();
        return from >= items.size() || from < 0 ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + pageSize()));
    }

    private static <T> List<T> head(List<T> items, int size) {
        return items.subList(0, Math.min(size, items.size()));
    }

    private int pageSize() throws Exception {
        return settings().getInt("page_size");
    }

    private List<JSONObject> trending() throws Exception {
        List<JSONObject> list = songs();
        list.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
        return list;
    }

    private static List<JSONObject> reversed(List<JSONObject> list) {
        java.util.Collections.reverse(list);
        return list;
    }

    /** Songs for a comma-joined id list, in that order, skipping unknown ids. */
    private List<JSONObject> idList(String ids) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject s = song(id.trim());
            if (s != null) list.add(s);
        }
        return list;
    }

    /** The items of `all` whose ids are listed under `key` of `owner` (nothing for a null owner). */
    private static List<JSONObject> byIds(JSONArray all, JSONObject owner, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if (owner == null) return list;
        JSONArray ids = owner.getJSONArray(key);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject found = item(all, ids.getString(i));
            if (found != null) list.add(found);
        }
        return list;
    }

    private static List<JSONObject> named(JSONArray array, Predicate<String> keep) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (keep.test(array.getJSONObject(i).getString("name"))) list.add(array.getJSONObject(i));
        }
        return list;
    }

    interface Test {
        boolean test(JSONObject item) throws Exception;
    }

    private static List<JSONObject> filter(List<JSONObject> items, Test keep) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : items) if (keep.test(item)) list.add(item);
        return list;
    }

    private static boolean has(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    // ---- lookups ----

    private static JSONObject item(JSONArray array, String id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString("id").equals(id)) return array.getJSONObject(i);
        }
        return null;
    }

    private List<JSONObject> songs() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) list.add(songs.getJSONObject(i));
        return list;
    }

    private JSONObject song(String id) throws Exception {
        return item(data.getJSONArray("songs"), id);
    }

    private JSONObject plan(String id) throws Exception {
        JSONArray plans = data.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("plan_id").equals(id)) return plans.getJSONObject(i);
        }
        return null;
    }

    private JSONObject settings() throws Exception {
        return data.getJSONObject("settings");
    }

    private JSONArray users() throws Exception {
        return data.getJSONArray("users");
    }

    private int userIndex(String uid) throws Exception {
        for (int i = 0; i < users().length(); i++) {
            if (users().getJSONObject(i).getString("user_id").equals(uid)) return i;
        }
        return -1;
    }

    JSONObject userById(String uid) throws Exception {
        int i = userIndex(uid);
        return i < 0 ? null : users().getJSONObject(i);
    }

    JSONObject userByEmail(String email) {
        try {
            for (int i = 0; i < users().length(); i++) {
                if (users().getJSONObject(i).getString("email").equalsIgnoreCase(email)) return users().getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Set<String> favourites(String uid) {
        return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    // ---- reply shapes ----

    private static JSONObject wrap(JSONArray array) throws Exception {
        return new JSONObject().put(ROOT, array);
    }

    private static JSONObject status(String success, String msg) throws Exception {
        return wrap(new JSONArray().put(new JSONObject().put("success", success).put("msg", msg)));
    }

    /** A failure both at the top level (tasks reading a top-level success) and as the first entry. */
    private static JSONObject fail(String success, String msg) throws Exception {
        return status(success, msg).put("success", success).put("msg", msg);
    }

    /** "-2" in the shape of the endpoint's task (profile_update's entries also need user_image, transaction_add's expired_on). */
    private static JSONObject invalidUser(String endpoint) throws Exception {
        if (endpoint.equals("user_active_device_list")) return wrap(new JSONArray());
        JSONObject entry = new JSONObject().put("success", "-2").put("msg", "Invalid user");
        if (endpoint.equals("profile_update")) entry.put("user_image", "");
        if (endpoint.equals("transaction_add")) entry.put("expired_on", "");
        return new JSONObject().put("success", "-2").put("msg", "Invalid user").put(ROOT, new JSONArray().put(entry));
    }

    private int next() {
        return ++counter;
    }

    private static String sha512(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, digest));
    }

    /** The app's request sign: md5(sign key + salt) in lower-case hex. */
    private static boolean signed(String key, String salt, String sign) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((key + salt).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest)).equals(sign);
    }
}
