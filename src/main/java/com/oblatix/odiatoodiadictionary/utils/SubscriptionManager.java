/*
 * Keeps premium status and a free-search counter in the subscription_prefs shared preferences, and
 * talks to Google Play Billing to buy and verify the premium_access subscription. The single
 * instance, created by getInstance, builds the billing client, starts its connection and checks
 * whether the daily search reset is due. Once connected, existing subscriptions are queried and
 * premium is recorded from them; new purchases arrive through purchasesUpdatedListener, are
 * acknowledged if needed and then mark premium. Callers such as AdManager read isPremium and
 * hasReachedSearchLimit, which see only the stored flag, so they reflect the latest billing
 * callback that wrote it.
 */
package com.oblatix.odiatoodiadictionary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.Calendar;
import java.util.List;

public class SubscriptionManager {
    private static final String TAG = "SubscriptionManager";
    /**
     * The subscription product queried in launchBillingFlow; the three base plan IDs below select
     * which of its offers is launched.
     */
    public static final String PRODUCT_ID = "premium_access";
    public static final String BASE_PLAN_MONTHLY = "onemonthplan";
    public static final String BASE_PLAN_SIX_MONTHS = "sixmonthplan";
    public static final String BASE_PLAN_YEARLY = "annualplan";
    private static final String PREFS_NAME = "subscription_prefs";
    private static final String KEY_IS_PREMIUM = "is_premium";
    private static final String KEY_SEARCH_COUNT = "search_count";
    private static final String KEY_LAST_RESET_DATE = "last_reset_date";
    /**
     * Number of searches a non-premium user gets before hasReachedSearchLimit reports true.
     */
    private static final int FREE_SEARCH_LIMIT = 5;
    /**
     * With 3, one purchase gets at most four acknowledge attempts: the first call plus three
     * retries two seconds apart.
     */
    private static final int MAX_ACKNOWLEDGE_RETRIES = 3;

    private static SubscriptionManager instance;
    private final SharedPreferences prefs;
    private BillingClient billingClient;
    private final Context context;
    /**
     * One counter shared by every acknowledge attempt of this instance; it returns to zero only
     * after a successful acknowledgement.
     */
    private int acknowledgeRetryCount = 0;

    /**
     * Receives the results of purchases started by launchBillingFlow; only an OK result with a
     * non-null list is processed, each purchase going through handlePurchase, while cancellation
     * and other codes just log and show a toast.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "User cancelled the purchase");
            showToast("Purchase cancelled");
        } else {
            Log.e(TAG, "Purchase failed: " + billingResult.getResponseCode());
            showToast("Purchase failed. Please try again.");
        }
    };

    private SubscriptionManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity passed
        // to getInstance; toasts and the billing client use it too.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        initializeBillingClient();
        checkAndResetSearchCount();
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the context of the
     * first call is the one used, and later context arguments are ignored.
     */
    public static synchronized SubscriptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionManager(context);
        }
        return instance;
    }

    /**
     * Builds a new client on each run and replaces the field, including when it is called again
     * from onBillingServiceDisconnected below.
     */
    private void initializeBillingClient() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
                
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only a successful setup triggers queryPurchases, so premium is refreshed on each
                // successful connection; on failure the stored flag stays as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing client setup successful");
                    // Query existing purchases when billing client is ready
                    queryPurchases();
                } else {
                    Log.e(TAG, "Billing client setup failed: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected");
                // Try to restart the connection
                initializeBillingClient();
            }
        });
    }

    /**
     * Purchases in any other state, such as pending, are ignored here and do not change premium
     * status.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase first if needed
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            } else {
                // Purchase is already acknowledged, set premium status
                setPremiumStatus(true);
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The result arrives asynchronously; only an OK code sets premium, otherwise the call
        // repeats two seconds later until the retry count reaches MAX_ACKNOWLEDGE_RETRIES, after
        // which the user sees a toast and premium stays unset.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Acknowledgement successful, now set premium status
                setPremiumStatus(true);
                acknowledgeRetryCount = 0; // Reset retry counter on success
            } else {
                Log.e(TAG, "Purchase acknowledgment failed: " + billingResult.getResponseCode());
                if (acknowledgeRetryCount < MAX_ACKNOWLEDGE_RETRIES) {
                    acknowledgeRetryCount++;
                    // Retry after 2 seconds
                    new Handler().postDelayed(() -> acknowledgePurchase(purchase), 2000);
                } else {
                    showToast("Failed to process purchase. Please contact support.");
                }
            }
        });
    }

    /**
     * Only SUBS purchases are checked; hasPremium becomes true if any returned purchase is in
     * PURCHASED state and false otherwise, so an OK result with no active purchase clears the
     * stored flag, while a failed query leaves it unchanged.
     */
    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build();

        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                boolean hasPremium = false;
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        hasPremium = true;
                        break;
                    }
                }
                setPremiumStatus(hasPremium);
            } else {
                Log.e(TAG, "Failed to query purchases: " + billingResult.getResponseCode());
            }
        });
    }

    public void launchBillingFlow(Activity activity, String basePlanId) {
        // Returns at once when the connection is not up, such as before onBillingSetupFinished or
        // after a disconnect, instead of queuing the request.
        if (!billingClient.isReady()) {
            Log.e(TAG, "Billing client not ready");
            showToast("Billing service not ready. Please try again.");
            return;
        }

        Log.d(TAG, "Launching billing flow for product: " + PRODUCT_ID + ", base plan: " + basePlanId);

        // Query the subscription product details, then launch the offer matching the base plan
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(PRODUCT_ID)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                )
                .build();

        // The offer is chosen by comparing basePlanId with each offer's base plan ID; the first
        // match opens the purchase screen for that offer token, and its outcome later reaches
        // purchasesUpdatedListener.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            Log.d(TAG, "Query product details response code: " + billingResult.getResponseCode() +
                    " (" + billingResult.getDebugMessage() + ")");

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                // An OK response can still carry no details; the user is told, and the flow ends.
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    Log.e(TAG, "No product details found for product ID: " + PRODUCT_ID);
                    showToast("Subscription product not available. Please try again later.");
                    return;
                }

                Log.d(TAG, "Found " + productDetailsList.size() + " product details");
                for (ProductDetails details : productDetailsList) {
                    Log.d(TAG, "Product: " + details.getProductId() +
                            ", Type: " + details.getProductType() +
                            ", Name: " + details.getName() +
                            ", Description: " + details.getDescription());

                    if (details.getProductId().equals(PRODUCT_ID)) {
                        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                        Log.d(TAG, "Found " + (offers != null ? offers.size() : 0) + " subscription offers");

                        // Find the offer with matching base plan ID
                        if (offers != null) {
                            Log.d(TAG, "Available base plans:");
                            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                // The token is cut to its first 20 characters for the log, and
                                // Math.min keeps substring from throwing when the token is
                                // shorter.
                                Log.d(TAG, "- Base Plan ID: " + offer.getBasePlanId() +
                                        ", Offer ID: " + offer.getOfferId() +
                                        ", Token: " + offer.getOfferToken().substring(0,
                                                Math.min(20, offer.getOfferToken().length())) + "...");

                                // When several offers share a base plan, the first one listed is
                                // launched.
                                if (offer.getBasePlanId().equals(basePlanId)) {
                                    Log.d(TAG, "Found matching offer for base plan: " + basePlanId);

                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(details)
                                                .setOfferToken(offer.getOfferToken())
                                                .build()
                                        );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                    BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                                    Log.d(TAG, "Launch billing flow result: " + result.getResponseCode() +
                                            " (" + result.getDebugMessage() + ")");
                                    return;
                                }
                            }
                        }

                        // Reached when offers is null or none matches, for example basePlanId
                        // "weeklyplan" against onemonthplan, sixmonthplan and annualplan.
                        Log.e(TAG, "No matching offer found for base plan: " + basePlanId);
                        showToast("Selected plan not available. Please try again later.");
                        return;
                    }
                }
                // Reached only if details came back but none carried PRODUCT_ID; no toast is shown
                // in this case.
                Log.e(TAG, "Product ID not found in product details list");
            } else {
                Log.e(TAG, "Failed to query product details: " + billingResult.getResponseCode() +
                        " (" + billingResult.getDebugMessage() + ")");
                showToast("Failed to load subscription options. Please try again.");
            }
        });
    }

    /**
     * Called only from the constructor, so the reset is checked once per process start. Midnight
     * of today in the default time zone is compared with the stored midnight: the first run just
     * stores it, and later the count is cleared once the gap is at least 24 hours. Example: stored
     * yesterday's midnight, now mid-afternoon today, so today's midnight is 24 hours later, the
     * count resets and today's midnight is stored.
     */
    private void checkAndResetSearchCount() {
        long lastResetDate = prefs.getLong(KEY_LAST_RESET_DATE, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long currentDate = calendar.getTimeInMillis();

        // 0 is the default for a missing key, meaning no reset date has been saved yet.
        if (lastResetDate == 0) {
            prefs.edit().putLong(KEY_LAST_RESET_DATE, currentDate).apply();
        } else if ((currentDate - lastResetDate) >= 24 * 60 * 60 * 1000) {
            resetSearchCount();
            prefs.edit().putLong(KEY_LAST_RESET_DATE, currentDate).apply();
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads only the stored flag written by setPremiumStatus; before the first purchase query
     * completes it returns the last saved value, which is false on a fresh install.
     */
    public boolean isPremium() {
        return prefs.getBoolean(KEY_IS_PREMIUM, false);
    }

    public void setPremiumStatus(boolean isPremium) {
        prefs.edit().putBoolean(KEY_IS_PREMIUM, isPremium).apply();
    }

    public int getSearchCount() {
        return prefs.getInt(KEY_SEARCH_COUNT, 0);
    }

    /**
     * Counts searches for premium users as well; only hasReachedSearchLimit ignores the count when
     * premium is set.
     */
    public void incrementSearchCount() {
        int count = getSearchCount();
        prefs.edit().putInt(KEY_SEARCH_COUNT, count + 1).apply();
    }

    public boolean hasReachedSearchLimit() {
        // Premium always passes; otherwise, with a limit of 5, counts 0 to 4 return false and 5 or
        // more return true.
        return !isPremium() && getSearchCount() >= FREE_SEARCH_LIMIT;
    }

    public void resetSearchCount() {
        prefs.edit().putInt(KEY_SEARCH_COUNT, 0).apply();
    }
}
