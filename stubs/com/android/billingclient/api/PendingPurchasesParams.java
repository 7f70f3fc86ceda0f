// Stand-in for Play Billing's pending purchases parameters.
package com.android.billingclient.api;

/**
 * enableOneTimeProducts records nothing.
 */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
