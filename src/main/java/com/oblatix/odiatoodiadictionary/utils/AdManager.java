/*
 * Initializes InMobi and then Google Mobile Ads, and loads banner, interstitial and native ads
 * only after that setup has finished. A static isInitialized flag links the methods: initializeAds
 * sets it only in the AdMob completion callback, and each load method logs an error and returns
 * without requesting while it is false. The interstitial and native loaders also skip the request
 * when SubscriptionManager reports premium; the banner loader does not check it. Native load
 * results come back through the two listener interfaces.
 */
package com.oblatix.odiatoodiadictionary.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Becomes true only once both SDKs have finished, not when initializeAds is called, so a load
     * made right after that call still returns early.
     */
    private static boolean isInitialized = false;

    public interface OnNativeAdFailedToLoadListener {
        void onAdFailedToLoad(LoadAdError error);
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static void initializeAds(final Context context) {
        // The flag is set asynchronously, so a second call made before setup finishes runs the
        // whole sequence again.
        if (isInitialized) return;

        // Set up consent information for InMobi
        JSONObject consent = new JSONObject();
        // A JSONException from put is only logged; the object may then hold just the entries added
        // before the failure, and it is still passed on.
        try {
            consent.put("gdpr_consent_available", false);
            consent.put("gdpr", "0");
            consent.put("gdpr_consent", "0");
            consent.put("coppa", "0");
            consent.put("age", "18");
        } catch (JSONException e) {
            Log.e(TAG, "Error setting consent: " + e.getMessage());
        }

        // Update consent and initialize InMobi SDK first
        InMobiConsent.updateGDPRConsent(consent);
        // InMobi is initialized first and AdMob is started only from its success callback, so an
        // InMobi error leaves isInitialized false and every later load call returns early.
        InMobiSdk.init(context, "YOUR_INMOBI_ACCOUNT_ID", consent, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(@Nullable Error error) {
                if (error != null) {
                    Log.e(TAG, "InMobi initialization failed: " + error.getMessage());
                } else {
                    Log.d(TAG, "InMobi initialization complete");
                    // Initialize AdMob after InMobi initialization is complete
                    MobileAds.initialize(context, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.d(TAG, "AdMob initialization complete");
                            isInitialized = true;
                        }
                    });
                }
            }
        });
    }

    public static void loadBannerAd(@NonNull AdView adView) {
        if (!isInitialized) {
            Log.e(TAG, "Ads not initialized. Call initializeAds() first.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static void loadInterstitialAd(Context context, String adUnitId, InterstitialAdLoadCallback callback) {
        if (!isInitialized) {
            Log.e(TAG, "Ads not initialized. Call initializeAds() first.");
            return;
        }
        // For premium users no request is made and the callback is never invoked, so callers
        // cannot count on it to learn that no ad will come.
        if (!SubscriptionManager.getInstance(context).isPremium()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, adUnitId, adRequest, callback);
        }
    }

    public static void loadNativeAd(Context context, String adUnitId,
                                  OnNativeAdLoadedListener loadedListener,
                                  OnNativeAdFailedToLoadListener failedListener) {
        if (!isInitialized) {
            Log.e(TAG, "Ads not initialized. Call initializeAds() first.");
            return;
        }
        if (!SubscriptionManager.getInstance(context).isPremium()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            // Either listener may be null; a null listener means that outcome is dropped without
            // notice.
            builder.forNativeAd(nativeAd -> {
                if (loadedListener != null) {
                    loadedListener.onNativeAdLoaded(nativeAd);
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (failedListener != null) {
                        failedListener.onAdFailedToLoad(loadAdError);
                    }
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setRequestMultipleImages(true)
                .build())
            .build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }
    }
}
