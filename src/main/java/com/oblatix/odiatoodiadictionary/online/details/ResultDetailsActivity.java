/*
 * Shows the full entry for one headword. onCreate loads a banner ad, wires the views and calls
 * setResultDataSet. That method reads the "data" extra, fetches an exact-match query from the
 * dictionary host with Volley and parses the returned HTML with Jsoup. Each element of class
 * hw_result becomes a ResultDetailsData whose reworked HTML fills the text view. The progress
 * animation shows until the response or an error arrives, then the result card takes its place.
 */
package com.oblatix.odiatoodiadictionary.online.details;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.network.API;
import com.oblatix.odiatoodiadictionary.online.details.modal.ResultDetailsData;
import com.oblatix.odiatoodiadictionary.utils.AdManager;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResultDetailsActivity extends BaseActivity {

    public static final String TAG = ResultDetailsActivity.class.getSimpleName();

    private TextView resultDataTextView;
    private Context context;
    private LottieAnimationView progressBar;
    private CardView cardView;
    private AdView mAdView;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);

        AdManager.initializeAds(
                this);

        mAdView = findViewById(R.id.adViewee);
        AdManager.loadBannerAd(mAdView);

        context = this;
        progressBar = findViewById(R.id.progressbar);
        cardView = findViewById(R.id.cardView);
        resultDataTextView = findViewById(R.id.resultDataText);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        setResultDataSet();
    }


    private void setResultDataSet() {
        setMProgressBarVisibility(true);
        // ResultActivity passes the headword with any " p." page suffix already cut off. A missing
        // or empty extra closes the screen before any request is made.
        String data = getIntent().getStringExtra("data");
        if (data == null || data.isEmpty()) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.title);
        title.setText(data);
        // Uri.encode percent-encodes the term as UTF-8, so Odia script and spaces survive in the
        // query string; the exact-match parameters follow it.
        String url = API.ResultDataSetFirst + Uri.encode(data) + API.MatchTypeExact;

        // A new queue is made for each screen and kept in a field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                (response) -> {

                    Log.d(TAG, "setResultDataSet: " + response);
                    Document doc = Jsoup.parse(response);
                    Elements elements = doc.getElementsByClass("hw_result");
                    // Each element overwrites the text view, so with several hw_result blocks the
                    // last one is what stays on screen; with none, the view is left unchanged.
                    for (Element element : elements) {
                        ResultDetailsData resultData = new ResultDetailsData();
                        String elementList = element.html();
                        resultData.setTextData(elementList);
                        resultData.setQueryWord(element.select("a").text());
                        resultDataTextView.setText(resultData.getTextData());
                        Log.d(TAG, "setResultDataSet: " + resultData.getTextData());
                        Log.d(TAG, "setResultDataSet: " + resultData.getRawHtml());
                    }

                    setMProgressBarVisibility(false);
                },

                (error) -> {
                    setMProgressBarVisibility(false);
                    Log.e(TAG, "setResultDataSet: ", error);
                    // Any Volley error, such as a timeout or a server error status, shows this
                    // message and closes the screen.
                    Toast.makeText(context, "no internet", Toast.LENGTH_LONG).show();
                    finish();
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Swaps the progress animation and the result card, so exactly one of them is visible.
     */
    private void setMProgressBarVisibility(boolean visible) {

        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's threads; a response still on its way is dropped.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
