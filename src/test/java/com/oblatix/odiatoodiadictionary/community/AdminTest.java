/*
 * Exercises the community screen's admin-only actions: pinning, deleting a post together with its
 * comments and notifications, reviewing flagged content, statistics, and the notification
 * clean-up. Each test seeds data through CommunityManager or Firestore, signs in as the admin
 * account, opens the screen and drives its menus and confirmation dialogs, then asserts both the
 * stored documents and the shown views. Manager calls pass a callback that fails the test on any
 * error the test does not expect.
 */
package com.oblatix.odiatoodiadictionary.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.models.Notification;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class AdminTest extends CommunityTestBase {
    /**
     * Makes any unexpected error from a manager call fail the test at once instead of passing
     * unnoticed.
     */
    private static final CommunityManager.ActionCallback EXPECT_SUCCESS = new CommunityManager.ActionCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String error) {
            throw new AssertionError(error);
        }
    };

    private static CommunityManager manager() {
        return CommunityManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A post by Ravi with a comment by Asha, which notified Ravi. */
    private String postWithComment() {
        String postId = addPost("ଜୟ ଜଗନ୍ନାଥ", signIn("ravi@example.org", "Ravi").getUid(), 1_000);
        signIn("asha@example.org", "Asha");
        // The comment is written while the second user is signed in, so the notification goes to
        // the post's author; idle lets the write and its callbacks finish before the caller reads
        // the store.
        manager().createComment(postId, "ଭଲ କଥା", EXPECT_SUCCESS);
        idle();
        return postId;
    }

    private void openAsAdmin() {
        signIn(ADMIN, "Admin");
        open();
        // Every admin test depends on this check, since adminMenu clicks the menu button that is
        // only visible to the admin.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admin_menu_button).getVisibility());
    }

    private void adminMenu(String item) {
        activity.findViewById(R.id.admin_menu_button).performClick();
        choose(item);
    }

    @Test
    public void theAdminPinsAndUnpinsPostsWhichOthersCannot() {
        String postId = addPost("ଜୟ ଜଗନ୍ନାଥ", signIn("ravi@example.org", "Ravi").getUid(), 1_000);
        // Still signed in as the post's author, a non-admin, so the manager must refuse with
        // exactly this message, and a success would fail the test.
        manager().pinPost(postId, new CommunityManager.ActionCallback() {
            @Override
            public void onSuccess() {
                throw new AssertionError("pinned by a user");
            }

            @Override
            public void onError(String error) {
                assertEquals("Only admins can pin posts", error);
            }
        });
        openAsAdmin();
        tap(row(0), R.id.menu_button);
        // On another user's post the admin's menu lists pin, delete and flag in this order; once
        // the post is pinned, the first item reads "Unpin Post".
        assertEquals(Arrays.asList("Pin Post", "Delete Post", "Flag Post"), popupTitles());
        choose("Pin Post");
        assertEquals(true, document("posts", postId).getBoolean("isPinned"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.pinned_label).getVisibility());

        tap(row(0), R.id.menu_button);
        choose("Unpin Post");
        assertEquals(false, document("posts", postId).getBoolean("isPinned"));
    }

    @Test
    public void deletingAPostTakesItsCommentsAndNotifications() {
        postWithComment();
        // The ordering argument 500 is lower than the commented post's 1_000, so the commented
        // post is row 0 and is the one deleted, leaving this post as the only feed entry.
        addPost("ଅନ୍ୟ", "user0001", 500);
        openAsAdmin();
        tap(row(0), R.id.menu_button);
        choose("Delete Post");
        confirm();
        assertEquals(1, all("posts").size());
        assertTrue(all("comments").isEmpty());
        assertTrue(all("notifications").isEmpty());
        assertEquals(Arrays.asList("ଅନ୍ୟ"), feedTexts());
    }

    @Test
    public void flaggedContentIsDismissedOrDeleted() {
        String postId = postWithComment();
        String commentId = all("comments").get(0).getId();
        manager().flagPost(postId, "Spam", EXPECT_SUCCESS);
        manager().flagComment(commentId, "Other", EXPECT_SUCCESS);
        idle();
        openAsAdmin();
        adminMenu("View Flagged Content");
        Dialog dialog = latestDialog();
        LinearLayout container = dialog.findViewById(R.id.flagged_content_container);
        // The container holds three views; the flagged post is at index 1, and after it is
        // dismissed the flagged comment moves into index 1.
        assertEquals(3, container.getChildCount());
        assertEquals("Post", text(container.getChildAt(1), R.id.content_type));
        assertEquals("1 flags", text(container.getChildAt(1), R.id.flag_count));

        container.getChildAt(1).findViewById(R.id.dismiss_flags_button).performClick();
        idle();
        // Dismissing sets the post's flagCount to zero and removes its flag document, so only the
        // comment's flag of the two remains and the post's view leaves the container.
        assertEquals(0L, document("posts", postId).getData().get("flagCount"));
        assertEquals(1, all("flags").size());
        assertEquals(2, container.getChildCount());
        assertEquals("Comment", text(container.getChildAt(1), R.id.content_type));

        container.getChildAt(1).findViewById(R.id.delete_content_button).performClick();
        confirm();
        assertTrue(all("comments").isEmpty());
        // Deleting the last flagged item reveals the no-flagged-content text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_flagged_content_text).getVisibility());
    }

    @Test
    public void theStatisticsCountPostsCommentsAndFlags() {
        String postId = postWithComment();
        manager().flagPost(postId, "Spam", EXPECT_SUCCESS);
        idle();
        openAsAdmin();
        adminMenu("Community Statistics");
        // Each figure is checked with its trailing newline, so "Total Posts: 1\n" cannot also
        // match a count such as "Total Posts: 10".
        String stats = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(stats, stats.contains("Total Posts: 1\n") && stats.contains("Total Comments: 1\n")
                && stats.contains("Flagged Posts: 1\n") && stats.contains("Flagged Comments: 0\n"));
    }

    @Test
    public void theCleanUpDeletesOldAndLongReadNotifications() {
        // Milliseconds per day. The seeds are 40 days old, 10 days old and read, and 10 days old
        // and unread; only the unread one may survive, so the clean-up must remove both the
        // 40-day-old notification and the 10-day-old read one.
        long day = 24L * 60 * 60 * 1000;
        Notification old = new Notification("u1", "like", "p1", "u2", "Asha", "old");
        old.setTimestamp(new Date(System.currentTimeMillis() - 40 * day));
        Notification read = new Notification("u1", "like", "p1", "u2", "Asha", "read");
        read.setTimestamp(new Date(System.currentTimeMillis() - 10 * day));
        read.setRead(true);
        Notification unread = new Notification("u1", "like", "p1", "u2", "Asha", "unread");
        unread.setTimestamp(new Date(System.currentTimeMillis() - 10 * day));
        for (Notification notification : new Notification[]{old, read, unread}) {
            // Written straight to Firestore instead of through CommunityManager, so each document
            // keeps the timestamp and read flag set above.
            FirebaseFirestore.getInstance().collection("notifications").add(notification);
        }
        openAsAdmin();
        adminMenu("Clean Up Notifications");
        confirm();
        assertEquals("Old notifications cleaned up successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, all("notifications").size());
        assertEquals("unread", all("notifications").get(0).getString("message"));
    }
}
