package com.anjlab.android.iab.v3;

/**
 * Test code only: marks a product as owned in the store stand-in, as a completed purchase would.
 */
public class OwnedProducts {
    public static void markOwned(String productId) {
        BillingProcessor.owned.add(productId);
    }

    public static void clear() {
        BillingProcessor.owned.clear();
    }
}
