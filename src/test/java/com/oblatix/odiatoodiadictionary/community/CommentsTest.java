/*
 * Covers commenting on community posts: writing a comment in the comments dialog, the notification
 * to the post's author, the keyboard send action, the sign-in check, the comment menu per role,
 * and flagging posts and comments. Each test seeds one post through postByRavi, usually signs in a
 * second user, opens the community screen and reaches the comments dialog through the post row's
 * comment button. It then asserts the stored comments, flags, counters and notifications alongside
 * the rows the dialog and the feed show.
 */
package com.oblatix.odiatoodiadictionary.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.dialogs.CommentsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommentsTest extends CommunityTestBase {
    /**
     * The post author's uid and the post id, both set by postByRavi at the start of each test.
     */
    private String author;
    private String postId;

    private void postByRavi() {
        author = signIn("ravi@example.org", "Ravi").getUid();
        postId = addPost("ଜୟ ଜଗନ୍ନାଥ", author, 1_000);
    }

    /** Opens the post's comments from its row, as the app does. */
    private CommentsDialog openComments() {
        tap(row(0), R.id.comment_button);
        // The cast throws ClassCastException unless the comment button's tap left a CommentsDialog
        // as the latest dialog.
        return (CommentsDialog) latestDialog();
    }

    private static void send(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.comment_input)).setText(text);
        dialog.findViewById(R.id.send_button).performClick();
        // idle lets the send's write and any posted view update finish before the caller asserts.
        idle();
    }

    private static int shown(Dialog dialog) {
        return ((RecyclerView) dialog.findViewById(R.id.comments_recycler_view)).getAdapter().getItemCount();
    }

    private View commentMenu(int position) {
        RecyclerView comments = row(0).findViewById(R.id.post_comments);
        // The row's inline comment list must be laid out before its view holders exist; on an
        // unlaid list findViewHolderForAdapterPosition returns null and the next call throws.
        layOut(comments);
        return comments.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.comment_menu_button);
    }

    @Test
    public void commentsAreListedAndANewOneNotifiesThePostsAuthor() {
        postByRavi();
        signIn("asha@example.org", "Asha");
        open();
        CommentsDialog dialog = openComments();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty_comments).getVisibility());

        // Input made only of spaces stores nothing.
        send(dialog, "   ");
        assertTrue(all("comments").isEmpty());

        send(dialog, "ଭଲ କଥା");
        assertEquals(1, shown(dialog));
        // One comment raises the post's commentCount from 0 to 1 and creates a "comment"
        // notification addressed to the post's author, holding the comment text under
        // data.commentText.
        assertEquals(1L, document("posts", postId).getData().get("commentCount"));
        List<QueryDocumentSnapshot> notifications = all("notifications");
        assertEquals("comment", notifications.get(0).getString("type"));
        assertEquals(author, notifications.get(0).getString("userId"));
        assertEquals(Collections.singletonMap("commentText", "ଭଲ କଥା"), notifications.get(0).getData().get("data"));

        dialog.findViewById(R.id.close_button).performClick();
        idle();
        // Once the dialog closes, the feed row shows the new count and the comment in its inline
        // list.
        assertEquals("1", text(row(0), R.id.comment_count));
        assertEquals("ଭଲ କଥା", text(((RecyclerView) row(0).findViewById(R.id.post_comments))
                .findViewHolderForAdapterPosition(0).itemView, R.id.comment_content));
    }

    @Test
    public void enterOnAKeyboardPostsTheCommentOnce() {
        postByRavi();
        open();
        CommentsDialog dialog = openComments();
        EditText input = dialog.findViewById(R.id.comment_input);
        input.setText("ଭଲ କଥା");
        // Two send actions before the looper runs must still store and show a single comment, so
        // the second action must not post the text again.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals(1, all("comments").size());
        assertEquals(1, shown(dialog));
    }

    @Test
    public void nobodySignedInIsAskedToLogInToComment() {
        postByRavi();
        FirebaseAuth.getInstance().signOut();
        open();
        send(openComments(), "ଭଲ କଥା");
        // With nobody signed in, sending only shows a toast and the comments collection stays
        // empty.
        assertEquals("Please login to comment", ShadowToast.getTextOfLatestToast());
        assertTrue(all("comments").isEmpty());
    }

    @Test
    public void theAuthorDeletesOwnCommentsTheAdminAnyAndOthersFlagThem() {
        postByRavi();
        signIn("asha@example.org", "Asha");
        open();
        send(openComments(), "ପ୍ରଥମ");
        send((Dialog) latestDialog(), "ଦ୍ୱିତୀୟ");
        latestDialog().dismiss();
        idle();

        // The commenter's own menu offers only deletion, and confirming it takes the commentCount
        // from 2 to 1.
        commentMenu(0).performClick();
        assertEquals(Collections.singletonList("Delete Comment"), popupTitles());
        choose("Delete Comment");
        confirm();
        assertEquals(1, all("comments").size());
        assertEquals(1L, document("posts", postId).getData().get("commentCount"));

        // The post's author did not write the comment, so the menu offers only flagging; the admin
        // later gets both deletion and flagging, in that order.
        signIn("ravi@example.org", "Ravi");
        open();
        commentMenu(0).performClick();
        assertEquals(Collections.singletonList("Flag Comment"), popupTitles());

        signIn(ADMIN, "Admin");
        open();
        commentMenu(0).performClick();
        assertEquals(Arrays.asList("Delete Comment", "Flag Comment"), popupTitles());
        choose("Delete Comment");
        confirm();
        assertTrue(all("comments").isEmpty());
    }

    @Test
    public void contentIsFlaggedWithTheChosenReasonOncePerUser() {
        postByRavi();
        signIn("asha@example.org", "Asha");
        open();
        tap(row(0), R.id.menu_button);
        assertEquals(Collections.singletonList("Flag Post"), popupTitles());
        choose("Flag Post");
        ((RadioGroup) latestDialog().findViewById(R.id.radioGroupReasons)).check(R.id.radioHarassment);
        // The Harassment choice is stored as the reason; the comment flag further down leaves the
        // reasons untouched and stores "Spam".
        confirm();
        QueryDocumentSnapshot flag = all("flags").get(0);
        assertEquals("Harassment", flag.getString("reason"));
        assertEquals("post", flag.getString("contentType"));
        assertEquals(1L, document("posts", postId).getData().get("flagCount"));

        tap(row(0), R.id.menu_button);
        // A repeat attempt by the same user shows "Already Flagged ✓" in place of the flag item,
        // and choosing it only shows a toast, leaving one flag stored.
        assertEquals(Collections.singletonList("Already Flagged ✓"), popupTitles());
        choose("Already Flagged ✓");
        assertEquals("You have already flagged this post", ShadowToast.getTextOfLatestToast());
        assertEquals(1, all("flags").size());

        send(openComments(), "ଭଲ କଥା");
        latestDialog().dismiss();
        signIn("ravi@example.org", "Ravi");
        open();
        commentMenu(0).performClick();
        choose("Flag Comment");
        confirm();
        // The comment's flag is the second of the two flags in the store, after the post's flag.
        assertEquals("Spam", all("flags").get(1).getString("reason"));
        commentMenu(0).performClick();
        assertEquals(Collections.singletonList("Already Flagged ✓"), popupTitles());
    }
}
