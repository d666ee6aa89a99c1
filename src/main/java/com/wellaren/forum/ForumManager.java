/*
 * Sends each request for a module to that module's url from Config and reads the answer as one
 * JSON object. It turns the answer into Account fields or ServiceResponse objects. loadUser signs
 * in with the credentials given to setCredentials, and the cookie from the latest Set-Cookie
 * header goes out with every later request. After a successful sign-in, session is taken from that
 * cookie. request and the small accessors synchronize on the manager, so only one request runs at
 * a time.
 */
package com.wellaren.forum;

import com.wellaren.context.Config;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.Account;
import com.wellaren.service.response.ServiceResponse;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum server of each module over HTTP, with JSON answers, and keeps the credentials
 * and the session that go with the requests.
 */
public final class ForumManager {
    /** The signed-in session's id, null when none. */
    public String session;
    /** The cookie that goes with every request, null when none. */
    public String sessionCookies;

    private final Config config;
    /**
     * One Account per module id, made on first use by getAccount and kept for the life of the
     * manager, so screens and tasks share the same object.
     */
    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    /**
     * Shared by every module: there is only one pair of credentials at a time, read by loadUser
     * and cleared by signOut or by a refused sign-in.
     */
    private String userName;
    private String password;

    public ForumManager(Config config) {
        this.config = config;
    }

    public synchronized Account getAccount(long moduleId) {
        Account account = accounts.get(moduleId);
        if (account == null) {
            account = new Account(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public synchronized boolean hasCredentials() {
        return userName != null && password != null;
    }

    public synchronized void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * The answer keys registration, membersVisible, guestSearch and conversations map to
     * ForumConfig fields; a missing key leaves its field null, which the Account checks treat as
     * off.
     */
    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        JSONObject answer = request(moduleId, "/config", null);
        Account.ForumConfig forumConfig = new Account.ForumConfig();
        forumConfig.registrationEnabled = answer.optString("registration", null);
        forumConfig.membersVisible = answer.optString("membersVisible", null);
        forumConfig.guestSearchEnabled = answer.optString("guestSearch", null);
        forumConfig.conversationsEnabled = answer.optString("conversations", null);
        // The whole config object is replaced, never merged, so a key that the forum stops sending
        // becomes null.
        getAccount(moduleId).forumConfig = forumConfig;
    }

    /**
     * Signs in with the credentials held here and sets the account's user: null when there are none
     * or the forum refuses them, and then refused credentials are forgotten.
     */
    public ServiceResponse<Account.User> loadUser(long moduleId) throws IOException, JSONException {
        ServiceResponse<Account.User> response = new ServiceResponse<Account.User>();
        // Without both credentials no request is sent: success stays false, data stays null, and
        // the account's user is cleared below.
        if (hasCredentials()) {
            // URLEncoder turns spaces into "+" and escapes "&" and "=", so a password such as "a&b
            // c" is sent as "a%26b+c" and cannot split the form.
            JSONObject answer = request(moduleId, "/signin",
                    "name=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
            // optBoolean gives false when success is missing, which then counts as a refusal and
            // clears the credentials.
            response.success = answer.optBoolean("success");
            response.message = answer.optString("message", null);
            if (response.success) {
                JSONObject json = answer.getJSONObject("user");
                Account.User user = new Account.User();
                user.userId = json.getLong("id");
                user.userName = json.getString("name");
                user.avatarUrl = json.optString("avatarUrl", null);
                user.canSendMessages = json.optBoolean("messages");
                user.restricted = json.optBoolean("restricted");
                response.data = user;
                // Takes the kept cookie's value after its first '=': a kept cookie "sid=abc" gives
                // session "abc". This relies on request having kept a cookie from this answer or
                // from an earlier one.
                session = sessionCookies.substring(sessionCookies.indexOf('=') + 1);
            } else {
                // Forgetting refused credentials makes hasCredentials false, so later calls send
                // nothing until setCredentials is called again.
                setCredentials(null, null);
            }
        }
        // Runs on every path, so a refusal or missing credentials sets the account's user to null
        // and isSignedIn turns false.
        getAccount(moduleId).user = response.data;
        return response;
    }

    /**
     * Ends the session at the forum and forgets the credentials; true when the forum ended one.
     */
    public boolean signOut(long moduleId) {
        // The credentials are cleared first, so they are gone even when the request then fails and
        // false is returned.
        setCredentials(null, null);
        try {
            // An empty form, unlike null, makes request send a POST with no body.
            return request(moduleId, "/signout", "").optBoolean("success");
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
            return false;
        }
    }

    public ServiceResponse<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject answer = request(moduleId, "/statistics", null);
        ServiceResponse<ForumStatistics> response = new ServiceResponse<ForumStatistics>();
        response.success = answer.optBoolean("success");
        response.message = answer.optString("message", null);
        // data is read whether or not success is true; without a data object, response.data stays
        // null.
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            response.data = new ForumStatistics();
            response.data.totalThreads = figure(data, "totalThreads");
            response.data.totalPosts = figure(data, "totalPosts");
            response.data.totalMembers = figure(data, "totalMembers");
            response.data.activeMembers = figure(data, "activeMembers");
            response.data.totalOnline = figure(data, "totalOnline");
            response.data.guestOnline = figure(data, "guestOnline");
        }
        return response;
    }

    private static Integer figure(JSONObject data, String name) throws JSONException {
        // A missing figure stays null rather than 0, and a value that is not a number makes getInt
        // throw JSONException. For example, {"totalThreads":12} gives totalThreads 12 and every
        // other figure null.
        return data.has(name) ? data.getInt(name) : null;
    }

    /**
     * GET, or POST of the form when there is one, with the session's cookie; keeps the cookie that
     * the forum sets.
     */
    private synchronized JSONObject request(long moduleId, String path, String form) throws IOException, JSONException {
        // The module url and the path are joined as plain strings, and config.module throws for an
        // unknown module id before anything is sent.
        HttpURLConnection connection = (HttpURLConnection) new URL(config.module(moduleId).url + path).openConnection();
        try {
            if (sessionCookies != null)
                connection.setRequestProperty("Cookie", sessionCookies);
            // A null form means GET; any form, even an empty one, turns on output, which makes
            // HttpURLConnection send a POST.
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws IOException for an HTTP error status, so no cookie is kept
            // from such an answer and the caller gets the exception.
            InputStream in = connection.getInputStream();
            String cookie = connection.getHeaderField("Set-Cookie");
            // Only the first name=value pair is kept: "sid=abc; Path=/" becomes "sid=abc", and the
            // cookie's attributes are dropped.
            if (cookie != null)
                sessionCookies = cookie.split(";", 2)[0];
            // Reads the whole body as one string; an empty body throws NoSuchElementException, and
            // a body that is not a JSON object throws JSONException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            // disconnect sits in finally, so it runs even when the request throws.
            connection.disconnect();
        }
    }
}
