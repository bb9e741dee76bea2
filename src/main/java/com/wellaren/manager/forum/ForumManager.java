/*
 * Sends JSON over HTTP to each forum module. Every public call builds a path under the module's
 * base URL and goes through request(). request() attaches the bearer token only when that base URL
 * equals sessionState, sends an optional JSON body, and turns a status of 400 or more into a
 * ForumException carrying the forum's message. getSession both creates the per-module ForumSession
 * objects and records the module that login() will use, so the module's session must be fetched
 * before login. Sign-in stores the token together with its forum's base URL. loadConfig and
 * loadUser then fill the session, while getStatistics and getRows fill a ForumResult.
 */
package com.wellaren.manager.forum;

import android.text.TextUtils;

import com.wellaren.data.LabelValue;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ModuleManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The forum client: plain JSON over HTTP to a forum module's base URL. It keeps one session per
 * module and one sign-in token, which it sends only to the forum that issued it.
 */
public class ForumManager {
    /** A failure that the forum answered, with the forum's message. */
    public static class ForumException extends IOException {
        /**
         * The message is null when the error body had no message field or was not a JSON object;
         * see request().
         */
        public ForumException(String message) {
            super(message);
        }
    }

    /** The base URL of the forum that issued sessionToken. */
    public volatile String sessionState;
    /**
     * Null means no member is signed in. hasCredentials() reads only this field, so it is true
     * whichever module is current, while request() still sends the token only to the forum that
     * issued it.
     */
    public volatile String sessionToken;

    /**
     * Source of each module's URL, read on every request through baseUrl().
     */
    private final ModuleManager moduleManager;
    /**
     * Accessed only inside the synchronized getSession. Nothing here removes entries, so a module
     * keeps the same ForumSession object for the life of this manager.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
    /**
     * Set by every getSession call, including those made inside loadConfig, loadUser and
     * clearSession, so login() targets whichever module was touched last. It starts at 0.
     */
    private volatile long currentModuleId;

    public ForumManager(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /** The module's session; that module's forum is the one login() then signs in to. */
    public synchronized ForumSession getSession(long moduleId) {
        currentModuleId = moduleId;
        // Creates the session on first use; later calls return the same object.
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    /**
     * Reads the forum's config object, and the new config replaces any earlier one wholesale. An
     * absent field becomes null rather than an empty string, because optString is given null as
     * its fallback.
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        JSONObject json = (JSONObject) request(moduleId, "GET", "config", null);
        ForumSession.Config config = new ForumSession.Config();
        config.signUp = json.optString("signUp", null);
        config.peopleAccess = json.optString("peopleAccess", null);
        config.guestSearch = json.optString("guestSearch", null);
        getSession(moduleId).config = config;
    }

    public boolean hasCredentials() {
        return sessionToken != null;
    }

    /** Signs in to the current module's forum; with no stored name it stays a guest. */
    public boolean login(String userName, String password) throws IOException, JSONException {
        // A null or empty name, or a null password, fails without any network call; an empty
        // password is still sent.
        if (TextUtils.isEmpty(userName) || password == null) {
            return false;
        }
        // Uses currentModuleId, so the module passed to the most recent getSession call decides
        // which forum is asked.
        return signIn(currentModuleId, "login", userName, password);
    }

    /** Registers a new member, who is then signed in. */
    public boolean register(long moduleId, String userName, String password) throws IOException, JSONException {
        return signIn(moduleId, "register", userName, password);
    }

    /**
     * Posts name and password to path under the module's URL. A status of 400 or more throws
     * ForumException before any field changes, so a failed attempt keeps the previous token. A
     * reply without a token throws JSONException instead. Every path that does not throw returns
     * true.
     */
    private boolean signIn(long moduleId, String path, String userName, String password) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("name", userName).put("password", password);
        JSONObject json = (JSONObject) request(moduleId, "POST", path, body);
        sessionToken = json.getString("token");
        // Records the issuing forum so that request() attaches the token only to URLs under this
        // base; a token from module 3's forum is not sent to a module with a different base URL.
        sessionState = baseUrl(moduleId);
        return true;
    }

    /** Loads the signed-in member, or leaves a guest session when there is no token. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Calling getSession here also makes this module the current one for login().
        ForumSession session = getSession(moduleId);
        // Without a token no request is made and the session becomes a guest session.
        if (!hasCredentials()) {
            session.user = null;
            return;
        }
        // If the forum rejects the token this throws ForumException, and session.user keeps its
        // previous value because it is assigned only at the end.
        JSONObject json = (JSONObject) request(moduleId, "GET", "me", null);
        ForumSession.User user = new ForumSession.User();
        // id is required, since getLong throws JSONException when it is missing; the other fields
        // fall back to empty or false.
        user.id = json.getLong("id");
        user.name = json.optString("name");
        user.avatarUrl = json.optString("avatarUrl");
        user.canSearch = json.optBoolean("canSearch");
        user.canMessage = json.optBoolean("canMessage");
        user.canConversation = json.optBoolean("canConversation");
        user.restricted = json.optBoolean("restricted");
        session.user = user;
    }

    /** Signs out at the forum and drops the module's member; false when the forum did not confirm. */
    public boolean clearSession(long moduleId) {
        // Starts true so that a guest, who sends no logout request, counts as confirmed.
        boolean confirmed = true;
        try {
            if (hasCredentials()) {
                // Any failure here, whether network or forum, only turns the result false; the
                // module's member is dropped regardless.
                request(moduleId, "POST", "logout", null);
            }
        } catch (Exception ex) {
            confirmed = false;
        }
        getSession(moduleId).user = null;
        return confirmed;
    }

    /**
     * Only ForumException is caught into the result, leaving success false and setting the forum's
     * message. Network failures and malformed JSON still propagate as exceptions, so callers must
     * handle both routes.
     */
    public ForumResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ForumResult<ForumStatistics> result = new ForumResult<ForumStatistics>();
        try {
            JSONObject json = (JSONObject) request(moduleId, "GET", "statistics", null);
            ForumStatistics statistics = new ForumStatistics();
            // count() leaves an absent or null count as null, so a missing statistic stays
            // distinct from 0.
            statistics.totalThreads = count(json, "totalThreads");
            statistics.totalPosts = count(json, "totalPosts");
            statistics.totalMembers = count(json, "totalMembers");
            statistics.activeMembers = count(json, "activeMembers");
            statistics.totalOnline = count(json, "totalOnline");
            statistics.guestOnline = count(json, "guestOnline");
            result.data = statistics;
            result.success = true;
        } catch (ForumException ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    /**
     * Rows of what the forum returns at path: for a list, each item's labelKey and valueKey; for
     * a single object, one row per field.
     */
    public ForumResult<List<LabelValue>> getRows(long moduleId, String path, String labelKey, String valueKey)
            throws IOException, JSONException {
        ForumResult<List<LabelValue>> result = new ForumResult<List<LabelValue>>();
        try {
            // The reply may be an array or an object; request() parses either through JSONTokener.
            Object json = request(moduleId, "GET", path, null);
            List<LabelValue> rows = new ArrayList<LabelValue>();
            if (json instanceof JSONArray) {
                JSONArray items = (JSONArray) json;
                for (int i = 0; i < items.length(); i++) {
                    // A missing key gives an empty string, so an item lacking valueKey still
                    // yields a row. For example, [{"name":"alice","postCount":2}] with keys name
                    // and postCount gives the row alice / 2.
                    rows.add(row(items.getJSONObject(i).optString(labelKey), items.getJSONObject(i).optString(valueKey)));
                }
            } else {
                // Rows follow the order in which keys() yields the object's fields.
                JSONObject item = (JSONObject) json;
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    rows.add(row(key, item.optString(key)));
                }
            }
            result.data = rows;
            result.success = true;
        } catch (ForumException ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    private static LabelValue row(String label, String value) {
        LabelValue row = new LabelValue();
        row.label = label;
        row.value = value;
        return row;
    }

    /**
     * Returns null for a key that is absent or JSON null; otherwise it uses getLong, which throws
     * JSONException for a value it cannot read as a number.
     */
    private static Long count(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getLong(key);
    }

    /**
     * Ensures a trailing slash so that paths join as base + path: a module URL ending in /forum
     * becomes /forum/, and "config" then gives /forum/config. sessionState is built the same way,
     * which keeps the comparison in request() exact.
     */
    private String baseUrl(long moduleId) {
        String url = moduleManager.getModule(moduleId).getUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Returns the parsed JSON value, which may be an object or an array. An empty body becomes an
     * empty JSONObject, so callers that cast to JSONObject still work when, for example, logout
     * answers with no body.
     */
    private Object request(long moduleId, String method, String path, JSONObject body) throws IOException, JSONException {
        String base = baseUrl(moduleId);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Ten-second limits on connecting and on each read, so a silent forum ends in an
            // IOException instead of a hang.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Reads the volatile token once, so the check and the header use the same value even
            // if another thread signs in meanwhile.
            String token = sessionToken;
            if (token != null && base.equals(sessionState)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Try-with-resources closes the stream, which finishes the body before
                // getResponseCode() waits for the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 and above is read from the error stream, which can be null; read()
            // turns null into an empty string.
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            Object json = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
            if (code >= 400) {
                // A JSON error body with a message field gives that message. An array or an empty
                // body gives a null message.
                throw new ForumException(json instanceof JSONObject ? ((JSONObject) json).optString("message", null) : null);
            }
            return json;
        } finally {
            // Runs on every path, including a thrown ForumException.
            connection.disconnect();
        }
    }

    /**
     * Collects the whole body and decodes it as UTF-8, closing the stream in every case.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
