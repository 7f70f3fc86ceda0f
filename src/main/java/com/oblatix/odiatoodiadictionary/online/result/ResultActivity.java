/*
 * Lists the dictionary entries a search term matches, with native ads mixed in for users without
 * premium. setResultDataSet fetches default-match results with Volley and parses the hw_result
 * blocks with Jsoup. sortList orders them by how closely each headword matches and renumbers them.
 * prepareDisplayListWithAds then submits the plain results or requests ads, and each ad that loads
 * rebuilds the list through insertNativeAdsIntoList. Tapping an item opens ResultDetailsActivity
 * for its headword; onDestroy frees the ads and stops the request queue.
 */
package com.oblatix.odiatoodiadictionary.online.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.network.API;
import com.oblatix.odiatoodiadictionary.online.details.ResultDetailsActivity;
import com.oblatix.odiatoodiadictionary.online.result.adapters.ResultAdapter;
import com.oblatix.odiatoodiadictionary.online.details.modal.ResultDetailsData;
import com.oblatix.odiatoodiadictionary.utils.AdManager;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;
import com.oblatix.odiatoodiadictionary.utils.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResultActivity extends BaseActivity {

    public static final String INTENT_EXTRA = "data";
    private static final String TAG = ResultActivity.class.getSimpleName();
    Context context;
    private FloatingActionButton fabSearch;
    private LottieAnimationView progressBar;
    private String queryWord;
    private SubscriptionManager subscriptionManager;
    ResultAdapter adapter;
    /**
     * Results in display order, filled once per response by sortList.
     */
    private List<ResultDetailsData> resultDataList = new ArrayList<>();
    /**
     * The plain results, copied into each submission that has no ads.
     */
    private List<Object> displayList = new ArrayList<>();
    /**
     * Loaded ads in arrival order; insertNativeAdsIntoList places index 0 first and index 1
     * second, whichever request finished first.
     */
    private List<NativeAd> nativeAdsList = new ArrayList<>();
    private RequestQueue requestQueue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        AdManager.initializeAds(
                this
        );

        subscriptionManager = SubscriptionManager.getInstance(this);

        context = this;
        progressBar = findViewById(R.id.progressbar);
        RecyclerView rcvOnline = findViewById(R.id.rcv_online);
        // The click passes on the headword with its page suffix removed, which the details screen
        // then looks up as an exact match.
        adapter = new ResultAdapter(new ResultDetailsData.DiffUtil(), (item) -> {
            sendToResultDetailsActivity(item.getQueryWord());
        });

        rcvOnline.setAdapter(adapter);
        fabSearch = findViewById(R.id.fab_search_online);
        // The search button and the back button both just close this screen.
        fabSearch.setOnClickListener(v->{
            finish();
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        setResultDataSet();
    }

    private void sendToResultDetailsActivity(String item) {
        Log.d(TAG, "sendToResultActivity: " + item);
        Intent intent = new Intent(context, ResultDetailsActivity.class);
        intent.putExtra(INTENT_EXTRA, item);
        startActivity(intent);
    }

    private void setResultDataSet() {
        progressBar.setVisibility(View.VISIBLE);
        // A missing or empty term closes the screen before any request is sent.
        queryWord = getIntent().getStringExtra(INTENT_EXTRA);
        if (queryWord == null || queryWord.isEmpty()) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.title);
        title.setText(queryWord);
        // Uses the default match type here, where the details screen uses the exact one.
        String url = API.ResultDataSetFirst + Uri.encode(queryWord) + API.MatchTypeDefault;

        requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                (response) -> {

                    Document doc = Jsoup.parse(response);
                    Elements elements = doc.getElementsByClass("hw_result");
                    // sortList must run before prepareDisplayListWithAds, which copies
                    // resultDataList as it then stands.
                    sortList(elements);
                    progressBar.setVisibility(View.GONE);
                    
                    // Prepare the display list with ads inserted
                    prepareDisplayListWithAds();
                },

                (error) -> {
                    progressBar.setVisibility(View.GONE);
                    Log.e(TAG, "setResultDataSet: ", error);
                    Toast.makeText(context, "no internet", Toast.LENGTH_LONG).show();
                    finish();
                });
        requestQueue.add(stringRequest);
    }
    
    private void prepareDisplayListWithAds() {
        displayList.clear();
        
        // Always add the result data first
        displayList.addAll(resultDataList);
        
        // Only load ads if user doesn't have premium subscription
        if (!subscriptionManager.isPremium()) {
            // Premium status is read once per response, so a later change does not alter the list
            // already shown.
            loadNativeAds();
        } else {
            // Just show the result data for premium users
            adapter.submitList(new ArrayList<>(displayList));
        }
    }
    
    private void loadNativeAds() {
        // Load first native ad
        AdManager.loadNativeAd(
            this,
            "ca-app-pub-3940256099942544/2247696110", // Test ad unit ID
            nativeAd -> {
                // Each loaded ad triggers a full rebuild, so with two ads the adapter receives one
                // list after the first and another after the second.
                nativeAdsList.add(nativeAd);
                insertNativeAdsIntoList();
            },
            error -> {
                // A failed first ad shows the results without ads; a second ad that loads later
                // still rebuilds the list and takes the first slot.
                Log.e(TAG, "Failed to load native ad: " + error.getMessage());
                // Just show content without ads
                adapter.submitList(new ArrayList<>(displayList));
            }
        );
        
        // If we have more than 10 items, load a second ad
        if (resultDataList.size() > 10) {
            // Requested only when there are more than 10 results; its failure is just logged, as
            // the first request's callbacks already show the list.
            AdManager.loadNativeAd(
                this,
                "ca-app-pub-3940256099942544/2247696110", // Test ad unit ID
                nativeAd -> {
                    nativeAdsList.add(nativeAd);
                    insertNativeAdsIntoList();
                },
                error -> {
                    Log.e(TAG, "Failed to load second native ad: " + error.getMessage());
                }
            );
        }
    }
    
    private void insertNativeAdsIntoList() {
        // If no ads were loaded, show the plain list
        if (nativeAdsList.isEmpty()) {
            adapter.submitList(new ArrayList<>(displayList));
            return;
        }
        
        // Create a new list that combines the data and ads
        List<Object> mixedList = new ArrayList<>();
        
        // Add first few items
        int initialItems = Math.min(3, resultDataList.size());
        // Example: 12 results and two ads give items 0 to 2, the first ad, items 3 to 11, then the
        // second ad, 14 rows in all.
        for (int i = 0; i < initialItems; i++) {
            mixedList.add(resultDataList.get(i));
        }
        
        // Insert first ad if available
        if (nativeAdsList.size() > 0 && resultDataList.size() > initialItems) {
            // The first ad goes in only when more than three results exist, so a list of three or
            // fewer shows no ad at all.
            mixedList.add(nativeAdsList.get(0));
        }
        
        // Add remaining items
        for (int i = initialItems; i < resultDataList.size(); i++) {
            mixedList.add(resultDataList.get(i));
            
            // Insert second ad if available (after the item at initialItems + 8)
            if (i == initialItems + 8 && nativeAdsList.size() > 1) {
                // The second ad follows the result at index 11, so it appears only with 12 or more
                // results; with exactly 11 it is loaded but not placed.
                mixedList.add(nativeAdsList.get(1));
            }
        }
        
        // Submit the mixed list to the adapter
        adapter.submitList(mixedList);
    }


    /**
     * Splits the parsed entries into three groups, each in page order: headwords equal to the term
     * (contains plus equal length means equal), headwords that contain it, then the rest. For the
     * term "ab", headwords "x", "cab" and "ab" end up ordered "ab", "cab", "x".
     */
    private void sortList(Elements data) {

        List<ResultDetailsData> firstList = new ArrayList<>();
        List<ResultDetailsData> secondList = new ArrayList<>();
        List<ResultDetailsData> thirdList = new ArrayList<>();
        for (Element element: data) {
            ResultDetailsData resultData = getResultData(element);
            if(resultData.getQueryWord().contains(queryWord) &&
                    resultData.getQueryWord().length() == queryWord.length()){
                firstList.add(resultData);
            }else if(resultData.getQueryWord().contains(queryWord)){
                secondList.add(resultData);
            } else {
                thirdList.add(resultData);
            }
        }
        // Appended, not replaced; setResultDataSet runs once per onCreate, so the list starts
        // empty.
        resultDataList.addAll(firstList);
        resultDataList.addAll(secondList);
        resultDataList.addAll(thirdList);
        reNumbering();
    }

    /**
     * Replaces each entry's leading number with its new position: the HTML after the first ")" is
     * kept and prefixed with a bold count, so "a 3) b" in second place becomes "<b>2)</b> b". With
     * no ")" at all, indexOf gives -1 and the whole HTML is kept. setTextData then applies its tag
     * replacements again to the new string.
     */
    private void reNumbering() {
        int i = 1;
        for (ResultDetailsData resultData : resultDataList) {
            String rawHtml = resultData.getRawHtml();
            Log.d(TAG, "setTextData: " + rawHtml.indexOf(")") );
            String substring = rawHtml.substring(rawHtml.indexOf(")") + 1);
            Log.d(TAG, "setTextData: " + substring);

            resultData.setTextData("<b>" + i + ")</b>" + substring);
            i++;
        }
    }

    /**
     * Builds one entry: the element's inner HTML becomes the text, and the joined text of its
     * links, cut at the first " p.", becomes the headword.
     */
    private ResultDetailsData getResultData(Element element) {
        ResultDetailsData resultData = new ResultDetailsData();
        String html = element.html();
        resultData.setTextData(html);
        resultData.setQueryWord(element.select("a").text());
        return resultData;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // Clean up native ads resources
        for (NativeAd nativeAd : nativeAdsList) {
            nativeAd.destroy();
        }
        // Stops the queue's threads; a response still on its way is dropped.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
