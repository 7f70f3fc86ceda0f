/*
 * Checks the notification badge, the notification list and old-notification cleanup against
 * notifications written straight into Firestore. Each test first signs a user in so that counts
 * and read flags apply to that uid. It then seeds documents with notify(), opens a screen and
 * idles before asserting.
 */
package com.oblatix.odiatoodiadictionary.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.community.models.Notification;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class NotificationsTest extends CommunityTestBase {

    /** A notification of a minute ago, plus the offset in milliseconds. */
    private static void notify(String userId, String message, long timestamp) {
        Notification notification = new Notification(userId, "like", "p1", "u2", "Asha", message);
        notification.setTimestamp(new Date(System.currentTimeMillis() - 60_000 + timestamp));
        FirebaseFirestore.getInstance().collection("notifications").add(notification);
    }

    @Test
    public void theBadgeCountsUnreadNotificationsAndALongPressAddsTheTestOne() {
        String uid = signIn("ravi@example.org", "Ravi").getUid();
        notify(uid, "one", 1_000);
        notify(uid, "two", 2_000);
        // Belongs to another uid and must not count, so only 2 of the 3 notifications make up the
        // badge.
        notify("someone else", "three", 3_000);
        open();
        TextView badge = activity.findViewById(R.id.notification_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // The long press is expected to add one notification for this user, raising the unread
        // count from 2 to 3.
        activity.findViewById(R.id.notification_container).performLongClick();
        idle();
        assertEquals("3", badge.getText().toString());

        tap(activity.getWindow().getDecorView(), R.id.notification_container);
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListShowsNewestFirstAndMarksThemRead() {
        String uid = signIn("ravi@example.org", "Ravi").getUid();
        // "newer" is one second later than "older", so it must appear at position 0.
        notify(uid, "older", 1_000);
        notify(uid, "newer", 2_000);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.notifications_recycler_view);
        layOut(list);
        assertEquals("newer", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.notification_message));
        assertEquals("older", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.notification_message));
        // Opening the list must set read to true on every stored notification.
        for (QueryDocumentSnapshot document : all("notifications")) {
            assertEquals(true, document.getBoolean("read"));
        }
    }

    @Test
    public void openingTheCommunityDeletesNotificationsOlderThanThirtyDays() {
        String uid = signIn("ravi@example.org", "Ravi").getUid();
        // Each of the 501 offsets is -31L*24*60*60*1000 = -2,678,400,000 ms, which exceeds int
        // range, hence the long literal. That dates the notifications 31 days and one minute ago,
        // and the count exceeds the 500-write limit of one Firestore batch.
        for (int i = 0; i < 501; i++) notify("user" + i, "old", -31L * 24 * 60 * 60 * 1000);
        notify(uid, "new", 0);
        open();
        // Only the fresh notification for the signed-in user survives.
        assertEquals(1, all("notifications").size());
    }

    @Test
    public void withNoneTheEmptyStateShows() {
        signIn("ravi@example.org", "Ravi");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_state).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.notifications_recycler_view).getVisibility());
    }
}
