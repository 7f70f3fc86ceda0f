/*
 * Covers the online search screen: suggestions while typing, the recent-search list kept in
 * SharedPreferences, the daily free-search limit and the paywall. type() sets the search box and
 * then advances the main looper by 500 ms so any delayed lookup can run; waitFor then polls the
 * adapter. Recent searches are read and written with SearchActivity's own JSON helpers under
 * "recentPref"/"recentList", and subscription state lives in "subscription_prefs", so tests can
 * seed state that the activity reads. start(), or an explicit assignment, must set the activity
 * before the other helpers are used.
 */
package com.oblatix.odiatoodiadictionary.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.oblatix.odiatoodiadictionary.AppTest;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.landing.LandingActivity;
import com.oblatix.odiatoodiadictionary.online.result.ResultActivity;
import com.oblatix.odiatoodiadictionary.online.search.SearchActivity;
import com.oblatix.odiatoodiadictionary.online.search.adapter.SearchAdapter;
import com.oblatix.odiatoodiadictionary.online.search.modal.SearchData;
import com.oblatix.odiatoodiadictionary.utils.SubscriptionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SearchActivityTest extends AppTest {

    private SearchActivity activity;

    private SearchActivity start() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        return activity;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rcv_recent);
    }

    /**
     * Values shown in the list, in adapter order.
     */
    private List<String> shown() {
        List<String> values = new ArrayList<>();
        for (SearchData data : ((SearchAdapter) list().getAdapter()).getCurrentList()) values.add(data.value);
        return values;
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.editText_search)).setText(text);
        // Advancing the clock by half a second lets a lookup that waits for typing to pause fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Yields an empty list when jsonToList returns null, for example when nothing has been saved.
     */
    private List<String> recentSaved() {
        List<String> values = new ArrayList<>();
        List<SearchData> saved = SearchActivity.jsonToList(activity.getSharedPreferences("recentPref", Context.MODE_PRIVATE)
                .getString("recentList", null));
        if (saved != null) for (SearchData data : saved) values.add(data.value);
        return values;
    }

    /**
     * Replaces the saved recent list with these values in the given order; commit() writes
     * synchronously, so the activity's next read sees them.
     */
    private void saveRecent(String... values) {
        List<SearchData> list = new ArrayList<>();
        for (String value : values) list.add(new SearchData(value));
        activity.getSharedPreferences("recentPref", Context.MODE_PRIVATE).edit()
                .putString("recentList", SearchActivity.listToJson(list)).commit();
    }

    private SubscriptionManager subscription() {
        return SubscriptionManager.getInstance(activity);
    }

    @Test
    public void launcherHandsOffToSearchAfterHalfASecond() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 500 ms of clock time must be enough for the landing screen to hand off to search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void typingListsTheServersSuggestionsAndClearingShowsRecentOnes() {
        start();
        saveRecent("ଘର");
        type("ଜଳ");
        waitFor(() -> shown().size() == 3);
        // The order follows the server's response, with "ଜଳଧର" ahead of the exact word.
        assertEquals(Arrays.asList("ଜଳଧର", "ଜଳ", "ଜଳଜ"), shown());

        // Clearing the box replaces the suggestions with the saved recent list.
        type("");
        waitFor(() -> shown().equals(Arrays.asList("ଘର")));
    }

    @Test
    public void aWordWithNoMatchEmptiesTheList() {
        start();
        type("ଜଳ");
        waitFor(() -> shown().size() == 3);
        // An equal thread count afterwards shows that no request thread is left running after the
        // no-match lookup.
        long threads = requestThreads();
        type("କଖଗ");
        waitFor(() -> shown().isEmpty() && "No matches found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(threads, requestThreads());
    }

    @Test
    public void anUnreachableServerSaysNoInternet() throws Exception {
        start();
        withServerDown(() -> {
            type("ଜଳ");
            waitFor(() -> "no internet".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void openingASuggestionPutsItFirstInTheRecentListAndOpensTheResults() {
        start();
        saveRecent("A", "B", "C", "D", "E");
        type("ଜଳ");
        waitFor(() -> shown().size() == 3);

        // Tapping "ଜଳ" at position 1 puts it first and drops the oldest entry "E", keeping five:
        // ଜଳ, A, B, C, D.
        clickItem(list(), 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ଜଳ", next.getStringExtra(ResultActivity.INTENT_EXTRA));
        assertEquals(Arrays.asList("ଜଳ", "A", "B", "C", "D"), recentSaved());

        // Tapping "ଜଳଧର" gives ଜଳଧର, ଜଳ, A, B, C. Tapping "ଜଳ" again moves it back to the front
        // without creating a duplicate.
        clickItem(list(), 0);
        clickItem(list(), 1);
        assertEquals(Arrays.asList("ଜଳ", "ଜଳଧର", "A", "B", "C"), recentSaved());
    }

    @Test
    public void theTapThatReachesTheFreeLimitOpensThePaywallInstead() {
        start();
        type("ଜଳ");
        waitFor(() -> shown().size() == 3);
        // The first four taps open results. The fifth tap raises the count to 5 and shows the
        // paywall instead of starting an activity.
        for (int i = 0; i < 4; i++) {
            clickItem(list(), 0);
            assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        clickItem(list(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("paywall_dialog") instanceof DialogFragment);
        // The count still records the blocked fifth tap.
        assertEquals(5, subscription().getSearchCount());
    }

    @Test
    public void aNewDayStartsTheCountAgain() throws Exception {
        start();
        // Reads the stored reset day so the count of 5 can be written with a reset date one day
        // earlier.
        long today = activity.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).getLong("last_reset_date", 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(today);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        activity.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit()
                .putInt("search_count", 5).putLong("last_reset_date", yesterday.getTimeInMillis()).commit();
        // resetSingletons makes SubscriptionManager load the stored values again, and the older
        // reset date brings the count back to 0.
        resetSingletons();
        assertEquals(0, subscription().getSearchCount());
        assertFalse(subscription().hasReachedSearchLimit());
    }

    @Test
    public void thePaywallEndsUnpaidUnlessThePurchaseGoesThrough() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        type("ଜଳ");
        waitFor(() -> shown().size() == 3);
        // A stored count of 4 makes the next tap the fifth, which opens the paywall.
        activity.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit().putInt("search_count", 4).commit();
        clickItem(list(), 0);
        DialogFragment paywall = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paywall_dialog");
        // With no approval queued, the monthly purchase ends cancelled and premium stays off.
        paywall.requireView().findViewById(R.id.plan_monthly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(subscription().isPremium());

        clickItem(list(), 0);
        paywall = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paywall_dialog");
        // Approval is queued before the tap, so the yearly purchase that follows succeeds.
        BillingClient.approveNextPurchase();
        paywall.requireView().findViewById(R.id.plan_yearly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscription().isPremium());

        // Pausing and resuming makes the screen show the pro badge.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_badge).getVisibility());
        // For a premium user, a tap opens results and leaves the search count unchanged.
        int count = subscription().getSearchCount();
        clickItem(list(), 0);
        assertEquals(count, subscription().getSearchCount());
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
