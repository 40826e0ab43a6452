// Stand-in for Play Billing's BillingFlowParams (3.x API). It bills nothing.
package com.android.billingclient.api;

/** The product a purchase flow is for. */
public final class BillingFlowParams {

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds {@link BillingFlowParams}. */
    public static final class Builder {

        private SkuDetails skuDetails;

        private Builder() {}

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            return new BillingFlowParams(skuDetails);
        }
    }
}
