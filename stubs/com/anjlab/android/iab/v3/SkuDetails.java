// Stand-in for com.anjlab.android.iab.v3.SkuDetails, the billing library's product listing. This
// is a stand-in: the product id, its price as text and as a number, and the currency.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public String productId;
    public String priceText;
    public double priceValue;
    public String currency;
}
