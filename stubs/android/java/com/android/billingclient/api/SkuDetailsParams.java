// Stand-in for Play Billing's SkuDetailsParams (3.x API). It bills nothing.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which products to look up, and of which type. */
public final class SkuDetailsParams {

    /**
     * Play Billing exposes these through getSkusList and getSkuType; this stub has no getters, so
     * neither can be read back.
     */
    private final List<String> skus;
    private final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds {@link SkuDetailsParams}. */
    public static final class Builder {

        private List<String> skus;
        private String skuType;

        private Builder() {}

        public Builder setSkusList(List<String> skusList) {
            this.skus = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            if (skus == null || skuType == null) {
                throw new IllegalArgumentException("SKU list and SKU type must be set");
            }
            return new SkuDetailsParams(skus, skuType);
        }
    }
}
