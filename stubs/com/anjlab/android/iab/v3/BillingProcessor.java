// Stand-in for com.anjlab.android.iab.v3.BillingProcessor, the in-app billing library's
// processor. This is a stand-in: a store that answers "unpaid". The service is there and a new
// processor reports that it is initialised; it lists no products, owns nothing unless test code
// has put the product id in the package-private set "owned", and no purchase goes through (the
// handler hears a billing error). It ignores the licence key it is given and uses no network.
// Every answer is posted to the main looper; a released processor answers nothing more.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    // Billing error code for a purchase that failed (1 would mean the user cancelled it)
    private static final int ERROR_PURCHASE_FAILED = 6;

    // The product ids owned. Nothing in the stand-ins adds to it; only test code does.
    static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean released;

    // The key is not used. Initialisation is reported later, once the caller holds the processor.
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        answer(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.handler != null)
                    BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    // The store lists no products
    public void getPurchaseListingDetailsAsync(final ArrayList<String> productIds,
            final ISkuDetailsResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSkuDetailsError("No products are listed for " + productIds
                            + ": the store here is a stand-in that sells nothing");
            }
        });
    }

    // No purchase goes through
    public void purchase(Activity activity, final String productId) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (handler != null)
                    handler.onBillingError(ERROR_PURCHASE_FAILED, new IllegalStateException(
                            "The purchase of " + productId + " did not go through: the store here is a stand-in that takes no payments"));
            }
        });
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public void release() {
        released = true;
    }

    // There is nothing to load: the owned set is already known
    public void loadOwnedPurchasesFromGoogleAsync(final IPurchasesResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onPurchasesSuccess();
            }
        });
    }

    // Posts an answer to the main looper, unless the processor has been released by then
    private void answer(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released)
                    runnable.run();
            }
        });
    }
}
