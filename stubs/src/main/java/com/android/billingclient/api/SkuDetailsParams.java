// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient, not served by
// Maven): the product ids and type of a product query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private String mSkuType;
    private List<String> mSkusList;

    public String getSkuType() {
        return mSkuType;
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mSkuType;
        private List<String> mSkusList;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        /**
         * This stub builds with the type or the list left null; the library's build throws
         * IllegalArgumentException when either was never set.
         */
        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.mSkuType = mSkuType;
            params.mSkusList = mSkusList;
            return params;
        }
    }
}
