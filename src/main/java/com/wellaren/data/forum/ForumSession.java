/*
 * Shared between threads: background tasks set config and user while screens read the checks, so
 * both fields are volatile. Each check copies user into a local once, so the null test and the
 * field read see the same object even if user changes in between. A null user means signed out.
 */
package com.wellaren.data.forum;

/**
 * What the app knows of one forum module: the forum's config and the signed-in member. What the
 * member may do is read from what the forum returned for them.
 */
public class ForumSession {
    public static class Config {
        public String signUp;
        public String peopleAccess;
        public String guestSearch;
    }

    public static class User {
        public long id;
        public String name;
        public String avatarUrl;
        public boolean canSearch;
        public boolean canMessage;
        public boolean canConversation;
        public boolean restricted;
    }

    public final long moduleId;
    public volatile Config config;
    public volatile User user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    /** Members search by their own right, guests when the forum's guestSearch is "1". */
    public boolean canSearch() {
        User current = user;
        if (current != null) {
            return current.canSearch;
        }
        // For a guest, a missing config gives false, and only the exact string "1" allows search.
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean canMessage() {
        User current = user;
        return current != null && current.canMessage;
    }

    public boolean canConversation() {
        User current = user;
        return current != null && current.canConversation;
    }

    public boolean isRestricted() {
        User current = user;
        return current != null && current.restricted;
    }
}
