// Stand-in for com.anjlab.android.iab.v3.PurchaseInfo, the billing library's record of a
// purchase. This is a stand-in: it carries nothing, as the stand-in store sells nothing.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
