/*
 * Sells one unlock product, listed at a regular and a sale price, through the anjlab in-app
 * billing library, and serves as that library's callback handler. Unless the product is already
 * owned, requestImmortalProduct builds a new BillingProcessor with a key decoded by fromX. When
 * the library calls onBillingInitialized, both listings are fetched, then the static
 * requestListener and the per-request callback run. buyImmortal starts a purchase, loading the
 * listings first if the chosen one is missing. Purchase, restore and error callbacks then notify
 * the registered PurchaseListeners or show dialogs, and a testing mode swaps all billing calls for
 * the isTestPurchased flag.
 */
package com.lorrator.vacationdiscount.logic;

import android.app.Activity;
import android.util.Base64;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorrator.vacationdiscount.R;

import java.util.ArrayList;

/**
 * Purchase state comes from the billing library rather than from fields here, except in testing
 * mode.
 */
public class Store implements BillingProcessor.IBillingHandler {
    /**
     * Instance that UserAnalytics reads to report purchase status.
     */
    public static Store shared = new Store();

    /**
     * Static, so it is shared by all requests; it runs after every billing initialization, before
     * the per-request callback.
     */
    public static RequestListener requestListener;
    /**
     * Null until the first requestImmortalProduct that finds the product unowned, and
     * restorePayments dereferences it unchecked, so a request must come first.
     */
    public BillingProcessor bp;
    public boolean isTestPurchased = false;
    /**
     * While true, isImmortalProductPurchased returns isTestPurchased and buyImmortal sets that
     * flag instead of calling billing.
     */
    public boolean isTesting = false;

    /**
     * Each request overwrites this, so a callback from an earlier request that has not yet
     * initialized never runs.
     */
    private Runnable onCompleteRequest;
    /**
     * Encoded key that fromX turns into the key passed to BillingProcessor.
     */
    final String licence = "LCUsOmcJMzsxDw4DKAwEJlAbHiSsWXCcZN5eNrMzTIYrDW3bYGXjIiQ0Pl3HUdBLQbeSFfQwB0xOPFcBPVrnQctpKbccIvQfYAcHFgXpJ4VXAAbPTvpBBhApA9VoGESSFEnBUL6aBlVkOTb7tk5DJllGZHsORuHCDN0bSN3yGO8QSSM0MW8vEPXSIEosYyN1PcJiTmtyFKvpQWV7OVTZFpqQLfSRRbhtpeQsYdRNIVKiQtR/Ac0mLnZhOKtMOvECKTdBE078T8lGHqOOAQjjAQBXP8ZbLF3FMc5YTcomHd5AJUkSMQUBJv3PRp0JPArDMRy+JvnXRFLHFeu/Wf2KLBfNJ7EJKZ28dDFTODJcLlxfJTG7HZIpJauIRbjneFgSFAiYHNQlHThzKsHQCyr4GrUwSy1VNEB6IDhID2OmZfW+CQYNFGh+CiGqD5y2NN18D8kKK6YnE0FpGmHVVpKbNsM7QXGcCsiWIBOKPlKAHMYkSGXBYUyVVH8WXlz6DlIMOmmhUzu/SQd=";


    /**
     * Notified after a test purchase, a real purchase and a restored history, in insertion order;
     * nothing prevents a listener being added twice.
     */
    public ArrayList<PurchaseListener> purchaseListeners = new ArrayList<PurchaseListener>();

    /**
     * Null until onBillingInitialized fills it, so the price getters below need
     * isImmortalProductLoaded to be true first.
     */
    private SkuDetails immortalProduct;
    private final String immortalPurchaseID = "com.lorrator.vacationdiscount.immortal";
    private SkuDetails immortalProductSale;
    private final String immortalPurchaseSaleID = "com.lorrator.vacationdiscount.immortal_sale";

    public Store() {
    }

    public boolean isImmortalProductLoaded() {
        return immortalProduct != null;
    }

    public boolean isImmortalProductSaleLoaded() {
        return immortalProductSale != null;
    }

    /**
     * Throws NullPointerException unless isImmortalProductLoaded is true; the same holds for the
     * sale getter with isImmortalProductSaleLoaded.
     */
    public String getImmortalProductPriceString() {
        return immortalProduct.priceText;
    }

    public String getImmortalProductSalePriceString() {
        return immortalProductSale.priceText;
    }

    public double getImmortalProductPrice() {
        return immortalProduct.priceValue;
    }

    public double getImmortalProductSalePrice() {
        return immortalProductSale.priceValue;
    }

    public void requestImmortalProduct() {
        requestImmortalProduct(null);
    }

    /**
     * Returns at once when the product is already owned, and then onCompleteRequest never runs.
     */
    public void requestImmortalProduct(Runnable onCompleteRequest) {
        if (isImmortalProductPurchased()) {
            return;
        }
        this.onCompleteRequest = onCompleteRequest;
        if (bp != null) {
            // Releases the old processor before replacing it, so only one stays bound to the
            // billing service.
            bp.release();
        }
        // The XOR key is a fixed prefix plus the package name, so the decoded key depends on the
        // app's package.
        bp = new BillingProcessor(Utils.context, fromX(licence, "developer@mail.example" + Utils.context.getPackageName()), this);
    }

    public boolean isImmortalProductPurchased() {
        if (isTesting) {
            return isTestPurchased;
        }
        // Owning either the regular or the sale product counts as purchased; false while no
        // processor exists.
        return bp != null && (bp.isPurchased(immortalPurchaseID) || bp.isPurchased(immortalPurchaseSaleID));
    }

    public void buyImmortal(final Activity activity, final boolean isSale) {
        if (isTesting) {
            isTestPurchased = true;
            for (Store.PurchaseListener listener : purchaseListeners) {
                listener.onUpdate();
            }
        } else {
            final SkuDetails product = isSale ? immortalProductSale : immortalProduct;
            if (product == null) {
                // With the chosen listing missing, the product is requested again and the purchase
                // retried once in the callback.
                requestImmortalProduct(new Runnable() {
                    @Override
                    public void run() {
                        // Check the product details loaded by the new request
                        if ((isSale ? immortalProductSale : immortalProduct) != null) {
                            buyImmortal(activity, isSale);
                        } else {
                            // Reached when the listing is still missing after the fresh request.
                            Dialogs.OK(Utils.localizedString(R.string.purchase_not_completed), Utils.localizedString(R.string.check_connection));
                        }
                    }
                });
            } else {
                // Checkout is logged before the purchase flow opens, so a later cancel still
                // counts as a checkout start.
                UserAnalytics.logEventStartCheckout(product.priceValue, product.currency);
                bp.purchase(activity, product.productId);
            }
        }
    }

    public static boolean canMakePayments(Activity activity) {
        return BillingProcessor.isIabServiceAvailable(activity);
    }

    public void restorePayments() {
        bp.loadOwnedPurchasesFromGoogle();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any id other than the regular one is treated as the sale listing; analytics are skipped
        // if that listing never loaded.
        SkuDetails product = productId.equals(immortalPurchaseID) ? immortalProduct : immortalProductSale;
        if (product != null) {
            UserAnalytics.logEventPurchase(product.priceValue, product.currency);
        }
        for (Store.PurchaseListener listener : purchaseListeners) {
            listener.onUpdate();
        }
        Dialogs.OK(Utils.localizedString(R.string.thanks_for_purchase), Utils.localizedString(R.string.purchase_completed));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // 1: the user canceled the purchase
        if (errorCode == 1 || error == null) {
            return;
        }
        // Only errors other than code 1 that carry a Throwable reach this dialog, using that
        // Throwable's localized message as the body.
        Dialogs.OK(Utils.localizedString(R.string.error), error.getLocalizedMessage());
    }

    @Override
    public void onBillingInitialized() {
        Utils.log("onBillingInitialized()");
        // Both listings are reassigned on every initialization, so a result from a new lookup
        // replaces any previously loaded listing.
        immortalProduct = bp.getPurchaseListingDetails(immortalPurchaseID);
        immortalProductSale = bp.getPurchaseListingDetails(immortalPurchaseSaleID);
        // The listings are set before these callbacks run, which buyImmortal's retry relies on.
        if (requestListener != null) {
            requestListener.onComplete();
        }
        if (onCompleteRequest != null) {
            onCompleteRequest.run();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        for (Store.PurchaseListener listener : purchaseListeners) {
            listener.onUpdate();
        }
    }

    static String fromX(String hash, String key){
        // Base64 flags 0 is the DEFAULT mode; the decoded bytes become a String that x then XORs
        // with the key.
        return x(new String(Base64.decode(hash, 0)), key);
    }

    static String toX(String decoded, String key) {
        // Reverse of fromX: XOR first, then Base64, so fromX(toX(s, k), k) rebuilds s when the
        // characters survive the byte conversion.
        return new String(Base64.encode(x(decoded, key).getBytes(), 0));
    }

    // XORs each char with the repeating key
    static String x(String in, String pinCode)
    {
        char[] bData = in.toCharArray();
        char[] bModule = pinCode.toCharArray();
        // The key repeats by index modulo its length: with a 3-char key, data char 4 uses key char
        // 1. An empty key makes i % mL throw ArithmeticException for non-empty data.
        int dL = bData.length, mL = bModule.length;
        char[] ret = new char[dL];
        for (int i = 0; i < dL; i++)
            ret[i] = (char)(bData[i] ^ bModule[i % mL]);
        return new String(ret);
    }


    /**
     * Set through the static requestListener field and called after each billing initialization.
     */
    public interface RequestListener {
        void onComplete();
    }

    /**
     * Implementations refresh purchase-dependent state when onUpdate fires.
     */
    public interface PurchaseListener {
        void onUpdate();
    }


}
