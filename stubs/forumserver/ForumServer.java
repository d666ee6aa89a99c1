// Stand-in for the forum server that ForumManager talks to: a small HTTP server on this machine's
// loopback address, working from forum.json beside it. It answers the forum's config, signs members
// in and out with a session cookie, counts the statistics from its data and its open sessions, and
// serves the members' avatars. Tests start it on a free port; the start command on the configured one.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ForumServer {
    /** The forum's switches, members and threads. */
    public final JSONObject data;
    /** Open sessions: id to the signed-in member's name, or null for a guest. */
    public final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public ForumServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(resource("forum.json"), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/avatar/")) {
                JSONObject member = member("avatar", path.substring("/avatar/".length()));
                if (member == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", resource(member.getString("avatar")));
                }
                return;
            }
            String session = session(exchange);
            Map<String, String> form = form(exchange);
            JSONObject answer = new JSONObject().put("success", true);
            switch (path) {
                case "/config":
                    for (String name : new String[] {"registration", "membersVisible", "guestSearch", "conversations"}) {
                        answer.put(name, data.getString(name));
                    }
                    break;
                case "/signin":
                    JSONObject member = member("name", form.get("name"));
                    if (member == null || !member.getString("password").equals(form.get("password"))) {
                        answer.put("success", false).put("message", "Wrong user name or password.");
                    } else {
                        sessions.remove(session);
                        newSession(exchange, member.getString("name"));
                        JSONObject user = new JSONObject().put("id", member.getLong("id"))
                                .put("name", member.getString("name"))
                                .put("messages", member.getBoolean("messages"))
                                .put("restricted", member.getBoolean("restricted"));
                        if (member.has("avatar")) {
                            user.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                                    + "/avatar/" + member.getString("avatar"));
                        }
                        answer.put("user", user);
                    }
                    break;
                case "/signout":
                    answer.put("success", sessions.remove(session) != null);
                    break;
                case "/statistics":
                    if (!data.getString("statistics").equals("1")) {
                        answer.put("success", false).put("message", "Statistics are not available.");
                    } else {
                        answer.put("data", statistics());
                    }
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private JSONObject statistics() throws Exception {
        JSONArray threads = data.getJSONArray("threads");
        int posts = 0;
        Set<String> authors = new HashSet<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int j = 0; j < threadPosts.length(); j++) {
                authors.add(threadPosts.getJSONObject(j).getString("author"));
            }
        }
        synchronized (sessions) {
            return new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                    .put("totalMembers", data.getJSONArray("members").length())
                    .put("activeMembers", authors.size()).put("totalOnline", sessions.size())
                    .put("guestOnline", Collections.frequency(sessions.values(), null));
        }
    }

    private JSONObject member(String key, String value) throws Exception {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).optString(key).equals(value)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** The request's open session, or a new guest session with its cookie. */
    private String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("session=") && sessions.containsKey(cookie.substring(8))) {
            return cookie.substring(8);
        }
        return newSession(exchange, null);
    }

    private String newSession(HttpExchange exchange, String memberName) {
        String id = new BigInteger(128, random).toString(36);
        sessions.put(id, memberName);
        exchange.getResponseHeaders().set("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
        return id;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ForumServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
