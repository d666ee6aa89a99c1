/*
 * Holds the six counts that ForumManager.getStatistics reads from the data object of the forum's
 * statistics answer.
 */
package com.wellaren.data.forum;

/**
 * The forum's figures; each is null when the forum did not send it.
 */
public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
