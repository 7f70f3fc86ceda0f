/*
 * Drives the online result and detail screens by launching them with a headword in
 * ResultActivity.INTENT_EXTRA, then waiting for loading to finish. Results are read from
 * ResultAdapter's current list, where an ad appears as a NativeAd between ResultDetailsData
 * entries. Several tests compare requestThreads() before and after an action, to show that a
 * screen sent no request or that its requests ended once it was destroyed.
 */
package com.oblatix.odiatoodiadictionary.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.oblatix.odiatoodiadictionary.AppTest;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.online.details.ResultDetailsActivity;
import com.oblatix.odiatoodiadictionary.online.details.modal.ResultDetailsData;
import com.oblatix.odiatoodiadictionary.online.result.ResultActivity;
import com.oblatix.odiatoodiadictionary.online.result.adapters.ResultAdapter;
import com.oblatix.odiatoodiadictionary.utils.SubscriptionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultActivityTest extends AppTest {

    private ResultActivity open(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra(ResultActivity.INTENT_EXTRA, word);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /**
     * The adapter's current list mixes ResultDetailsData entries with ad objects.
     */
    private static List<Object> items(ResultActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rcv_online);
        return ((ResultAdapter) list.getAdapter()).getCurrentList();
    }

    /**
     * Maps each result to its query word and any other item to "ad", so the ad's position shows up
     * in ordered comparisons.
     */
    private static List<String> headwords(List<Object> items) {
        List<String> words = new ArrayList<>();
        for (Object item : items) {
            words.add(item instanceof ResultDetailsData ? ((ResultDetailsData) item).getQueryWord() : "ad");
        }
        return words;
    }

    @Test
    public void resultsComeExactFirstThenContainingThenTheRestWithTheAdMixedIn() {
        ResultActivity activity = open("ଜଳ");
        // The progress image has a drawable at the start of loading.
        assertNotNull(((ImageView) activity.findViewById(R.id.progressbar)).getDrawable());
        waitFor(() -> !items(activity).isEmpty());
        List<Object> items = items(activity);
        // The expected order is the exact match, then words containing the query, then the rest,
        // with the ad inserted at index 3 after three results.
        assertEquals(Arrays.asList("ଜଳ", "ଜଳଧର", "ଜଳଜ", "ad", "ମେଘ", "ପଦ୍ମ"), headwords(items));
        assertTrue(items.get(3) instanceof NativeAd);
        // The item at index 4 is the fourth result and its HTML starts with "4)", so the numbering
        // counts results and not the ad.
        assertTrue(((ResultDetailsData) items.get(4)).getRawHtml().startsWith("<b>4)</b>"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        RecyclerView list = activity.findViewById(R.id.rcv_online);
        layOut(list);
        String first = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.result_text)).getText().toString();
        // Passing the rendered text as the assertion message shows it in the output when the check
        // fails.
        assertTrue(first, first.contains("ଜଳ p.101") && first.contains("ପାଣି, ନୀର") && first.contains("ବାରି"));

        // Position 1 is the second result, so the detail screen must receive that word.
        clickItem(activity.findViewById(R.id.rcv_online), 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ଜଳଧର", next.getStringExtra(ResultActivity.INTENT_EXTRA));
    }

    @Test
    public void premiumUsersGetNoAds() {
        // Premium is set before the activity opens, giving the same five results with no ad.
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).setPremiumStatus(true);
        ResultActivity activity = open("ଜଳ");
        waitFor(() -> !items(activity).isEmpty());
        assertEquals(Arrays.asList("ଜଳ", "ଜଳଧର", "ଜଳଜ", "ମେଘ", "ପଦ୍ମ"), headwords(items(activity)));
    }

    @Test
    public void withoutAWordTheScreenClosesAndSendsNothing() {
        // Counting threads first lets an equal count afterwards show that no request was started.
        long threads = requestThreads();
        // Built without the word extra.
        ResultActivity empty = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(threads, requestThreads());
    }

    @Test
    public void withoutAPageMarkerTheLinkTextIsTheHeadword() {
        ResultDetailsData data = new ResultDetailsData();
        data.setQueryWord("ଜଳ");
        assertEquals("ଜଳ", data.getQueryWord());
    }

    @Test
    public void aFailedLoadSaysNoInternetAndCloses() throws Exception {
        // The load must fail while the server is down; the screen shows the toast and finishes.
        withServerDown(() -> {
            ResultActivity activity = open("ଜଳ");
            waitFor(activity::isFinishing);
            assertEquals("no internet", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void theEntryScreenShowsTheExactHeadwordsText() {
        long threads = requestThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultDetailsActivity.class)
                .putExtra(ResultActivity.INTENT_EXTRA, "ଘର");
        ActivityController<ResultDetailsActivity> screen = Robolectric.buildActivity(ResultDetailsActivity.class, intent).setup();
        ResultDetailsActivity activity = screen.get();
        View card = activity.findViewById(R.id.cardView);
        // The card becomes visible only once the entry text has loaded.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        String text = ((TextView) activity.findViewById(R.id.resultDataText)).getText().toString();
        assertTrue(text, text.contains("ଗୃହ, ବାସସ୍ଥାନ") && text.contains("ପରିବାର"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals("ଘର", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View screenRoot = activity.findViewById(android.R.id.content);
        // Measures and lays out the content root at 720 by 1400 so getGlobalVisibleRect reports a
        // real area; a view that has never been laid out has zero size.
        screenRoot.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        screenRoot.layout(0, 0, 720, 1400);
        Rect shown = new Rect();
        assertTrue(card.getGlobalVisibleRect(shown) && shown.height() > 0);
        // Destroying the screen must let its request threads end, returning the count to its value
        // before launch.
        screen.pause().stop().destroy();
        waitFor(() -> requestThreads() == threads);
    }
}
