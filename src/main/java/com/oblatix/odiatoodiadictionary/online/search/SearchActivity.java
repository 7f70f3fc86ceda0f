/*
 * Runs the dictionary's search screen. Typed text is debounced by a main-thread Handler and sent
 * as a GET request to the autocomplete endpoint through one Volley queue. The parsed SearchData
 * list goes into SearchAdapter, or the stored recent list does when the box is empty. Tapping a
 * suggestion counts a free search and may open the paywall instead; otherwise the word is saved to
 * a five-entry recent list, kept as Gson JSON in SharedPreferences, ResultActivity opens, and an
 * interstitial ad may follow. Around this flow the screen checks a Remote Config minimum version,
 * watches connectivity between onStart and onStop, shows menu and exit sheets, toggles a stored
 * dark-mode flag and shows a community unread badge.
 */
package com.oblatix.odiatoodiadictionary.online.search;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblatix.odiatoodiadictionary.MainActivity;
import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.alertdialogue.OfflineAlertDialogue;
import com.oblatix.odiatoodiadictionary.community.CommunityActivity;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityManager;
import com.oblatix.odiatoodiadictionary.community.utils.CommunityReadTracker;
import com.oblatix.odiatoodiadictionary.dialog.PaywallDialog;
import com.oblatix.odiatoodiadictionary.legals.PrivacyPolicy;
import com.oblatix.odiatoodiadictionary.network.API;
import com.oblatix.odiatoodiadictionary.networkstate.NetworkStateMonitor;
import com.oblatix.odiatoodiadictionary.online.result.ResultActivity;
import com.oblatix.odiatoodiadictionary.online.search.adapter.SearchAdapter;
import com.oblatix.odiatoodiadictionary.online.search.modal.SearchData;
import com.oblatix.odiatoodiadictionary.utils.BaseActivity;
import com.oblatix.odiatoodiadictionary.utils.SubscriptionManager;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Views, the adapter and the managers are assigned in onCreate and read later by the posted search
 * Runnable, click listeners and lifecycle callbacks.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Null until the load callback in onCreate supplies an ad, and set back to null when loading
     * fails; item clicks show an ad only while it is non-null.
     */
    private InterstitialAd mInterstitialAd;
    private Context context;
    private static final String TAG = SearchActivity.class.getSimpleName();
    private EditText editText;
    private ProgressBar progressBar;
    private SearchAdapter adapter;
    private OfflineAlertDialogue offlineAlertDialogue;
    private NetworkStateMonitor networkStateMonitor;
    private SharedPreferences preferences;
    private CommunityManager communityManager;
    private CommunityReadTracker readTracker;
    private View communityNotificationBadge;
    private static final String RECENT_LIST = "recentList";
    private static final String RECENT_LIST_PREF = "recentPref";
    private CardView menu;
    private SubscriptionManager subscriptionManager;
    private ImageButton themeToggle;
    private static final String PREF_NAME = "AppPrefs";
    private static final String KEY_DARK_MODE = "dark_mode";
    /**
     * Created while the activity is constructed on the main thread, so the delayed search runs on
     * the UI thread and may touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the trimmed query. The watcher writes it and the search Runnable reads it when it
     * fires.
     */
    private String data = "";
    /**
     * Created lazily on the first search run and stopped in onDestroy; null before that.
     */
    private RequestQueue queue;
    /**
     * Debounced search step: it shows the spinner, then either falls back to recent searches or
     * sends the URL-encoded query. For example, the query a b is sent as a%20b appended to the
     * autocomplete endpoint.
     */
    private final Runnable callAPICallback = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
            // One queue serves every query. The earlier request is cancelled, so a late response
            // cannot replace the newer list or the recent list.
            if (queue == null) queue = Volley.newRequestQueue(SearchActivity.this);
            queue.cancelAll(TAG);
            // An empty box, for instance after every character is deleted, shows the saved recent
            // list instead of querying. The spinner is hidden because no request is made.
            if (data == null || data.isEmpty()) {
                setRecentListData();
                progressBar.setVisibility(View.GONE);
                return;
            }
// Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET, API.AutoComplete + Uri.encode(data),
                    response -> {
                        // A body of two characters or fewer, such as an empty JSON array [],
                        // counts as no matches: the list is cleared and a toast says so.
                        if (response.trim().length() > 2) {
                            // Gson turns the JSON array into SearchData items. Volley delivers
                            // responses on the main thread, so the adapter can be updated right
                            // here.
                            List<SearchData> values = jsonToList(response);

                            adapter.submitList(values);
                        } else {
                            System.out.println("Not found");
                            adapter.submitList(new ArrayList<>());
                            Toast.makeText(context, "No matches found", Toast.LENGTH_SHORT).show();
                        }
                        progressBar.setVisibility(View.GONE);
                    },
                    error -> {
                        // Any request error only hides the spinner and shows the same no-internet
                        // toast; the previous list stays on screen.
                        progressBar.setVisibility(View.GONE);

                        Log.e(TAG, "setResultDataSet: ", error);
                        Toast.makeText(context, "no internet", Toast.LENGTH_LONG).show();
                    });

            // Add the request to the RequestQueue.
            stringRequest.setTag(TAG);
            queue.add(stringRequest);
        }
    };
    /**
     * Only afterTextChanged acts: it stores the trimmed text in data and reschedules the search
     * Runnable.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not used
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This method is called after text has changed
            // Reset the handler to restart the 500ms countdown
            data = editText.getText().toString().trim();
            // Drops the run that is still waiting, so a new keystroke inside 500 ms pushes the
            // search back. A request already sent is cancelled when the next run starts.
            handler.removeCallbacks(callAPICallback);
            // Typing r, ra, ram 200 ms apart posts three times, but only the last post survives,
            // so a single request for ram goes out 500 ms after the last key.
            handler.postDelayed(callAPICallback, 500);
        }
    };
    String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Starts an asynchronous Remote Config fetch; its result can open the update dialog after
        // the screen is already built.
        checkVersionStatus();

        // Initialize the Google Mobile Ads SDK for interstitial ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        
        // Initialize subscription manager
        subscriptionManager = SubscriptionManager.getInstance(this);
        // Needs subscriptionManager from the line above; the badge is refreshed again in onResume.
        updateProBadgeVisibility();

        AdRequest adRequest = new AdRequest.Builder().build();
        
        // One interstitial is loaded each time the activity is created. Because the reference is
        // filled from the callback, taps made before it arrives show no ad.
        InterstitialAd.load(this, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
        // Assigned before any menu or search listener can run, since those listeners build
        // dialogs, toasts and inflaters from it.
        context = this;
        setMenuDots();
        editText = findViewById(R.id.editText_search);
        // The watcher only posts a delayed run, so adapter, created further down, is set well
        // before the first search uses it.
        editText.addTextChangedListener(textWatcher);
        progressBar = findViewById(R.id.progressBar);
        offlineAlertDialogue = new OfflineAlertDialogue(this);
        // Shows the offline dialog when the monitor reports no connection and dismisses it on
        // reconnection. The monitor is registered in onStart and unregistered in onStop.
        networkStateMonitor = new NetworkStateMonitor(this, isConnected -> {
            Log.d(TAG, "onStateChanged: "+isConnected);
            if (!isConnected) {
                offlineAlertDialogue.show();
            } else {
                offlineAlertDialogue.dismiss();
            }

        });
        
        // Navigation bar behavior
        CardView navBarCard = findViewById(R.id.navBarCardView);
        CardView communityCard = findViewById(R.id.communityCardView);
        
        navBarCard.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
        });
        
        communityCard.setOnClickListener(v -> {
            startActivity(new Intent(this, CommunityActivity.class), 
                ActivityOptions.makeSceneTransitionAnimation(this, communityCard, "community_transition").toBundle());
        });
        
        // Initialize community manager and notifications
        initializeCommunityNotifications();
        
        RecyclerView recyclerView = findViewById(R.id.rcv_recent);

        // Item clicks run the free-search gate, then save the word, open the result and maybe show
        // an ad. The lambda's data parameter is the clicked SearchData and shadows the query field
        // of the same name.
        adapter = new SearchAdapter(new SearchData.DiffUtils(), data -> {
            Log.d(TAG, "onCreate: onClick: " + data.value);
            
            // Check search limits
            if (!subscriptionManager.isPremium()) {
                // The count rises before the limit check, so the tap that makes
                // hasReachedSearchLimit true already opens the paywall and is neither saved nor
                // opened. Premium users are never counted.
                subscriptionManager.incrementSearchCount();
                if (subscriptionManager.hasReachedSearchLimit()) {
                    // Show paywall dialog
                    PaywallDialog paywallDialog = new PaywallDialog();
                    paywallDialog.show(getSupportFragmentManager(), "paywall_dialog");
                    return;
                }
            }
            
            // Saving first puts the word at the head of the recent list, so it is listed when the
            // user returns to an empty search box.
            saveToRecentList(data);
            sendToResultActivity(data.value);
            
            // Show interstitial ad for free users
            if (!subscriptionManager.isPremium() && mInterstitialAd != null) {
                mInterstitialAd.show(SearchActivity.this);
            }
        });
        recyclerView.setAdapter(adapter);
        // Fills the list with recent searches before anything is typed.
        setRecentListData();

        
        // Initialize theme toggle
        themeToggle = findViewById(R.id.theme_toggle);
        // themeToggle must be found first, because updateThemeIcon sets its image.
        updateThemeIcon();
        themeToggle.setOnClickListener(v -> toggleTheme());
    }
/**
 * Offers this package's store page through a market: URI. setCancelable(false) stops back presses
 * and outside touches from closing it, so only its buttons dismiss it.
 */
private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Required");
        builder.setMessage("A new version of the app is available. Please update to continue.");
        builder.setPositiveButton("Update", (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }
    // Helper method to get the app's version code
    private long getAppVersionCode() {
        // Stays -1 if the package lookup fails. That is lower than any positive required version,
        // so it leads to the update dialog.
        long versionCode = -1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Fetches and activates Remote Config, then compares required_version with the installed
     * version code; a failed fetch is only logged.
     */
    private void checkVersionStatus() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {

            if (task.isSuccessful()) {
                long requiredVersionCode = mFirebaseRemoteConfig.getLong("required_version");
                long currentVersionCode = getAppVersionCode();
                Log.d("Test version", String.valueOf(currentVersionCode));
                // With a required version of 42, an installed 41 shows the dialog, while 42 or
                // higher shows nothing.
                if (currentVersionCode < requiredVersionCode) {
                    // Update required
                    Log.d("RemoteConfig", "Update required. Required version: " + requiredVersionCode + ", Current version: " + currentVersionCode);
                    showUpdateDialog(); // Show an update dialog to the user
                } else {
                    // No update required
                    Log.d("RemoteConfig", "No update required. Current version: " + currentVersionCode);
                }
            } else {
                Log.d("RemoteConfig", "Fetch failed: " + task.getException());
            }
        });
    }


    /**
     * Wires the menu card. Each tap inflates a new bottom sheet and binds its four actions.
     */
    private void setMenuDots() {
        menu = findViewById(R.id.menuCardView);


        menu.setOnClickListener(v -> {


            View mBottomSheetDialog = LayoutInflater.from(context).
                    inflate(R.layout.menu_layout, null, false);
            CardView cancel = mBottomSheetDialog.findViewById(R.id.menuHideCardView);
            CardView privacyCardView = mBottomSheetDialog.findViewById(R.id.privacyPolicyCardView);
            CardView otherCardView = mBottomSheetDialog.findViewById(R.id.otherAppsCardView);
            CardView shareCardView = mBottomSheetDialog.findViewById(R.id.shareCardView);


            Dialog mBottomSheetDialogWindow = new Dialog(context, R.style.MaterialDialogSheetAnimation);
            mBottomSheetDialogWindow.setContentView(mBottomSheetDialog);
            mBottomSheetDialogWindow.setCancelable(true);
            // Full width and content height, pinned to the bottom edge, so the dialog behaves as a
            // bottom sheet.
            mBottomSheetDialogWindow.getWindow().setLayout((ViewGroup.LayoutParams.MATCH_PARENT), ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialogWindow.getWindow().setGravity(Gravity.BOTTOM);
            // A colour with zero alpha keeps the window background transparent, so only the
            // layout's own shapes are drawn.
            mBottomSheetDialogWindow.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#0000ffff")));
            // Blurring behind a window exists only from Android 12 (API 31), so older versions
            // skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mBottomSheetDialogWindow.getWindow().setBackgroundBlurRadius(30);
            }

            mBottomSheetDialogWindow.show();

            cancel.setOnClickListener(c -> {
                mBottomSheetDialogWindow.dismiss();
            });
            // Unlike the other-apps action, this one leaves the sheet open, so it is still showing
            // on return.
            privacyCardView.setOnClickListener(v1 -> {
                Log.d(TAG, "onClick: menu privacy policy");
                Intent intent = new Intent(context, PrivacyPolicy.class);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, privacyCardView, "pp");
                startActivity(intent, options.toBundle());
            });

            // Dismisses this sheet before opening the second one, so the two sheets are not
            // stacked.
            otherCardView.setOnClickListener(vi -> {
                Log.d(TAG, "onClick: menu other apps ");
                mBottomSheetDialogWindow.dismiss();
                showOtherApps();

            });
            shareCardView.setOnClickListener(vi -> {

                Log.d(TAG, "onClick: menu share");
                // The share flow decodes the logo, writes it as a JPEG into shared MediaStore
                // images, and sends its content URI with a subject and text through a chooser.
                Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.logo);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "Odia To Odia Dictionary");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Each tap inserts a new image row; the returned URI is where the JPEG bytes are
                // written.
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // A failure while writing is only printed; the intent is still sent with the same
                // URI.
                try {
                    OutputStream outstream = getContentResolver().openOutputStream(uri);
                    // Quality 100 is the maximum JPEG quality setting.
                    icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                    outstream.close();   //saved the image into mediastore
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);


                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "Odia To Odia Dictionary: " + "https://play.google.com/store/apps/details?id=com.oblatix.odiatoodiadictionary" + " ");
                startActivity(Intent.createChooser(share, "Odia To Odia Dictionary"));
            });
        });


    }

    /**
     * Stores the current messaging token in preferences and, independently, shows a second bottom
     * sheet. Each of its cards dismisses the sheet before opening a store listing.
     */
    private void showOtherApps() {
        // The token request completes asynchronously and does not hold up the sheet below; on
        // failure nothing is stored.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("check this", "FCM registration token received");

                        // Saved under key fb in the private preferences file _, overwriting any
                        // older token.
                        SharedPreferences sharedPreferences = getSharedPreferences("_", MODE_PRIVATE);
                        sharedPreferences.edit().putString("fb", token).apply();
                    }
                });

        View mBottomSheetDialog = LayoutInflater.from(context).
                inflate(R.layout.other_apps_list_dialog, null, false);
        CardView cancel = mBottomSheetDialog.findViewById(R.id.menuHideCardView);
        CardView newsPaper = mBottomSheetDialog.findViewById(R.id.odiaCalendar);
        CardView otherCardView = mBottomSheetDialog.findViewById(R.id.otherAppsCardView);
        CardView festivals = mBottomSheetDialog.findViewById(R.id.odiaShayari);
        CardView stomachCard = mBottomSheetDialog.findViewById(R.id.flatStomach);

        Dialog mBottomSheetDialogWindow = new Dialog(context, R.style.MaterialDialogSheetAnimation);
        mBottomSheetDialogWindow.setContentView(mBottomSheetDialog);
        mBottomSheetDialogWindow.setCancelable(true);
        mBottomSheetDialogWindow.getWindow().setLayout((ViewGroup.LayoutParams.MATCH_PARENT), ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialogWindow.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialogWindow.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#0000ffff")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mBottomSheetDialogWindow.getWindow().setBackgroundBlurRadius(30);
        }

        mBottomSheetDialogWindow.show();

        cancel.setOnClickListener(c -> {
            mBottomSheetDialogWindow.dismiss();
        });

        newsPaper.setOnClickListener(m -> {
            mBottomSheetDialogWindow.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=in.odishaexclusive.odianewspaper")));
        });

        otherCardView.setOnClickListener(n -> {
            mBottomSheetDialogWindow.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));

        });
        festivals.setOnClickListener(f -> {
            mBottomSheetDialogWindow.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.sadhubani.OdiaFestivalWishes")));
        });
        stomachCard.setOnClickListener(f -> {
            mBottomSheetDialogWindow.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.ajirakhabar.ajiranews")));
        });
    }


    /**
     * Registering here and unregistering in onStop limits connection callbacks to the time the
     * screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        networkStateMonitor.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkStateMonitor.unregister();
    }

    /**
     * Drops a search still waiting in the handler and stops the queue before teardown, so a
     * pending run cannot fire after destruction.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(callAPICallback);
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    /**
     * The chosen word is passed to ResultActivity under the extra key data.
     */
    private void sendToResultActivity(String data) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("data", data);

        startActivity(intent);
    }

    /**
     * Reads the stored JSON, moves the clicked item to the front through arrangeList, and writes
     * the result back asynchronously with apply.
     */
    private void saveToRecentList(SearchData data) {
        preferences = getSharedPreferences(RECENT_LIST_PREF, MODE_PRIVATE);
        String currentListString = preferences.getString(RECENT_LIST, null);
        List<SearchData> recentDataList = jsonToList(currentListString);

        SharedPreferences.Editor prefEdit = preferences.edit();
        prefEdit.putString(RECENT_LIST, listToJson(arrangeList(recentDataList, data)));
        prefEdit.apply();
    }


    /**
     * Puts currentSearch first by appending it, shifting every element one place right from the
     * end, then overwriting index 0. For [A, B] and C, the append gives [A, B, C] and the loop
     * yields [A, B, B], then [A, A, B], then [C, A, B]. A null list, as on first use, becomes [C].
     */
    private List<SearchData> arrangeList(List<SearchData> list, SearchData currentSearch) {
        if (list == null) {
            List<SearchData> dataList = new ArrayList<>();
            dataList.add(currentSearch);
            return dataList;
        }
        list.add(currentSearch);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i == 0) {
                list.set(0, currentSearch);

            } else {
                list.set(i, list.get(i - 1));
            }
        }
        return removeCommonData(list);
    }

    /**
     * Keeps the first copy of each item as judged by SearchData equality through contains, so a
     * repeated word stays only at its new front position: [B, A, B] becomes [B, A].
     */
    private List<SearchData> removeCommonData(List<SearchData> list) {
        List<SearchData> data = new ArrayList<>();
        for (SearchData searchData : list) {
            if (!data.contains(searchData)) {
                data.add(searchData);
            }
        }
        // At most five entries survive; the sixth and later, which are the oldest, are dropped.
        if (data.size() > 5) return data.subList(0, 5);
        else return data;
    }

    /**
     * Submitting null first empties the adapter. The stored list then replaces whatever results
     * were showing, and a null list, when nothing is saved yet, leaves it empty.
     */
    private void setRecentListData() {
        adapter.submitList(null);
        preferences = getSharedPreferences(RECENT_LIST_PREF, MODE_PRIVATE);
        String currentListString = preferences.getString(RECENT_LIST, null);
        List<SearchData> recentDataList = jsonToList(currentListString);
        adapter.submitList(recentDataList);
    }

    /**
     * A TypeToken keeps the SearchData element type through Gson's generic parsing; null input
     * returns null instead of being parsed.
     */
    public static List<SearchData> jsonToList(String json) {
        Gson gson = new Gson();

        if (json == null) return null;

        Type type = new TypeToken<List<SearchData>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns null for a null or empty list rather than []. saveToRecentList always passes at
     * least one item, since arrangeList keeps currentSearch.
     */
    public static String listToJson(List<SearchData> list) {
        Gson gson = new Gson();

        if (list == null || list.isEmpty()) return null;

        return gson.toJson(list);
    }

    /**
     * Back does not close the screen directly; it opens the exit dialog, whose Exit button calls
     * finish.
     */
    @Override
    public void onBackPressed() {
        showBeautifulExitDialog();
    }
    
    /**
     * Builds the exit dialog from a custom layout on a transparent window, with two app cards plus
     * Stay and Exit buttons.
     */
    private void showBeautifulExitDialog() {
        // Inflate the styled dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_beautiful, null);
        
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        
        // Set transparent background on window
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Set up clickable app cards to open Play Store
        View appCardPrachina = dialogView.findViewById(R.id.app_card_prachina);
        View appCardCalendar = dialogView.findViewById(R.id.app_card_calendar);
        
        // Each app card closes the dialog before leaving for the store.
        appCardPrachina.setOnClickListener(v -> {
            dialog.dismiss();
            openPlayStoreApp("com.odiacalendar.prachina");
        });
        
        appCardCalendar.setOnClickListener(v -> {
            dialog.dismiss();
            openPlayStoreApp("com.odiacalendar.calendar2023");
        });
        
        // Set up button listeners
        Button btnStay = dialogView.findViewById(R.id.btn_stay);
        Button btnExit = dialogView.findViewById(R.id.btn_exit);
        
        btnStay.setOnClickListener(v -> {
            dialog.dismiss();
        });
        
        btnExit.setOnClickListener(v -> {
            dialog.dismiss();
            finish(); // Exit the activity
        });
        
        // Show the dialog
        dialog.show();
    }
    
    /**
     * Tries the market: URI first. If no activity can handle it, the resulting
     * ActivityNotFoundException sends the user to the web store URL instead.
     */
    private void openPlayStoreApp(String packageName) {
        try {
            // Try to open in Play Store app first
            startActivity(new Intent(Intent.ACTION_VIEW, 
                Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            // If Play Store app is not available, open in browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    
    /**
     * Shows the PRO badge only for premium users. It is called from both onCreate and onResume, so
     * a change in status appears on return.
     */
    private void updateProBadgeVisibility() {
        TextView proBadge = findViewById(R.id.pro_badge);
        if (subscriptionManager.isPremium()) {
            proBadge.setVisibility(View.VISIBLE);
        } else {
            proBadge.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Update PRO badge visibility when returning to the activity
        updateProBadgeVisibility();
        
        // Also refresh unread posts check when returning to the activity
        if (communityManager != null && readTracker != null) {
            // Guarded because both managers come from onCreate; on first launch this runs just
            // after the check started there.
            checkForUnreadPosts();
        }
    }
    
    // Theme toggle functionality
    private void toggleTheme() {
        // Flips the stored dark_mode flag in AppPrefs, which defaults to false, then recreates the
        // activity.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        boolean isDarkMode = prefs.getBoolean(KEY_DARK_MODE, false);
        
        // Toggle the theme
        SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_DARK_MODE, !isDarkMode);
        editor.apply();
        
        // recreate then runs onCreate again, which calls updateThemeIcon once more for the rebuilt
        // views.
        updateThemeIcon();
        
        // Recreate the activity to apply theme change
        recreate();
    }
    
    /**
     * Shows the light-mode icon while dark mode is stored, and the dark-mode icon otherwise.
     */
    private void updateThemeIcon() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        boolean isDarkMode = prefs.getBoolean(KEY_DARK_MODE, false);
        
        // Update icon based on current theme
        if (isDarkMode) {
            // Dark mode is active, show sun icon (to switch to light)
            themeToggle.setImageResource(R.drawable.ic_light_mode);
        } else {
            // Light mode is active, show moon icon (to switch to dark)
            themeToggle.setImageResource(R.drawable.ic_dark_mode);
        }
        
        // Also update main theme switch
        ImageView mainThemeSwitch = findViewById(R.id.imageView4);
        // The activated state of imageView4 mirrors the flag, so state-based drawables on it can
        // follow the theme.
        mainThemeSwitch.setActivated(isDarkMode);
    }
    
    /**
     * Gets the shared tracker and manager instances, finds the badge view, and runs the first
     * unread check.
     */
    private void initializeCommunityNotifications() {
        // Initialize managers
        communityNotificationBadge = findViewById(R.id.communityNotificationBadge);
        readTracker = CommunityReadTracker.getInstance(this);
        communityManager = CommunityManager.getInstance(this);
        
        // Check for unread posts
        checkForUnreadPosts();
    }
    
    /**
     * Asks CommunityManager whether unread posts exist. Both callbacks switch to the UI thread
     * before touching the badge.
     */
    private void checkForUnreadPosts() {
        Log.d(TAG, "Checking for unread community posts");
        
        // Use CommunityManager for unified unread post checking
        communityManager.checkForUnreadPosts(new CommunityManager.UnreadPostCallback() {
            @Override
            public void onUnreadPostsFound(boolean hasUnread) {
                runOnUiThread(() -> {
                    // Convert boolean to notification count (1 if unread, 0 if not)
                    int notificationCount = hasUnread ? 1 : 0;
                    updateNotificationBadge(notificationCount);
                    Log.d(TAG, "Unread posts check completed. Has unread: " + hasUnread);
                });
            }
            
            @Override
            public void onError(String error) {
                // An error hides the badge, the same as finding no unread posts.
                Log.e(TAG, "Error checking for unread posts: " + error);
                runOnUiThread(() -> {
                    // Hide notification badge on error
                    updateNotificationBadge(0);
                });
            }
        });
    }
    
    /**
     * Shows the badge for any count above zero and hides it at zero or below; it does nothing if
     * the badge view was not found.
     */
    private void updateNotificationBadge(int unreadCount) {
        if (communityNotificationBadge != null) {
            boolean shouldShow = unreadCount > 0;
            
            communityNotificationBadge.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            
            // Log for debugging
            Log.d(TAG, "Notification badge " + (shouldShow ? "shown with " + unreadCount + " unread posts" : "hidden"));
        }
    }
    
    /**
     * The boolean form maps true to 1 and false to 0, then defers to the int overload.
     */
    private void updateNotificationBadge(boolean hasUnread) {
        updateNotificationBadge(hasUnread ? 1 : 0);
    }
}
