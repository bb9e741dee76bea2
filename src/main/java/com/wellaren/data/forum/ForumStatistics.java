/*
 * Boxed Longs keep a missing figure null, distinct from a real count of 0.
 */
package com.wellaren.data.forum;

/** The forum's figures; a count the forum does not give stays null. */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
