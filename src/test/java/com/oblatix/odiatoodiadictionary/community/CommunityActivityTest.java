/*
 * Drives the community screen end to end: Google sign-in and sign-out, the user's profile
 * document, feed order and paging, new posts, likes with their notifications and pushes, sharing,
 * and the notification permission request. Sign-in is answered by taking the screen's pending
 * activity-for-result request from its Robolectric shadow and feeding a result back, so no account
 * picker runs. Checks read stored Firestore documents, the shown views and toasts, and the local
 * server's pushes list, which gathers messages sent to the fcm.url endpoint.
 */
package com.oblatix.odiatoodiadictionary.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.oblatix.odiatoodiadictionary.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommunityActivityTest extends CommunityTestBase {

    private void answerSignIn(Intent result) {
        // Replies with RESULT_OK and the given data to the most recent startActivityForResult
        // request; if the screen started none, request is null and this throws
        // NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void signingInWithGoogleAndOut() {
        open();
        TextView status = activity.findViewById(R.id.login_status);
        assertEquals("Not logged in", status.getText().toString());

        status.performClick();
        // The reply carries the account built by chosenAccount; afterwards the status reads
        // "Logged in", the user's profile document holds the name and a non-empty fcmToken, and
        // the notification area is visible.
        answerSignIn(chosenAccount("asha@example.org", "Asha"));
        assertEquals("Logged in", status.getText().toString());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("asha@example.org", user.getEmail());
        DocumentSnapshot profile = document("users", user.getUid());
        assertEquals("Asha", profile.getString("displayName"));
        assertFalse(profile.getString("fcmToken").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_container).getVisibility());

        // Tapping the status while signed in asks for confirmation before signing out.
        status.performClick();
        confirm();
        assertEquals("Not logged in", status.getText().toString());

        // Signed out, the new-post button first asks for sign-in; answering with the same account
        // yields the same uid as before, so a returning account maps to the existing user.
        activity.findViewById(R.id.fab_new_post).performClick();
        confirm();
        answerSignIn(chosenAccount("asha@example.org", "Asha"));
        assertEquals(user.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void aSignInWithNoAccountChosenFails() {
        open();
        activity.findViewById(R.id.login_status).performClick();
        // An empty result intent carries no account, so sign-in fails with a toast and no user is
        // left signed in.
        answerSignIn(new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign in failed"));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void anAlreadySignedInUserGetsTheProfileUpdate() {
        String uid = signIn("asha@example.org", "Asha").getUid();
        // The profile is deleted before the screen opens, so the email found afterwards must have
        // been written again when the screen opened with a user already signed in.
        FirebaseFirestore.getInstance().collection("users").document(uid).delete();
        open();
        assertEquals("asha@example.org", document("users", uid).getString("email"));
    }

    @Test
    public void theFeedShowsPinnedFirstThenNewestWithoutDeletedPosts() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state).getVisibility());

        // The third argument orders the feed: 3_000 comes before 1_000, the 4_000 post is hidden
        // by isDeleted, and the 500 post leads only because it is pinned.
        addPost("old", "user0001", 1_000);
        addPost("new", "user0002", 3_000);
        String deleted = addPost("gone", "user0003", 4_000);
        FirebaseFirestore.getInstance().collection("posts").document(deleted)
                .update("isDeleted", true);
        String pinned = addPost("pinned", "user0004", 500);
        FirebaseFirestore.getInstance().collection("posts").document(pinned)
                .update("isPinned", true);
        // A second open shows the seeded posts, where the first showed the empty state.
        open();
        assertEquals(Arrays.asList("pinned", "new", "old"), feedTexts());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.pinned_label).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 1; i <= 25; i++) addPost("post " + i, "user0001", i * 1_000L);
        open();
        RecyclerView list = feed();
        // Of 25 posts the first page holds 20 rows; scrolling to the last loaded position, 19, and
        // laying out loads the rest, giving 25 rows with the oldest, "post 1" at 1_000, last.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        layOut(list);
        idle();
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("post 1", feedTexts().get(24));
    }

    @Test
    public void aNewPostIsPostedAndEmptyTextIsRefused() {
        signIn("asha@example.org", "Asha");
        open();
        activity.findViewById(R.id.fab_new_post).performClick();
        // Text made only of spaces is refused with a toast, so after the next post the feed holds
        // exactly one entry.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("   ");
        confirm();
        assertEquals("Please write something to post", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fab_new_post).performClick();
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("ଶୁଭ ସକାଳ");
        confirm();
        assertEquals(Collections.singletonList("ଶୁଭ ସକାଳ"), feedTexts());
        assertEquals("Asha", text(row(0), R.id.post_author));

        // A long press on the same button adds a welcome post, which appears above the earlier
        // post.
        activity.findViewById(R.id.fab_new_post).performLongClick();
        idle();
        assertEquals(2, feedTexts().size());
        assertTrue(feedTexts().get(0).startsWith("Welcome to the Odia Dictionary Community!"));
    }

    @Test
    public void likingNotifiesTheAuthorAndTheCountListsWhoLiked() {
        String author = signIn("ravi@example.org", "Ravi").getUid();
        String postId = addPost("ଜୟ ଜଗନ୍ନାଥ", author, 1_000);
        signIn("asha@example.org", "Asha");
        open();
        // The unliked text colour is kept so the liked state can be checked as a different colour,
        // beside isActivated.
        int unlikedColour = ((TextView) row(0).findViewById(R.id.like_button)).getCurrentTextColor();

        tap(row(0), R.id.like_button);
        DocumentSnapshot post = document("posts", postId);
        assertEquals(1L, post.getData().get("likeCount"));
        List<QueryDocumentSnapshot> notifications = all("notifications");
        assertEquals(1, notifications.size());
        assertEquals("like", notifications.get(0).getString("type"));
        assertEquals(author, notifications.get(0).getString("userId"));
        assertEquals("Asha liked your post", notifications.get(0).getString("message"));
        // The push reaches the local server asynchronously, so waitFor keeps idling until exactly
        // one push is recorded.
        waitFor(() -> server.pushes.size() == 1);
        assertTrue(server.pushes.get(0).contains("Asha liked your post"));
        assertTrue(row(0).findViewById(R.id.like_button).isActivated());
        assertNotEquals(unlikedColour, ((TextView) row(0).findViewById(R.id.like_button)).getCurrentTextColor());

        // Tapping the count opens a dialog listing the users who liked; its list must be laid out
        // before the first row can be read.
        tap(row(0), R.id.like_count);
        RecyclerView likes = latestDialog().findViewById(R.id.likes_recycler_view);
        layOut(likes);
        assertEquals("Asha", text(likes.findViewHolderForAdapterPosition(0).itemView, R.id.user_name));

        // A second tap removes the like: likeCount goes back to 0 and the button is no longer
        // activated.
        tap(row(0), R.id.like_button);
        assertEquals(0L, document("posts", postId).getData().get("likeCount"));
        assertFalse(row(0).findViewById(R.id.like_button).isActivated());
    }

    @Test
    public void likingOnesOwnPostOrSignedOutNotifiesNobody() {
        open();
        addPost("mine", signIn("asha@example.org", "Asha").getUid(), 1_000);
        FirebaseAuth.getInstance().signOut();
        open();
        // Signed out, tapping like opens a "Login Required" dialog instead of liking.
        tap(row(0), R.id.like_button);
        assertEquals("Login Required", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        signIn("asha@example.org", "Asha");
        open();
        // Liking one's own post counts the like, raising likeCount to 1, but creates no
        // notification.
        tap(row(0), R.id.like_button);
        assertEquals(1L, all("posts").get(0).getData().get("likeCount"));
        assertTrue(all("notifications").isEmpty());
    }

    @Test
    public void aPostIsSharedThroughAChooser() {
        addPost("ଭଲ ଶବ୍ଦ", "user0001", 1_000);
        open();
        tap(row(0), R.id.share_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and that intent's EXTRA_TEXT is
        // the post's text.
        assertEquals("ଭଲ ଶବ୍ଦ", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void afterSignInTheNotificationPermissionIsAskedFor() {
        open();
        activity.findViewById(R.id.login_status).performClick();
        answerSignIn(chosenAccount("asha@example.org", "Asha"));
        // The permission request only appears once looper time passes after sign-in, so the clock
        // is advanced two seconds first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);

        // The grant is fed back by calling onRequestPermissionsResult directly with the recorded
        // request code, which must produce the "Notifications enabled!" toast.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notifications enabled!"));
    }
}
