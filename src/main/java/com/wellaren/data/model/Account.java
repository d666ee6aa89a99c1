/*
 * Holds one module's forum state, which ForumManager fills in as it loads. The checks below turn
 * that state into yes-or-no answers, and each one is false while a part it needs is still null.
 */
package com.wellaren.data.model;

/**
 * What is known of one forum module: the forum's config and the signed-in user, each null until
 * loaded.
 */
public final class Account {
    public final long moduleId;
    public ForumConfig forumConfig;
    public User user;

    public Account(long moduleId) {
        this.moduleId = moduleId;
    }

    /** The forum's switches, each "1" or "0". */
    public static final class ForumConfig {
        public String registrationEnabled;
        public String membersVisible;
        public String guestSearchEnabled;
        public String conversationsEnabled;
    }

    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
        public boolean canSendMessages;
        public boolean restricted;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canGuestSearch() {
        // Only the exact string "1" counts, so a null config, a null switch and "0" all give
        // false.
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean canSendMessages() {
        return user != null && user.canSendMessages;
    }

    public boolean canUseConversations() {
        // Needs both a signed-in user and the forum's switch, so a guest gets false even when the
        // forum allows conversations.
        return user != null && forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }
}
