// Stand-in for Play Billing: one purchase; e() is its original JSON, under the single-letter name
// the code calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    /**
     * Set by this stub's acknowledgePurchase, whereas Play Billing reads it from the purchase
     * JSON.
     */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String e() {
        return originalJson;
    }
}
