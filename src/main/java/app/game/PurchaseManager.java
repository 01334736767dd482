/*
 * Wraps one in-app purchase, offered under a regular and a sale product id, on the anjlab
 * BillingProcessor. startBilling builds a new processor with a key produced by Base64 decoding and
 * XOR, and the library then calls back into this handler. onBillingInitialized fetches details for
 * both ids; on success or error it runs readyListener and then the callback that startBilling
 * stored. launchPurchase starts checkout when the chosen product's details are loaded, or starts
 * billing and retries from that callback. Purchases, restored history and the unlocked shortcut
 * all notify every registered OnPurchaseListener.
 */
package app.game;

import android.app.Activity;
import android.util.Base64;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.logic.GameApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseManager implements BillingProcessor.IBillingHandler {
    public static PurchaseManager instance = new PurchaseManager();
    /**
     * Static, so it is shared by all instances; it runs after each product-details response or
     * error.
     */
    public static OnReadyListener readyListener;
    /**
     * When unlocked is true, isPurchased returns debugUnlock, and launchPurchase sets debugUnlock
     * instead of contacting the store.
     */
    public boolean unlocked = false;
    public boolean debugUnlock = false;
    public BillingProcessor billing;
    /**
     * Notified on purchase, on history restore and on the unlocked path in launchPurchase; nothing
     * here removes entries.
     */
    public ArrayList<OnPurchaseListener> listeners = new ArrayList<>();
    /**
     * Base64 text that decodeKey turns into the key passed to BillingProcessor.
     */
    final String encodedKey = "LCUsOmcJMzsxDw4DKAwEJlAbHiEuPCYpLG8nJiAnQTMsIC1sNQYoIjU4Ki8PExUIGzkWWyArK0pANQcRJFldOngzOystQxYkIVwAPgZtH1UUMRhLVjoOViQjD1MlDCMNMFgYUB8aGxUtASs9di4FMyoNJDcQDhRTLF9nFT8rTC4ZYSI8NS8gQBUEABciLzA4PiAlJyohXAhaRAI9UAJSHnwZRwZHWgsbdxIsByMFRAFaJlU/Bk0jNiVdAQpTAhIFIAwAB005A1xUAkYAKAxbMRMJH0BvDF1MHz9VAxoxOi9CIHwQCQMWFh5FHg5OGQgXOTg+YjoFISMWHhs/Fi4LJCdHC0ROJF02dDYLBUAqNzcuMCQ3BSBqUxtUKzcvaFtOKScMGDQkEVwwNyBZJgw9OlBaJy1YOQA3FRoBP0FaNwA+KTNLGCs+GyMuX1o3WA47D1hRV1EcF0EsLyUYIiIxEyI7CSNdCysJNSYXIzUEHBMeACRCEQoJJA5VIzc4LnYKWhoqKyx/KSc=";
    private final String productId = "com.lorrator.vacationdiscount.immortal";
    private final String saleProductId = "com.lorrator.vacationdiscount.immortal_sale";
    private SkuDetails immortalProduct;
    private SkuDetails saleProduct;
    /**
     * Set by each startBilling call that gets past the isPurchased check, including to null from
     * connectBilling. It runs after product details arrive or fail.
     */
    private Runnable pendingCallback;

    public static boolean isBillingAvailable(Activity activity) {
        return BillingProcessor.isIabServiceAvailable(activity);
    }

    /**
     * Base64-decodes with default flags, builds a String from the bytes with the platform charset,
     * then XORs that String with skey.
     */
    static String decodeKey(String key, String skey) {
        byte[] decodedBytes = Base64.decode(key, 0);
        var decoded = new String(decodedBytes);
        return xorCipher(decoded, skey);
    }

    private ArrayList<String> getProductIds() {
        return new ArrayList<>(Arrays.asList(productId, saleProductId));
    }

    /**
     * Each char is XORed with the cipher char at the same index modulo the cipher length, so a
     * short cipher repeats: with 10 input chars and 4 cipher chars, index 9 uses cipher[1]. The
     * output has the input's length, and applying it twice with the same cipher returns the input.
     * An empty cipher makes the modulo throw ArithmeticException.
     */
    static String xorCipher(String key, String cipher) {
        char[] input = key.toCharArray();
        char[] encoder = cipher.toCharArray();
        char[] output = new char[(int) input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = (char) (input[i] ^ encoder[i % encoder.length]);
        }
        return new String(output);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        for (OnPurchaseListener each : listeners) {
            each.onPurchased();
        }
    }

    @Override
    public void onBillingInitialized() {
        GameApp.log("onBillingInitialized()");
        // Both ids are requested in one call. Both response paths end by running readyListener and
        // pendingCallback, so a launchPurchase retry waiting on this load always gets its turn.
        billing.getPurchaseListingDetailsAsync(getProductIds(), new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsError(String error) {
                GameApp.log("immortalProducts onBillingInitialized() error: " + error);
                if (readyListener != null) readyListener.onReady();
                if (pendingCallback != null) pendingCallback.run();
            }

            @Override
            public void onSkuDetailsResponse(List<SkuDetails> products) {
                String message = "Failed to load SKU details";
                // Ids other than the two known ones are skipped. The message becomes "Products
                // loaded" whenever the list is non-empty, even if neither known id came back.
                if (products != null && !products.isEmpty()) {
                    for (SkuDetails product : products) {
                        GameApp.log("productId: " + product.productId);
                        GameApp.log("immortalPurchaseID: " + productId);
                        GameApp.log("immortalPurchaseSaleID: " + saleProductId);
                        String productLoaded;
                        if (product.productId.equals(productId)) {
                            immortalProduct = product;
                            productLoaded = "immortalProduct loaded";
                        } else if (product.productId.equals(saleProductId)) {
                            saleProduct = product;
                            productLoaded = "immortalProductSale loaded";
                        } else {
                            continue;
                        }
                        GameApp.log(productLoaded);
                    }
                    message = "Products loaded";
                }
                GameApp.log(message);
                if (readyListener != null) readyListener.onReady();
                if (pendingCallback != null) pendingCallback.run();
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        SkuDetails product;
        // Any id other than the regular one is treated as the sale product. The price is logged
        // only if that product's details were loaded.
        if (productId.equals(this.productId)) {
            product = immortalProduct;
        } else {
            product = saleProduct;
        }
        if (product != null) {
            PlayStats.logEventPurchase(product.priceValue, product.currency);
        }
        for (OnPurchaseListener each : listeners) {
            each.onPurchased();
        }
        GameDialogs.showAlert(GameApp.getString(R.string.thanks_for_purchase), GameApp.getString(R.string.purchase_completed));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Error code 1, and any error with no Throwable, produce no alert.
        if (errorCode != 1 && error != null) {
            GameDialogs.showAlert(GameApp.getString(R.string.error), error.getLocalizedMessage());
        }
    }

    public void launchPurchase(Activity activity, boolean useSale) {
        if (unlocked) {
            debugUnlock = true;
            for (OnPurchaseListener each : listeners) {
                each.onPurchased();
            }
            return;
        }
        // If the chosen product's details are missing, billing restarts and the Runnable re-enters
        // launchPurchase once the load ends. If the details are still missing then, a connection
        // alert is shown instead, so it does not loop.
        SkuDetails pending = useSale ? saleProduct : immortalProduct;
        if (pending == null) {
            startBilling(new Runnable() {
                @Override
                public void run() {
                    // retry once the products have been loaded
                    if ((useSale ? saleProduct : immortalProduct) != null) {
                        launchPurchase(activity, useSale);
                    } else {
                        GameDialogs.showAlert(GameApp.getString(R.string.purchase_not_completed), GameApp.getString(R.string.check_connection));
                    }
                }
            });
        } else {
            PlayStats.logEventStartCheckout(pending.priceValue, pending.currency);
            billing.purchase(activity, pending.productId);
        }
    }

    public String getProductPrice() {
        return immortalProduct.priceText;
    }

    /**
     * Checks only the regular product, not the sale one.
     */
    public boolean hasProduct() {
        return this.immortalProduct != null;
    }

    /**
     * Queries the processor's owned state for both ids and returns false while no processor
     * exists.
     */
    public boolean isPurchased() {
        if (unlocked) {
            return debugUnlock;
        }
        if (billing != null) {
            GameApp.log("bp.isPurchased(immortalPurchaseID): " + billing.isPurchased(productId));
            GameApp.log("bp.isPurchased(immortalPurchaseSaleID): " + billing.isPurchased(saleProductId));
        }
        return billing != null && (billing.isPurchased(productId) || billing.isPurchased(saleProductId));
    }

    public void connectBilling() {
        startBilling(null);
    }

    public void startBilling(Runnable callback) {
        // Returns at once if either product is owned, leaving pendingCallback unchanged. Otherwise
        // the old processor is released before the new one replaces it, and the new one later
        // calls onBillingInitialized on this instance. The XOR cipher is a fixed text joined to
        // the package name.
        if (isPurchased()) return;
        pendingCallback = callback;
        if (billing != null) {
            billing.release();
        }
        billing = new BillingProcessor(GameApp.context, decodeKey(encodedKey, "game.dev@mail.example" + GameApp.context.getPackageName()), this);
    }

    /**
     * Needs billing already built by startBilling; after a successful reload it shows one of two
     * alerts, chosen by isPurchased.
     */
    public void restorePurchases() {
        billing.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesError() {
                GameApp.log("Not consumed");
            }

            @Override
            public void onPurchasesSuccess() {
                GameApp.log("Successfully consumed");
                String title;
                int content;
                if (isPurchased()) {
                    title = GameApp.getString(R.string.purchases_restored_title);
                    content = R.string.purchases_restored_message;
                } else {
                    title = GameApp.getString(R.string.purchases_not_found);
                    content = R.string.have_not_purchases;
                }
                GameDialogs.showAlert(title, GameApp.getString(content));
            }
        });
    }

    @FunctionalInterface
    public interface OnReadyListener {
        void onReady();
    }

    @FunctionalInterface
    public interface OnPurchaseListener {
        void onPurchased();
    }
}
