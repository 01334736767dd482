/*
 * Shows or hides a sale banner inside a purchase dialog and wires its buy button. Static fields
 * hold the current promotion settings, which init reads after binding the views; it decides
 * whether a sale applies and then fills the banner through setupDiscountView or hides it through
 * disableDiscountView. The buy button closes the dialog and starts the purchase, passing whether
 * the sale applies, or shows an unavailable notice when payments can't be made. init must run
 * before the two view methods, since they use the views it binds.
 */
package com.lorrator.vacationdiscount.logic;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrator.vacationdiscount.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Promo {

    /**
     * Sale window; the promo applies only while the current time lies between these dates.
     */
    public static Date promoDateFrom = new Date();
    public static Date promoDateTo = new Date();
    public static String promoID = "";
    /**
     * Picks the title key and banner colors; values outside 0 to 9 fall back to 0.
     */
    public static long promoType;
    public static boolean promoEnabled;
    public static boolean promoEnabledDebug;
    /**
     * Result of init's checks, passed to the purchase so it knows whether to use the sale product.
     */
    static boolean isPromo = false;
    /**
     * Preferences key under which the shown promotion's ID is recorded.
     */
    public static String lastPromoIDKey = "lastPromoID";

    static TextView textViewPromoTitle;
    static TextView textViewPromoPrice;
    static TextView textViewPromoDate;
    static TextView buttonBuy;
    static LinearLayout promoView;

    public static void init(View view, final MaterialDialog dialog) {
        promoView = (LinearLayout)view.findViewById(R.id.promoView);
        textViewPromoTitle = (TextView)view.findViewById(R.id.textViewPromoTitle);
        textViewPromoPrice = (TextView)view.findViewById(R.id.textViewPromoPrice);
        textViewPromoDate = (TextView)view.findViewById(R.id.textViewPromoDate);
        buttonBuy = (TextView)view.findViewById(R.id.buttonBuy);

        String fontPath = "fonts/Roboto-Regular.ttf";
        Typeface typefaceRegular = Typeface.createFromAsset(view.getContext().getAssets(), fontPath);
        textViewPromoTitle.setTypeface(typefaceRegular);
        textViewPromoPrice.setTypeface(typefaceRegular);
        textViewPromoDate.setTypeface(typefaceRegular);
        buttonBuy.setTypeface(typefaceRegular);

        buttonBuy.setOnTouchListener(Utils.buttonViewOnTouchListener);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are dropped so a second purchase flow is not started.
                if (Utils.isDoubleClick()) return;

                Sound.playButtonTapSound();
                dialog.dismiss();
                if (Store.canMakePayments(Dialogs.activity)) {
                    Store.shared.buyImmortal(Dialogs.activity, isPromo);
                } else {
                    Dialogs.OK(
                            Utils.localizedString(R.string.purchase_unavailable_title),
                            Utils.localizedString(R.string.purchase_unavailable_message) + " " + Utils.localizedString(R.string.try_update_google_play));
                }
            }
        });

        // Starts from the enabled flag and is cleared if either product is not loaded, the sale
        // price is not lower than the full one, or now is before promoDateFrom or after
        // promoDateTo.
        isPromo = promoEnabled;
        if (!Store.shared.isImmortalProductLoaded() || !Store.shared.isImmortalProductSaleLoaded() || Store.shared.getImmortalProductSalePrice() >= Store.shared.getImmortalProductPrice()
            || promoDateFrom.after(new Date()) || promoDateTo.before(new Date())) {
            isPromo = false;
        }

        // setupDiscountView keeps this label, since it only rewrites the button when payments are
        // possible.
        if (!Store.canMakePayments(Dialogs.activity)) {
            buttonBuy.setText(Utils.localizedString(R.string.not_available));
        }

        if (isPromo) {
            setupDiscountView();
        } else {
            disableDiscountView();
        }
    }

    static void setupDiscountView() {
        int[] promoBackgroundColors = new int[] {Consts.Colors.White, Consts.Colors.Folly, Consts.Colors.White, Consts.Colors.PatricksGreen, Consts.Colors.SummerGreen, Consts.Colors.AutumnBrown, Consts.Colors.Black, Consts.Colors.Green, Consts.Colors.WinterBlue, Consts.Colors.ChristmasRed};
        int[] promoTextColors = new int[] {Consts.Colors.Orange, Consts.Colors.White, Consts.Colors.Orange, Consts.Colors.White, Consts.Colors.White, Consts.Colors.White, Consts.Colors.White, Consts.Colors.White, Consts.Colors.White, Consts.Colors.White};
        // Clamps so the two ten-entry color arrays can be indexed; e.g. type 12 becomes 0.
        if (promoType < 0 || promoType >= promoBackgroundColors.length) {
            promoType = 0;
        }
        // End date in the locale's short style.
        String localizedDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(promoDateTo);
        textViewPromoTitle.setText(Utils.localizedString("sale_" + promoType).toUpperCase());
        // Discount is 100 minus the sale price as a rounded percentage of the full price.
        int percentDiscount = 100 - (int)Math.round(Store.shared.getImmortalProductSalePrice() / Store.shared.getImmortalProductPrice() * 100);
        textViewPromoPrice.setText(String.format("%s %d%% (%s → %s)", Utils.localizedString(R.string.discount), percentDiscount, Store.shared.getImmortalProductPriceString(), Store.shared.getImmortalProductSalePriceString()));
        textViewPromoDate.setText(Utils.localizedString(R.string.price_valid_util) + " " + localizedDate);
        promoView.setBackgroundColor(promoBackgroundColors[(int)promoType]);
        textViewPromoTitle.setTextColor(promoTextColors[(int)promoType]);
        textViewPromoPrice.setTextColor(promoTextColors[(int)promoType]);
        textViewPromoDate.setTextColor(promoTextColors[(int)promoType]);
        if (Store.canMakePayments(Dialogs.activity)) {
            String buttonBuyText = String.format("%s (%s)", Utils.localizedString(R.string.buy), Store.shared.getImmortalProductSalePriceString());
            buttonBuy.setText(buttonBuyText.toUpperCase());
        }

        // The shown promotion's ID is stored only when one is set.
        if (!promoID.isEmpty()) {
            SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(Utils.context).edit();
            sharedPreferencesEditor.putString(lastPromoIDKey, promoID);
            sharedPreferencesEditor.commit();
        }
        promoView.setVisibility(View.VISIBLE);
    }

    /**
     * Plain buy text, with the full price added when the product is loaded, and the banner removed
     * from layout.
     */
    static void disableDiscountView() {
        String discount = "";
        if (Store.shared.isImmortalProductLoaded()) {
            discount = String.format(" (%s)", Store.shared.getImmortalProductPriceString());
        }

        String buttonBuyText = String.format("%s%s", Utils.localizedString(R.string.buy), discount);
        buttonBuy.setText(buttonBuyText.toUpperCase());

        promoView.setVisibility(View.GONE);
    }
}
