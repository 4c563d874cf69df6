// Stand-in for what cannot be had here: the app's backend (APIBase + API_* in
// res/values/config.xml), the Facebook graph, the Nutritionix food API (under /nutritionix/) and
// the Oplytic ad server (under /oplytic/). It does the work from what it is sent: it keeps accounts
// with their passwords, tokens and profile fields, and answers in the JSON shapes the app reads.
// Its data lives in memory. Start it alone with the README's server command, or from a test.
package com.soltano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendStub {
    public static final int PORT = 8321;

    /** One registered user: the fields the app sent, with its password and current token. */
    public static class Account {
        public int unid;
        public String password;
        public String token;
        public final JSONObject profile;
        public final List<String> pushIds = new ArrayList<String>();

        Account(int unid, JSONObject profile) {
            this.unid = unid;
            this.profile = profile;
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    /** Goals posted by the app, by server unid: the fields sent, with "profile" (the owner). */
    public final Map<Integer, JSONObject> goals = new LinkedHashMap<Integer, JSONObject>();
    private int lastGoal = 0;
    /** Boosts sent between users: "boostid", "from", "to", "goal", "boostlevel", "boostdate", "booststatus". */
    public final List<JSONObject> boosts = new ArrayList<JSONObject>();
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    /** Nutrition: the foods logged (by unid) and each user's diary entries. */
    public final Map<Integer, JSONObject> foods = new LinkedHashMap<Integer, JSONObject>();
    public final List<JSONObject> diary = new ArrayList<JSONObject>();
    /** Meals (type 0) and recipes (type 1), by unid, with "profile" (the owner). */
    public final Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
    /** The food database the Nutritionix stand-in searches: foods.json. */
    private final JSONArray foodData;
    /** Oplytic: the token given for each device fingerprint, and the events uploaded. */
    public final Map<String, String> oplyticTokens = new LinkedHashMap<String, String>();
    public final List<JSONObject> oplyticEvents = new ArrayList<JSONObject>();
    private final JSONObject oplyticCampaigns;
    public final List<String> sentPasswords = new ArrayList<String>();
    public JSONObject facebookUser;
    private final JSONObject simpleText;
    private HttpServer server;

    public BackendStub() throws Exception {
        simpleText = new JSONObject(read("simpletext.json"));
        facebookUser = new JSONObject(read("facebook.json"));
        oplyticCampaigns = new JSONObject(read("campaigns.json"));
        foodData = new JSONArray(read("foods.json"));
    }

    private static String read(String name) throws Exception {
        try (InputStream in = BackendStub.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new BackendStub().start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    public BackendStub start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account accountByEmail(String email) {
        for (Account a : accounts.values())
            if (a.profile.optString("email").equalsIgnoreCase(email))
                return a;
        return null;
    }

    private synchronized Account accountByToken(String token) {
        for (Account a : accounts.values())
            if (a.token != null && a.token.equals(token))
                return a;
        return null;
    }

    /** The answer to one request: an HTTP status and a body. */
    private static final class Answer {
        final int status;
        final byte[] body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A plain placeholder picture in the given format: one solid disc of the given colour on white. */
    private static byte[] picture(java.awt.Color colour, String format) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(colour);
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static Answer ok(Object body) {
        return new Answer(200, body);
    }

    private static Answer error(int code, String description) throws Exception {
        JSONObject o = new JSONObject();
        o.put("payload", new JSONObject().put("errorCode", code));
        o.put("errorCode", code);
        o.put("errorDescription", description);
        return ok(o);
    }

    private static final Answer FORBIDDEN = new Answer(403, "{\"errorCode\":403,\"errorDescription\":\"bad token\"}");
    private static final Answer NOT_FOUND = new Answer(404, "{\"errorCode\":404}");

    private void handle(HttpExchange ex) {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Answer a;
            synchronized (this) {
                a = path.equals("/oplytic/api/getip.asp")
                        // the fingerprint page's address lookup: the caller's own address
                        ? ok(new JSONObject().put("ip", ex.getRemoteAddress().getAddress().getHostAddress()))
                        : route(path, ex.getRequestURI().getQuery(), body, ex.getRequestHeaders().getFirst("x-aade-token"));
            }
            byte[] out = a.body;
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".js") ? "application/javascript" : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/json");
            ex.sendResponseHeaders(a.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private Answer route(String path, String query, String body, String token) throws Exception {
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        Account me = accountByToken(token);
        switch (path) {
            case "/api/alive":
                return ok(new JSONObject().put("errorCode", 0));
            case "/api/login":
                return login(in.optJSONObject("credentials"));
            case "/api/logout":
                if (me != null)
                    me.token = null;
                return ok(new JSONObject().put("payload", new JSONObject().put("token", "")));
            case "/api/profile/register":
                return register(in);
            case "/api/profile": {
                // the profile posted again once push registration is done: the unid's account (a
                // new one when none is sent) takes the fields sent; its unid is the payload
                Account a = accounts.get(in.optInt("unid"));
                if (a == null) {
                    a = new Account(accounts.size() + 1, new JSONObject());
                    accounts.put(a.unid, a);
                }
                keep(a, in);
                return ok(new JSONObject().put("payload", a.unid));
            }
            case "/api/profile/update":
                return me == null ? FORBIDDEN : update(me, in);
            case "/api/profile/forgotten":
                return forgotten(in.getJSONObject("credentials").optString("email"));
            case "/api/profile/credentials":
                return me == null ? FORBIDDEN : credentials(me, in.getJSONObject("credentials"));
            case "/api/goals/quick":
                return me == null ? FORBIDDEN : ok(new JSONObject().put("payload", quickGoals(me)));
            case "/api/simpletext":
                return ok(simpleText);
            case "/api/nutrition/stats":
                return me == null ? FORBIDDEN : ok(new JSONObject().put("payload", new JSONObject()
                        .put("meals", ownGroups(me, 0).size()).put("recipes", ownGroups(me, 1).size())));
            case "/api/nutrition/group":
                if (me == null)
                    return FORBIDDEN;
                if (!body.isEmpty())
                    return ok(new JSONObject().put("payload", new JSONObject().put("unid", storeGroup(me, in.getJSONObject("nutritiongroup")))));
                JSONObject group = groups.get(Integer.parseInt(param(query, "unid")));
                return group == null ? NOT_FOUND : ok(new JSONObject().put("errorCode", 0).put("payload", new JSONObject()
                        .put("nutritiongroup", groupOut(me, group)).put("nutritionfood", foodsOf(group.getInt("unid")))));
            case "/api/nutrition/groups":
                return me == null ? FORBIDDEN : ok(new JSONObject().put("payload", listGroups(me, Integer.parseInt(param(query, "type")),
                        Integer.parseInt(param(query, "status")), Integer.parseInt(param(query, "pageSize")), Integer.parseInt(param(query, "pageNo")))));
            case "/api/nutrition/overview":
                return me == null ? FORBIDDEN : ok(new JSONObject().put("errorCode", 0).put("payload", new JSONObject().put("nutrition",
                        overview(me, Integer.parseInt(param(query, "timeinterval")), Integer.parseInt(param(query, "mealtype"))))));
            case "/api/push":
                // a handset's id is dropped wherever it is kept; only an account adds it
                for (Account a : accounts.values())
                    a.pushIds.remove(in.getString("regId"));
                if (in.optInt("register") != 1)
                    return ok(new JSONObject().put("errorCode", 0));
                if (me == null)
                    return FORBIDDEN;
                me.pushIds.add(in.getString("regId"));
                return ok(new JSONObject().put("errorCode", 0));
            case "/api/report":
                if (me == null)
                    return FORBIDDEN;
                reports.add(in);
                return ok(new JSONObject().put("errorCode", 0));
            case "/api/goal":
                return postGoal(in);
            case "/api/karma":
                return giveKarma(in.getInt("aadeProfileIdTo"), in.getInt("aadeGoalId"));
            case "/api/boost":
                return sendBoost(in);
            case "/api/boost/accept":
            case "/api/boost/reject":
                for (JSONObject b : boosts)
                    if (b.getInt("boostid") == in.getInt("boostId") && b.getInt("to") == in.getInt("aadeProfileId"))
                        b.put("booststatus", path.endsWith("accept") ? 1 : 2);
                return ok(new JSONObject().put("errorCode", 0));
            case "/api/nutrition/my":
                return me == null ? FORBIDDEN : ok(new JSONObject().put("errorCode", 0).put("payload", myDay(me, param(query, "date"))));
            case "/api/nutrition/user":
                return me == null ? FORBIDDEN : ok(new JSONObject().put("payload", new JSONObject().put("unid", logFood(me, in))));
            case "/api/nutrition/food":
                if (me == null)
                    return FORBIDDEN;
                if (!body.isEmpty()) {
                    JSONObject f = in.getJSONObject("nutritionfood");
                    if (f.optInt("status") == 2)
                        foods.remove(f.getInt("unid"));
                    else
                        storeFood(f);
                    return ok(new JSONObject().put("errorCode", 0));
                }
                JSONObject food = foods.get(Integer.parseInt(param(query, "unid")));
                if (food == null)
                    return NOT_FOUND;
                double[] portion = new double[4];
                JSONArray n = food.getJSONArray("nutrition");
                for (int i = 0; i < n.length(); i++)
                    portion[n.getJSONObject(i).getInt("index")] = n.getJSONObject(i).getDouble("value");
                return ok(new JSONObject().put("payload", new JSONObject().put("nutritionfood",
                        new JSONObject(food.toString()).put("nutrition", withTargets(me, portion)))));
            case "/nutritionix/v1_1/item":
                JSONObject item = null;
                for (int i = 0; i < foodData.length(); i++) {
                    JSONObject f = foodData.getJSONObject(i);
                    if (f.getString("item_id").equals(param(query, "id")) || f.optString("upc").equals(param(query, "upc")))
                        item = f;
                }
                return item == null ? new Answer(404, "{\"error\":\"item not found\"}") : ok(item);
            case "/oplytic/token":
                if (!oplyticTokens.containsKey(body))
                    oplyticTokens.put(body, UUID.randomUUID().toString());
                return new Answer(200, oplyticTokens.get(body));
            case "/oplytic/events":
                if (!oplyticTokens.containsValue(in.optString("user_token")))
                    return FORBIDDEN;
                JSONArray events = in.getJSONArray("data");
                for (int i = 0; i < events.length(); i++)
                    oplyticEvents.add(events.getJSONObject(i).put("user_token", in.getString("user_token")));
                return ok(new JSONObject().put("status", "stored").put("count", events.length()));
            case "/oplytic/campaigns":
            case "/oplytic/engagements":
                return oplytic(path.endsWith("campaigns"), query);
            case "/oplytic/lib/sdk-1.0.5.min.js":
            case "/oplytic/opl/opl-1.0.5.min.js":
                return ok(read("oplytic.js"));
            // An empty body answers here rather than the jQuery 1.9.0 library the path names.
            case "/oplytic/lib/jquery-1.9.0.min.js":
            case "/oplytic/opl/jquery-1.9.0.min.js":
                // the pages load jQuery too; the page script above calls none of it
                return ok("");
            // Every caller gets the one user read from facebook.json, with no access token
            // checked; the Graph API's /me answers for the user whose access token comes with the
            // request.
            case "/facebook/me":
                return ok(facebookUser);
            default:
                // Any known id gets the same 64-by-64 blue disc here, where the Graph API serves
                // each user's own profile photo.
                if (path.startsWith("/facebook/picture/") && path.endsWith(".png")) {
                    // a Facebook user's picture, for the user of the "me" answer or an account's facebookId
                    String id = path.substring("/facebook/picture/".length(), path.length() - 4);
                    boolean known = id.equals(facebookUser.optString("id"));
                    for (Account a : accounts.values())
                        known |= id.equals(a.profile.optString("facebookId"));
                    return known ? ok(picture(new java.awt.Color(0x3b5998), "png")) : NOT_FOUND;
                }
                if (path.matches("/oplytic/images/adserver/0[1-7]\\.jpg")) {
                    // the seven ad images, one colour each
                    int[] colours = {0xd32f2f, 0x1976d2, 0x388e3c, 0xfbc02d, 0x7b1fa2, 0xf57c00, 0x0097a7};
                    return ok(picture(new java.awt.Color(colours[path.charAt(path.length() - 5) - '1']), "jpg"));
                }
                if (path.startsWith("/api/karma/profile/")) {
                    Account a = accounts.get(Integer.parseInt(path.substring("/api/karma/profile/".length())));
                    return a == null ? NOT_FOUND : ok(new JSONObject().put("payload", a.profile.optInt("karma")));
                }
                // Hits here are every data-file food whose name and brand together hold all the
                // query words, unranked and with no appId or appKey asked for; the Nutritionix
                // search ranks hits from its own database by score.
                if (path.startsWith("/nutritionix/v1_1/search/"))
                    return ok(searchFoods(java.net.URLDecoder.decode(path.substring("/nutritionix/v1_1/search/".length()), "UTF-8")));
                if (path.startsWith("/api/goals/")) {
                    String[] f = path.substring("/api/goals/".length()).split("/");
                    return ok(new JSONObject().put("payload", community(Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                            Integer.parseInt(f[3]), Integer.parseInt(f[4]))));
                }
                if (path.startsWith("/api/goal/")) {
                    JSONObject g = goals.get(Integer.parseInt(path.substring("/api/goal/".length())));
                    return g == null ? NOT_FOUND : ok(new JSONObject().put("payload",
                            new JSONObject().put("aadeCheckinArray", goalOut(g).getJSONArray("checkins"))));
                }
                if (path.startsWith("/api/boosts/")) {
                    String[] ids = path.substring("/api/boosts/".length()).split("/");
                    return ok(new JSONObject().put("payload", new JSONObject().put("aadeBoostsArray",
                            boostsFor(Integer.parseInt(ids[0]), Integer.parseInt(ids[1])))));
                }
                if (path.startsWith("/api/karma/goal/")) {
                    JSONObject g = goals.get(Integer.parseInt(path.substring("/api/karma/goal/".length())));
                    return g == null ? NOT_FOUND : ok(new JSONObject().put("payload", g.optInt("goalKarma")));
                }
                if (path.startsWith("/api/profile/")) {
                    Account a = accounts.get(Integer.parseInt(path.substring("/api/profile/".length())));
                    return a == null ? NOT_FOUND : ok(new JSONObject().put("payload", profileOf(a)));
                }
                return path.startsWith("/api/") && me == null ? FORBIDDEN : NOT_FOUND;
        }
    }

    private Answer login(JSONObject c) throws Exception {
        if (c == null || c.optString("email").isEmpty() || c.optString("password").isEmpty())
            return error(10000, "E-mail and password are needed");
        Account a = accountByEmail(c.getString("email"));
        if (a == null)
            return error(10001, "No profile has this e-mail");
        if (!a.password.equals(c.getString("password")))
            return error(11003, "Wrong password");
        a.token = UUID.randomUUID().toString();
        return ok(new JSONObject().put("payload", new JSONObject().put("unid", a.unid).put("token", a.token)));
    }

    private Answer register(JSONObject in) throws Exception {
        if (in.optString("email").isEmpty() || in.optString("password").isEmpty())
            return error(10000, "E-mail and password are needed");
        if (accountByEmail(in.getString("email")) != null)
            return error(11001, "A profile with this e-mail exists");
        Account a = new Account(accounts.size() + 1, new JSONObject());
        a.password = in.getString("password");
        accounts.put(a.unid, a);
        return update(a, in);
    }

    private Answer update(Account a, JSONObject in) throws Exception {
        keep(a, in);
        a.token = UUID.randomUUID().toString();
        return ok(new JSONObject().put("payload", new JSONObject().put("unid", a.unid).put("token", a.token)));
    }

    /** The profile fields sent, kept with the account (all but the password and the unid). */
    private static void keep(Account a, JSONObject in) throws Exception {
        for (java.util.Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("password") && !key.equals("unid"))
                a.profile.put(key, in.get(key));
        }
    }

    private Answer forgotten(String email) throws Exception {
        Account a = accountByEmail(email);
        if (a == null)
            return error(10001, "No profile has this e-mail");
        // The new password goes out by e-mail; here it is kept where a test can read it.
        a.password = UUID.randomUUID().toString().substring(0, 8);
        a.token = null;
        sentPasswords.add(email + " " + a.password);
        return ok(new JSONObject().put("errorCode", 0));
    }

    private Answer credentials(Account me, JSONObject c) throws Exception {
        if (!me.password.equals(c.optString("oldPassword")))
            return error(11003, "Wrong password");
        Account other = accountByEmail(c.optString("email"));
        if (other != null && other != me)
            return error(11001, "A profile with this e-mail exists");
        me.profile.put("email", c.getString("email"));
        if (c.has("password"))
            me.password = c.getString("password");
        me.token = UUID.randomUUID().toString();
        return ok(new JSONObject().put("errorCode", 0).put("payload", new JSONObject().put("token", me.token)));
    }

    /**
     * Keeps a goal the app posts: a goal without a server unid (or 0) is new; state 3 deletes it;
     * any other state is stored with the goal, and the check-ins sent replace the kept ones.
     */
    private Answer postGoal(JSONObject in) throws Exception {
        Account owner = accounts.get(in.getInt("aadeProfileId"));
        if (owner == null)
            return error(10001, "No such profile");
        JSONObject sent = in.getJSONObject("aadeGoal");
        int unid = sent.optInt("unid");
        JSONObject goal = goals.get(unid);
        if (goal == null) {
            unid = ++lastGoal;
            goal = new JSONObject().put("unid", unid).put("profile", owner.unid).put("goalKarma", 0);
        }
        if (sent.getInt("state") == 3) {
            goals.remove(unid);
            return ok(new JSONObject().put("payload", unid));
        }
        for (String key : new String[] {"name", "accomplish", "barriers", "type", "reminder", "state"})
            goal.put(key, sent.get(key));
        goal.put("checkins", in.getJSONArray("aadeCheckinArray"));
        goals.put(unid, goal);
        return ok(new JSONObject().put("payload", unid));
    }

    private Answer sendBoost(JSONObject in) throws Exception {
        Account from = accounts.get(in.getInt("aadeProfileId"));
        JSONObject goal = goals.get(in.getInt("aadeGoalId"));
        if (from == null || goal == null || goal.getInt("profile") != in.getInt("aadeProfileTo"))
            return error(10001, "No such profile or goal");
        boosts.add(new JSONObject().put("boostid", boosts.size() + 1).put("from", from.unid)
                .put("to", goal.getInt("profile")).put("goal", goal.getInt("unid"))
                .put("boostlevel", in.getInt("aadeBoostLevel")).put("booststatus", 0)
                .put("boostdate", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()));
        return ok(new JSONObject().put("errorCode", 0));
    }

    /**
     * The boosts a profile received for one of its goals, each with its sender's profile: its own
     * photo type and Facebook id, as a community profile (type 2) to the one who receives it.
     */
    private JSONArray boostsFor(int profile, int goal) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : boosts) {
            if (b.getInt("to") != profile || b.getInt("goal") != goal)
                continue;
            JSONObject sender = profileOf(accounts.get(b.getInt("from"))).getJSONObject("aadeProfile").put("profileType", 2);
            out.put(new JSONObject(b.toString()).put("aadeProfile", sender));
        }
        return out;
    }

    /**
     * Campaigns are the app id's, as kept in campaigns.json; engagements count, by action, the
     * events uploaded under the token. An unknown token is refused.
     */
    private Answer oplytic(boolean campaigns, String query) throws Exception {
        Map<String, String> q = new LinkedHashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&"))
            if (pair.contains("="))
                q.put(pair.substring(0, pair.indexOf('=')), java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        if (!oplyticTokens.containsValue(q.get("token")))
            return FORBIDDEN;
        if (campaigns) {
            JSONArray list = oplyticCampaigns.optJSONArray(q.get("appid"));
            return ok(new JSONObject().put("campaigns", list == null ? new JSONArray() : list));
        }
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JSONObject e : oplyticEvents)
            if (e.getString("user_token").equals(q.get("token"))) {
                String action = e.getJSONObject("data").optString("_ac");
                counts.put(action, counts.containsKey(action) ? counts.get(action) + 1 : 1);
            }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> c : counts.entrySet())
            out.put(new JSONObject().put("action", c.getKey()).put("count", c.getValue()));
        return ok(new JSONObject().put("engagements", out));
    }

    /**
     * The community's shared goals of a behaviour: level 8 lists them all, newest first; levels 3
     * to 7 are the ribbons, 3 for goals with no check-in yet and 4 to 7 for a last check-in of 3
     * (best) down to 0. Items start to end (exclusive) of that list, with their owners.
     */
    private JSONObject community(int type, int level, int start, int end) throws Exception {
        List<JSONObject> picked = new ArrayList<JSONObject>();
        for (JSONObject g : goals.values())
            if (g.getInt("state") == 2 && g.getInt("type") == type && (level == 8 || levelOf(g) == level))
                picked.add(0, g);
        JSONArray goalsOut = new JSONArray();
        JSONArray profiles = new JSONArray();
        List<Integer> owners = new ArrayList<Integer>();
        for (JSONObject g : picked.subList(Math.min(start, picked.size()), Math.min(end, picked.size()))) {
            goalsOut.put(goalOut(g));
            if (!owners.contains(g.getInt("profile"))) {
                owners.add(g.getInt("profile"));
                profiles.put(profileOf(accounts.get(g.getInt("profile"))).getJSONObject("aadeProfile"));
            }
        }
        return new JSONObject().put("aadeProfileArray", profiles).put("aadeGoalArray", goalsOut);
    }

    private static int levelOf(JSONObject goal) throws Exception {
        JSONArray c = goal.getJSONArray("checkins");
        return c.length() == 0 ? 3 : 7 - c.getJSONObject(c.length() - 1).getInt("level");
    }

    /** "yyyy-MM-dd HH:mm", as the app sends times, to the ISO form it reads. */
    private static String iso(String time) {
        return time.replace(' ', 'T') + ":00Z";
    }

    /** A kept goal as the community loaders read it. */
    private JSONObject goalOut(JSONObject g) throws Exception {
        JSONArray checkins = new JSONArray();
        JSONArray sent = g.getJSONArray("checkins");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject c = sent.getJSONObject(i);
            checkins.put(new JSONObject().put("unid", i + 1).put("goal", g.getInt("unid"))
                    .put("checkinTime", iso(c.getString("checkinTime"))).put("level", c.getInt("level"))
                    .put("note", c.optString("note")));
        }
        JSONObject r = g.getJSONObject("reminder");
        return new JSONObject().put("unid", g.getInt("unid")).put("profile", g.getInt("profile"))
                .put("type", g.getInt("type")).put("goalKarma", g.optInt("goalKarma")).put("name", g.getString("name"))
                .put("accomplish", g.getString("accomplish")).put("barriers", g.getString("barriers"))
                .put("level", levelOf(g)).put("state", g.getInt("state")).put("checkins", checkins)
                .put("reminder", new JSONObject().put("goal", g.getInt("unid")).put("repeat", r.optInt("repeat"))
                        .put("reminderTime", iso(r.getString("reminderTime"))).put("alert", r.optString("alert")));
    }

    private static String param(String query, String name) throws Exception {
        for (String pair : (query == null ? "" : query).split("&"))
            if (pair.startsWith(name + "="))
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return "";
    }

    /** Foods of the data file whose name or brand holds every word of the query. */
    private JSONObject searchFoods(String query) throws Exception {
        JSONArray hits = new JSONArray();
        for (int i = 0; i < foodData.length(); i++) {
            JSONObject f = foodData.getJSONObject(i);
            String text = (f.getString("item_name") + " " + f.getString("brand_name")).toLowerCase();
            boolean all = true;
            for (String word : query.toLowerCase().split("\\s+"))
                all &= text.contains(word);
            if (all)
                hits.put(new JSONObject().put("fields", new JSONObject().put("item_id", f.getString("item_id"))
                        .put("item_name", f.getString("item_name")).put("brand_name", f.getString("brand_name"))
                        .put("nf_serving_size_qty", f.getDouble("nf_serving_size_qty"))
                        .put("nf_serving_size_unit", f.getString("nf_serving_size_unit"))));
        }
        return new JSONObject().put("total_hits", hits.length()).put("hits", hits);
    }

    /**
     * A diary write: status 2 deletes the entry; otherwise the entry (and its food, when one is
     * sent) is stored, new when its unid is 0. The entry's unid is returned.
     */
    private int logFood(Account me, JSONObject in) throws Exception {
        int unid = in.optInt("unid");
        JSONObject entry = null;
        for (JSONObject e : diary)
            if (e.getInt("unid") == unid && e.getInt("profile") == me.unid)
                entry = e;
        if (in.optInt("status") == 2) {
            diary.remove(entry);
            return unid;
        }
        boolean fresh = entry == null;
        if (fresh)
            entry = new JSONObject().put("unid", diary.isEmpty() ? 1 : diary.get(diary.size() - 1).getInt("unid") + 1)
                    .put("profile", me.unid);
        entry.put("mealdate", in.getString("mealdate").substring(0, 10)).put("mealtype", in.getInt("mealtype"))
                .put("portionquantity", in.getDouble("portionquantity"));
        if (in.has("nutritionfood"))
            entry.put("food", storeFood(in.getJSONObject("nutritionfood")));
        if (in.has("nutritiongroup"))
            entry.put("group", in.getJSONObject("nutritiongroup").getInt("unid"));
        if (fresh)
            diary.add(entry);
        return entry.getInt("unid");
    }

    /** Keeps a food, new when its unid is unknown; its unid. */
    private int storeFood(JSONObject food) throws Exception {
        int unid = food.optInt("unid");
        if (!foods.containsKey(unid))
            unid = foods.isEmpty() ? 1 : java.util.Collections.max(foods.keySet()) + 1;
        food.put("unid", unid);
        if (!food.has("unitservingnumber"))
            food.put("unitservingnumber", 1);
        if (!food.has("nutritiongroupunid"))
            food.put("nutritiongroupunid", 0);
        foods.put(unid, food);
        return unid;
    }

    /** Keeps a meal or recipe (status 2 removes it); its unid. */
    private int storeGroup(Account me, JSONObject in) throws Exception {
        int unid = in.optInt("unid");
        if (in.optInt("status") == 2) {
            groups.remove(unid);
            return unid;
        }
        JSONObject group = groups.get(unid);
        if (group == null) {
            unid = groups.isEmpty() ? 1 : java.util.Collections.max(groups.keySet()) + 1;
            group = new JSONObject().put("unid", unid).put("profile", me.unid).put("notes", "");
            groups.put(unid, group);
        }
        for (String key : new String[] {"name", "nutritiongrouptype", "servingquantity", "status", "notes"})
            if (in.has(key))
                group.put(key, in.get(key));
        return unid;
    }

    private List<JSONObject> ownGroups(Account me, int type) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject g : groups.values())
            if (g.getInt("profile") == me.unid && g.getInt("nutritiongrouptype") == type)
                out.add(g);
        return out;
    }

    private JSONArray foodsOf(int group) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject f : foods.values())
            if (f.optInt("nutritiongroupunid") == group)
                out.put(new JSONObject().put("unid", f.getInt("unid")).put("portionquantity", f.optDouble("portionquantity", 1))
                        .put("nutritionixunid", f.optString("nutritionixunid")).put("name", f.getString("name"))
                        .put("unitservingnumber", f.optDouble("unitservingnumber", 1)).put("portiontype", f.optString("portiontype")));
        return out;
    }

    /** A group's nutrition: its foods' single portions times their servings, all of them. */
    private double[] groupTotals(int group) throws Exception {
        double[] totals = new double[4];
        for (JSONObject f : foods.values())
            if (f.optInt("nutritiongroupunid") == group) {
                JSONArray n = f.getJSONArray("nutrition");
                for (int i = 0; i < n.length(); i++)
                    totals[n.getJSONObject(i).getInt("index")] += n.getJSONObject(i).getDouble("value") * f.optDouble("unitservingnumber", 1);
            }
        return totals;
    }

    private JSONObject groupOut(Account me, JSONObject g) throws Exception {
        return new JSONObject().put("name", g.getString("name")).put("unid", g.getInt("unid"))
                .put("nutritiongrouptype", g.getInt("nutritiongrouptype")).put("servingquantity", Math.max(1, g.optInt("servingquantity", 1)))
                .put("notes", g.optString("notes")).put("status", g.optInt("status"))
                .put("nutrition", withTargets(me, groupTotals(g.getInt("unid"))));
    }

    /** Own groups (status 0) or the community's shared ones (status 1) of a type, one page. */
    private JSONObject listGroups(Account me, int type, int status, int pageSize, int pageNo) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject g : groups.values())
            if (g.getInt("nutritiongrouptype") == type && (status == 0 ? g.getInt("profile") == me.unid : g.optInt("status") == 1))
                all.add(g);
        JSONArray page = new JSONArray();
        for (int i = pageNo * pageSize; i < Math.min(all.size(), (pageNo + 1) * pageSize); i++)
            page.put(groupOut(me, all.get(i)));
        return new JSONObject().put("total", all.size()).put("nutritiongroup", page);
    }

    /** A diary entry's nutrition: its food's or its group's, times the portions eaten. */
    private double[] entryTotals(JSONObject e) throws Exception {
        double[] totals = new double[4];
        if (e.has("food")) {
            JSONArray n = foods.get(e.getInt("food")).getJSONArray("nutrition");
            for (int i = 0; i < n.length(); i++)
                totals[n.getJSONObject(i).getInt("index")] += n.getJSONObject(i).getDouble("value") * e.getDouble("portionquantity");
        } else if (groups.containsKey(e.optInt("group"))) {
            JSONObject g = groups.get(e.getInt("group"));
            double[] whole = groupTotals(g.getInt("unid"));
            // a recipe's entry counts portions of a recipe that serves servingquantity
            double share = g.getInt("nutritiongrouptype") == 1 ? e.getDouble("portionquantity") / Math.max(1, g.optInt("servingquantity", 1)) : 1;
            for (int i = 0; i < 4; i++)
                totals[i] = whole[i] * share;
        }
        return totals;
    }

    /** Daily averages over today (0), the last 7 days (1) or 30 days (2), for one meal slot or all (0). */
    private JSONArray overview(Account me, int interval, int mealtype) throws Exception {
        int days = interval == 0 ? 1 : interval == 1 ? 7 : 30;
        LocalDate from = LocalDate.now().minusDays(days - 1);
        double[] totals = new double[4];
        for (JSONObject e : diary) {
            if (e.getInt("profile") != me.unid || LocalDate.parse(e.getString("mealdate")).isBefore(from)
                    || (mealtype != 0 && e.getInt("mealtype") != mealtype))
                continue;
            double[] t = entryTotals(e);
            for (int i = 0; i < 4; i++)
                totals[i] += t[i] / days;
        }
        return withTargets(me, totals);
    }

    /** The diary of one day ("M/D/YYYY"), with its totals against the profile's targets. */
    private JSONObject myDay(Account me, String date) throws Exception {
        String[] mdy = date.split("/");
        String day = String.format("%04d-%02d-%02d", Integer.parseInt(mdy[2]), Integer.parseInt(mdy[0]), Integer.parseInt(mdy[1]));
        double[] totals = new double[4];
        JSONArray entries = new JSONArray();
        for (JSONObject e : diary) {
            if (e.getInt("profile") != me.unid || !e.getString("mealdate").equals(day))
                continue;
            double[] t = entryTotals(e);
            for (int i = 0; i < 4; i++)
                totals[i] += t[i];
            JSONObject out = new JSONObject().put("unid", e.getInt("unid")).put("mealtype", e.getInt("mealtype"))
                    .put("portionquantity", e.getDouble("portionquantity"));
            if (e.has("food")) {
                JSONObject f = foods.get(e.getInt("food"));
                out.put("nutritionfood", new JSONObject().put("unid", f.getInt("unid")).put("nutritionixunid", f.optString("nutritionixunid"))
                        .put("name", f.getString("name")).put("portionquantity", f.optDouble("portionquantity", 1))
                        .put("portiontype", f.optString("portiontype")));
            } else if (groups.containsKey(e.optInt("group"))) {
                JSONObject g = groups.get(e.getInt("group"));
                out.put("nutritiongroup", new JSONObject().put("unid", g.getInt("unid")).put("name", g.getString("name"))
                        .put("servingquantity", Math.max(1, g.optInt("servingquantity", 1))).put("nutritiongrouptype", g.getInt("nutritiongrouptype")));
            } else {
                continue;
            }
            entries.put(out);
        }
        return new JSONObject().put("nutrition", withTargets(me, totals)).put("nutritionarray", entries);
    }

    /** Totals (kcal, carbs g, sodium g, fat g) with their percentage of the profile's targets. */
    private static JSONArray withTargets(Account me, double[] totals) throws Exception {
        JSONArray targets = me.profile.optJSONArray("nutrition");
        JSONArray out = new JSONArray();
        for (int i = 0; i < 4; i++) {
            double target = 0;
            for (int t = 0; targets != null && t < targets.length(); t++)
                if (targets.getJSONObject(t).getInt("index") == i)
                    target = targets.getJSONObject(t).getDouble("value");
            out.put(new JSONObject().put("index", i).put("value", i == 2 ? totals[i] : Math.round(totals[i]))
                    .put("percentage", target > 0 ? (int) Math.round(100 * totals[i] / target) : 0));
        }
        return out;
    }

    private Answer giveKarma(int profile, int goalUnid) throws Exception {
        Account a = accounts.get(profile);
        JSONObject g = goals.get(goalUnid);
        if (a == null || g == null)
            return NOT_FOUND;
        a.profile.put("karma", a.profile.optInt("karma") + 1);
        g.put("goalKarma", g.optInt("goalKarma") + 1);
        return ok(new JSONObject().put("errorCode", 0));
    }

    private JSONObject quickGoals(Account me) throws Exception {
        int[] shared = new int[7];
        int[] mineByType = new int[7];
        for (JSONObject g : goals.values()) {
            if (g.getInt("state") == 2)
                shared[g.getInt("type")]++;
            if (g.getInt("profile") == me.unid)
                mineByType[g.getInt("type")]++;
        }
        JSONArray community = new JSONArray();
        JSONArray mine = new JSONArray();
        for (int type = 0; type < 7; type++) {
            community.put(new JSONObject().put("type", type).put("totalShared", shared[type]));
            mine.put(new JSONObject().put("type", type).put("total", mineByType[type]));
        }
        return new JSONObject().put("aadeCommunityGoalStats", community).put("aadeMyGoalStats", mine);
    }

    private JSONObject profileOf(Account a) throws Exception {
        JSONObject p = a.profile;
        int age = 0;
        if (p.optString("dob").length() >= 10)
            age = Period.between(LocalDate.parse(p.getString("dob").substring(0, 10)), LocalDate.now()).getYears();
        JSONObject q = new JSONObject()
                .put("dob", p.optString("dob")).put("firstName", p.optString("firstName"))
                .put("lastName", p.optString("lastName")).put("about", p.optString("about"))
                .put("photoType", p.optInt("photoType")).put("facebookId", p.optString("facebookId", "0"))
                .put("karma", p.optInt("karma")).put("gender", p.optInt("gender")).put("diabetesType", p.optInt("diabetesType"))
                .put("unid", a.unid).put("age", age).put("profileType", p.optInt("profileType"))
                .put("isPushEnabled", p.optInt("PushAlert"))
                .put("isFacebookEnabled", p.optString("facebookId", "0").matches("0?") ? 0 : 1)
                .put("visibleBuddy", p.optInt("visibleBuddy"));
        JSONArray shared = new JSONArray();
        for (JSONObject g : goals.values())
            if (g.getInt("profile") == a.unid && g.getInt("state") == 2)
                shared.put(goalOut(g));
        JSONArray nutrition = p.optJSONArray("nutrition");
        return new JSONObject().put("aadeProfile", q).put("aadeGoalArray", shared)
                .put("nutrition", nutrition == null ? new JSONArray() : nutrition);
    }
}
