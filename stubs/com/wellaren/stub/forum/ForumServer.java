/*
 * Stand-in for the forum server that a forum module talks to, which is not to be had here: a small
 * HTTP server answering the app's plain JSON calls from its own data (members with passwords,
 * threads and posts, private messages, conversations), computing every answer. Start it with
 * ForumServer.start(port), or from the command line (see README.md).
 */
package com.wellaren.stub.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    /** How long a visitor counts as online after its last call. */
    private static final long ONLINE_MILLIS = 15 * 60 * 1000L;

    private static final class Member {
        final long id;
        final String name;
        final String password;
        final long joined = System.currentTimeMillis();
        boolean canSearch = true;
        boolean canMessage = true;
        boolean canConversation = true;
        boolean restricted;

        Member(long id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    private static final class Post {
        final long threadId;
        final Member author;
        final String text;

        Post(long threadId, Member author, String text) {
            this.threadId = threadId;
            this.author = author;
            this.text = text;
        }
    }

    private static final class Message {
        final Member from;
        final Member to;
        final String subject;

        Message(Member from, Member to, String subject) {
            this.from = from;
            this.to = to;
            this.subject = subject;
        }
    }

    private static final class Conversation {
        final String title;
        final List<Member> participants;
        final Member lastPoster;

        Conversation(String title, List<Member> participants, Member lastPoster) {
            this.title = title;
            this.participants = participants;
            this.lastPoster = lastPoster;
        }
    }

    /** The forum's settings, as "1" or "0": open sign-up, members list and search for guests, statistics for guests. */
    public volatile String signUp = "1";
    public volatile String peopleAccess = "1";
    public volatile String guestSearch = "1";
    public volatile String statisticsAccess = "1";
    /** Names of the statistics the forum does not give. */
    public final Set<String> hiddenStatistics = ConcurrentHashMap.newKeySet();

    private final List<Member> members = new ArrayList<Member>();
    private final List<String> threads = new ArrayList<String>();
    private final List<Post> posts = new ArrayList<Post>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final Map<String, Member> tokens = new ConcurrentHashMap<String, Member>();
    private final Map<Long, Long> membersSeen = new ConcurrentHashMap<Long, Long>();
    private final Map<String, Long> guestsSeen = new ConcurrentHashMap<String, Long>();
    private HttpServer server;

    private ForumServer() {
        Member admin = addMember("admin", "admin-pass");
        Member alice = addMember("alice", "alice-pass");
        Member bob = addMember("bob", "bob-pass");
        bob.canMessage = false;
        bob.canConversation = false;
        bob.canSearch = false;
        Member carol = addMember("carol", "carol-pass");
        carol.restricted = true;
        carol.canMessage = false;
        addThread(admin, "Welcome to the forum", "Read the rules before posting.");
        addThread(alice, "Building a castle", "Share your castle designs here.");
        posts.add(new Post(1, alice, "My first castle has four towers."));
        posts.add(new Post(1, bob, "Nice, mine has a moat."));
        messages.add(new Message(admin, alice, "Welcome aboard"));
        messages.add(new Message(bob, alice, "Castle tips"));
        messages.add(new Message(alice, admin, "Thanks"));
        List<Member> builders = new ArrayList<Member>();
        builders.add(alice);
        builders.add(admin);
        conversations.add(new Conversation("Server build team", builders, admin));
    }

    /** Starts a forum with its own data on this machine's loopback address. */
    public static ForumServer start(int port) throws IOException {
        ForumServer forum = new ForumServer();
        forum.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        forum.server.createContext("/", forum::handle);
        forum.server.start();
        return forum;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Forum stand-in listening on http://localhost:" + port + "/");
    }

    private synchronized Member addMember(String name, String password) {
        Member member = new Member(members.size() + 1, name, password);
        members.add(member);
        return member;
    }

    private synchronized void addThread(Member author, String title, String text) {
        threads.add(title);
        posts.add(new Post(threads.size(), author, text));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (ForumError error) {
            status = error.status;
            answer = "{\"message\":" + JSONObject.quote(error.getMessage()) + "}";
        } catch (Exception ex) {
            status = 500;
            answer = "{\"message\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class ForumError extends Exception {
        final int status;

        ForumError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized Object answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String method = exchange.getRequestMethod();
        Member me = visitor(exchange);
        if (method.equals("POST") && path.equals("login")) {
            JSONObject body = body(exchange);
            for (Member member : members) {
                if (member.name.equalsIgnoreCase(body.optString("name")) && member.password.equals(body.optString("password"))) {
                    return signIn(member);
                }
            }
            throw new ForumError(401, "Incorrect name or password.");
        }
        if (method.equals("POST") && path.equals("register")) {
            JSONObject body = body(exchange);
            String name = body.optString("name").trim();
            if (!"1".equals(signUp)) {
                throw new ForumError(403, "Sign-up is closed.");
            }
            if (name.isEmpty() || body.optString("password").length() < 4) {
                throw new ForumError(400, "Give a name and a password of at least 4 characters.");
            }
            for (Member member : members) {
                if (member.name.equalsIgnoreCase(name)) {
                    throw new ForumError(409, "That name is taken.");
                }
            }
            return signIn(addMember(name, body.optString("password")));
        }
        if (method.equals("POST") && path.equals("logout")) {
            tokens.values().remove(me);
            if (me != null) {
                membersSeen.remove(me.id);
            }
            return new JSONObject();
        }
        if (!method.equals("GET")) {
            throw new ForumError(405, "Not allowed.");
        }
        if (path.equals("config")) {
            return new JSONObject().put("signUp", signUp).put("peopleAccess", peopleAccess).put("guestSearch", guestSearch);
        }
        if (path.equals("statistics")) {
            if (me == null && !"1".equals(statisticsAccess)) {
                throw new ForumError(403, "Statistics are for members only.");
            }
            return statistics();
        }
        if (path.equals("search")) {
            if (me == null ? !"1".equals(guestSearch) : !me.canSearch) {
                throw new ForumError(403, "You may not search this forum.");
            }
            return search(query(exchange, "q").toLowerCase(Locale.ROOT));
        }
        if (path.equals("members") || path.startsWith("members/")) {
            if (me == null ? !"1".equals(peopleAccess) : me.restricted && !path.equals("members/" + me.id)) {
                throw new ForumError(403, "You may not see the members.");
            }
            if (path.equals("members")) {
                JSONArray list = new JSONArray();
                for (Member member : members) {
                    list.put(new JSONObject().put("id", member.id).put("name", member.name).put("postCount", postCount(member)));
                }
                return list;
            }
            for (Member member : members) {
                if (path.equals("members/" + member.id)) {
                    return new JSONObject().put("name", member.name).put("postCount", postCount(member))
                            .put("joined", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(member.joined)));
                }
            }
            throw new ForumError(404, "No such member.");
        }
        if (me == null) {
            throw new ForumError(401, "Sign in first.");
        }
        if (path.equals("me")) {
            return new JSONObject().put("id", me.id).put("name", me.name).put("avatarUrl", "")
                    .put("canSearch", me.canSearch).put("canMessage", me.canMessage)
                    .put("canConversation", me.canConversation).put("restricted", me.restricted);
        }
        if (path.equals("messages")) {
            if (!me.canMessage) {
                throw new ForumError(403, "You may not use private messages.");
            }
            JSONArray list = new JSONArray();
            for (Message message : messages) {
                if (message.to == me) {
                    list.put(new JSONObject().put("subject", message.subject).put("sender", message.from.name));
                }
            }
            return list;
        }
        if (path.equals("conversations")) {
            if (!me.canConversation) {
                throw new ForumError(403, "You may not take part in conversations.");
            }
            JSONArray list = new JSONArray();
            for (Conversation conversation : conversations) {
                if (conversation.participants.contains(me)) {
                    list.put(new JSONObject().put("title", conversation.title).put("lastPoster", conversation.lastPoster.name));
                }
            }
            return list;
        }
        throw new ForumError(404, "No such page.");
    }

    private JSONObject signIn(Member member) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, member);
        membersSeen.put(member.id, System.currentTimeMillis());
        return new JSONObject().put("token", token);
    }

    /** The signed-in member of the call, or null for a guest; either is seen online now. */
    private Member visitor(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Member member = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (member != null) {
            membersSeen.put(member.id, System.currentTimeMillis());
        } else {
            guestsSeen.put(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")), System.currentTimeMillis());
        }
        return member;
    }

    private JSONObject statistics() throws Exception {
        Set<Member> active = new HashSet<Member>();
        for (Post post : posts) {
            active.add(post.author);
        }
        JSONObject statistics = new JSONObject()
                .put("totalThreads", threads.size())
                .put("totalPosts", posts.size())
                .put("totalMembers", members.size())
                .put("activeMembers", active.size())
                .put("totalOnline", online(membersSeen))
                .put("guestOnline", online(guestsSeen));
        for (String hidden : hiddenStatistics) {
            statistics.remove(hidden);
        }
        return statistics;
    }

    private static int online(Map<?, Long> seen) {
        int count = 0;
        for (long last : seen.values()) {
            if (System.currentTimeMillis() - last < ONLINE_MILLIS) {
                count++;
            }
        }
        return count;
    }

    private JSONArray search(String words) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < threads.size(); i++) {
            if (!words.isEmpty() && threads.get(i).toLowerCase(Locale.ROOT).contains(words)) {
                results.put(new JSONObject().put("type", "thread").put("text", threads.get(i)).put("author", threadAuthor(i + 1)));
            }
        }
        for (Post post : posts) {
            if (!words.isEmpty() && post.text.toLowerCase(Locale.ROOT).contains(words)) {
                results.put(new JSONObject().put("type", "post").put("text", post.text).put("author", post.author.name));
            }
        }
        return results;
    }

    private String threadAuthor(long threadId) {
        for (Post post : posts) {
            if (post.threadId == threadId) {
                return post.author.name;
            }
        }
        return "";
    }

    private int postCount(Member member) {
        int count = 0;
        for (Post post : posts) {
            if (post.author == member) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.size() == 0 ? new JSONObject() : new JSONObject(out.toString("UTF-8"));
    }

    private static String query(HttpExchange exchange, String name) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }
}
