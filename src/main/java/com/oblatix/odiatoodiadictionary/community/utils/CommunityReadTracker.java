/*
 * Records on the device which community posts have been read and when the community was last
 * visited, in a private SharedPreferences file. Read post ids are stored as one string set. Each
 * method takes a fresh copy through getReadPostIds, changes it, and writes it back with apply only
 * when something changed. Unread counts and the new-since-last-visit check compare a given post
 * list against that set and the stored timestamp. One process-wide instance is built from the
 * application context.
 */
package com.oblatix.odiatoodiadictionary.community.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.oblatix.odiatoodiadictionary.community.models.Post;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommunityReadTracker {
    private static final String TAG = "CommunityReadTracker";
    private static final String PREFS_NAME = "community_read_tracker";
    private static final String KEY_READ_POST_IDS = "read_post_ids";
    private static final String KEY_LAST_VISIT_TIME = "last_visit_time";

    /**
     * Created lazily on the first getInstance call; synchronized creation keeps it to one per
     * process.
     */
    private static CommunityReadTracker instance;
    private final SharedPreferences prefs;

    private CommunityReadTracker(Context context) {
        // Uses the application context, so the long-lived singleton holds no Activity.
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CommunityReadTracker getInstance(Context context) {
        if (instance == null) {
            instance = new CommunityReadTracker(context);
        }
        return instance;
    }

    /**
     * Mark a specific post as read
     */
    public void markPostAsRead(String postId) {
        Set<String> readPostIds = getReadPostIds();
        // add returns false for an id already present, so a repeat call writes nothing.
        if (readPostIds.add(postId)) {
            Log.d(TAG, "Marking post as read: " + postId);
            prefs.edit().putStringSet(KEY_READ_POST_IDS, readPostIds).apply();
        }
    }

    /**
     * Mark multiple posts as read
     */
    public void markPostsAsRead(List<Post> posts) {
        Set<String> readPostIds = getReadPostIds();
        boolean hasChanges = false;

        for (Post post : posts) {
            // Ids already read, or repeated within the list, do not set the flag.
            if (readPostIds.add(post.getId())) {
                hasChanges = true;
            }
        }

        if (hasChanges) {
            // The count is the whole list, not only the newly marked ones. For example, 5 posts
            // with 3 already read still logs 5.
            Log.d(TAG, "Marking " + posts.size() + " posts as read");
            prefs.edit().putStringSet(KEY_READ_POST_IDS, readPostIds).apply();
        }
    }

    /**
     * Check if a post has been read
     */
    public boolean isPostRead(String postId) {
        Set<String> readPostIds = getReadPostIds();
        return readPostIds.contains(postId);
    }

    /**
     * Get count of unread posts from a list
     */
    public int getUnreadPostCount(List<Post> posts) {
        Set<String> readPostIds = getReadPostIds();
        int unreadCount = 0;

        for (Post post : posts) {
            // For example, posts A, B, C, D with A and B read gives 2.
            if (!readPostIds.contains(post.getId())) {
                unreadCount++;
            }
        }

        Log.d(TAG, "Unread post count: " + unreadCount + " out of " + posts.size() + " total posts");
        return unreadCount;
    }

    /**
     * Check if there are any unread posts
     */
    public boolean hasUnreadPosts(List<Post> posts) {
        return getUnreadPostCount(posts) > 0;
    }

    /**
     * Update last visit time to current time
     */
    public void updateLastVisitTime() {
        long currentTime = System.currentTimeMillis();
        prefs.edit().putLong(KEY_LAST_VISIT_TIME, currentTime).apply();
        Log.d(TAG, "Updated last visit time: " + currentTime);
    }

    /**
     * Get last visit time
     */
    public long getLastVisitTime() {
        // 0 means no visit has been recorded, including after clearAllReadData.
        return prefs.getLong(KEY_LAST_VISIT_TIME, 0);
    }

    /**
     * Check if there are new posts since last visit
     */
    public boolean hasNewPostsSinceLastVisit(List<Post> posts) {
        long lastVisitTime = getLastVisitTime();
        // With no recorded visit, any non-empty list counts as new, even if its posts are marked
        // read.
        if (lastVisitTime == 0) {
            // First time visit - consider all posts new
            return !posts.isEmpty();
        }

        for (Post post : posts) {
            // Posts with no creation time are skipped. A post counts only if it was created
            // strictly after the last visit and is unread. isPostRead reloads the stored set on
            // each call.
            if (post.getCreatedAt() != null &&
                    post.getCreatedAt().getTime() > lastVisitTime &&
                    !isPostRead(post.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clear all read post data
     */
    public void clearAllReadData() {
        Log.d(TAG, "Clearing all read post data");
        // Clears the whole file, so the read ids and the last visit time both go. The next
        // new-posts check then takes the first-visit branch.
        prefs.edit().clear().apply();
    }

    /**
     * Get the set of read post IDs
     */
    private Set<String> getReadPostIds() {
        Set<String> defaultSet = new HashSet<>();
        Set<String> storedIds = prefs.getStringSet(KEY_READ_POST_IDS, defaultSet);
        // Returns a new set, so callers can add or remove ids without touching the set the
        // preferences object hands out.
        return new HashSet<>(storedIds != null ? storedIds : defaultSet);
    }

    /**
     * Get debug info about tracked posts
     */
    public String getDebugInfo() {
        Set<String> readIds = getReadPostIds();
        long lastVisit = getLastVisitTime();
        // A stored 0 prints as Never.
        return "Read Posts: " + readIds.size() + ", Last Visit: " +
                (lastVisit > 0 ? new Date(lastVisit).toString() : "Never");
    }

    /**
     * Mark a post as unread (for testing purposes)
     */
    public void markPostAsUnread(String postId) {
        Set<String> readPostIds = getReadPostIds();
        // remove returns false when the id was not marked, and then nothing is written.
        if (readPostIds.remove(postId)) {
            Log.d(TAG, "Marking post as unread (for testing): " + postId);
            prefs.edit().putStringSet(KEY_READ_POST_IDS, readPostIds).apply();
        }
    }
}
