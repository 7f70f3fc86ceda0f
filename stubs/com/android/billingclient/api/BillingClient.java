// Stand-in for Play Billing: it connects at once, owns no purchases, offers the subscription of
// catalogue.txt beside it, and every purchase flow ends cancelled unless a test approved it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Calls back at once on the caller's thread, unlike Play Billing, which answers asynchronously;
 * only launchBillingFlow defers, posting its outcome to the main looper.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    /**
     * Static, so one approval covers the next flow of any client, and launchBillingFlow clears it.
     */
    private static boolean nextPurchaseApproved;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow completes with a purchase instead of a cancel. */
    public static void approveNextPurchase() {
        nextPurchaseApproved = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always an empty list, whatever the product type, where Play Billing would return owned
     * purchases.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                Collections.emptyList());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        Map<String, ProductDetails> catalogue = readCatalogue();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            // Matches by id alone; the requested product type is ignored.
            if (catalogue.containsKey(product.getProductId())) {
                found.add(catalogue.get(product.getProductId()));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean approved = nextPurchaseApproved;
        nextPurchaseApproved = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (approved) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(new Purchase(UUID.randomUUID().toString())));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "The purchase was not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * The token is ignored and the result is always OK.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    /** Each line of catalogue.txt: product id, product type, base plan id, offer token, name. */
    private static Map<String, ProductDetails> readCatalogue() {
        Map<String, ProductDetails> products = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                if (parts.length < 5) continue;
                products.computeIfAbsent(parts[0], id -> new ProductDetails(id, parts[1], parts[4]))
                        .getSubscriptionOfferDetails()
                        .add(new ProductDetails.SubscriptionOfferDetails(parts[2], parts[3]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return products;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
