// Stand-in for the SK store sample's request builder: the purchase-check command names the
// client and the product, '|'-joined.
package com.skplanet.dev.guide.a;

public class a_2 {
    /** Builds the purchase-check command. */
    public String c(String itemCode, String clientCode) {
        return "request_purchase_history|" + clientCode + "|" + itemCode;
    }
}
