// Stand-in for Play Billing (not served as a jar). It answers unpaid: it knows no product, so a
// purchase flow ends in ITEM_UNAVAILABLE, unless a test's own call to addProduct gives it one,
// whose purchase then completes. Answers come after a main-looper post and are logged under the
// tag "PlayBilling".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(int responseCode);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store sells this product and completes its purchase. */
    public static synchronized void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always finishes with OK after a post; Play Billing can fail setup or disconnect, which
     * this stub never reports.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                Log.i("PlayBilling", "connected");
                stateListener.onBillingSetupFinished(BillingResponseCode.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers only from products added by addProduct, always with OK, and leaves out unknown ids
     * instead of asking the store.
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skus,
                                     final SkuDetailsResponseListener responseListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                synchronized (BillingClient.class) {
                    for (String sku : skus) {
                        SkuDetails d = products.get(sku);
                        if (d != null && skuType.equals(d.getType())) found.add(d);
                    }
                }
                Log.i("PlayBilling", "products " + skus + " found " + found.size());
                responseListener.onSkuDetailsResponse(BillingResponseCode.OK, found);
            }
        });
    }

    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                SkuDetails d = products.get(p.getSku());
                if (d != null && skuType.equals(d.getType())) result.add(p);
            }
        }
        return result;
    }

    /**
     * No purchase screen appears here: a sold, unowned product is marked owned at once and
     * reported as purchased after a post, where Play Billing waits for the user.
     */
    public int launchBillingFlow(Activity activity, SkuDetails details) {
        if (!ready) return BillingResponseCode.SERVICE_DISCONNECTED;
        final Purchase purchase;
        synchronized (BillingClient.class) {
            if (!products.containsKey(details.getSku())) return BillingResponseCode.ITEM_UNAVAILABLE;
            for (Purchase p : owned) {
                if (p.getSku().equals(details.getSku())) return BillingResponseCode.ITEM_ALREADY_OWNED;
            }
            try {
                purchase = new Purchase(new JSONObject()
                        .put("productId", details.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString());
            } catch (Exception e) {
                return BillingResponseCode.ERROR;
            }
            owned.add(purchase);
        }
        Log.i("PlayBilling", "purchase flow " + details.getSku());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Log.i("PlayBilling", "purchased " + purchase.getSku());
                listener.onPurchasesUpdated(BillingResponseCode.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponseCode.OK;
    }

    /**
     * Consuming here only drops the purchase from the static owned list, so the product can be
     * bought again.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener responseListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Purchase p = find(purchaseToken);
                int code = p == null ? BillingResponseCode.ERROR : BillingResponseCode.OK;
                synchronized (BillingClient.class) {
                    owned.remove(p);
                }
                Log.i("PlayBilling", "consumed " + purchaseToken + " " + code);
                responseListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Purchase p = find(purchaseToken);
                if (p != null) p.acknowledged = true;
                Log.i("PlayBilling", "acknowledged " + purchaseToken);
                responseListener.onAcknowledgePurchaseResponse(p == null ? BillingResponseCode.ERROR : BillingResponseCode.OK);
            }
        });
    }

    private static synchronized Purchase find(String purchaseToken) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(purchaseToken)) return p;
        }
        return null;
    }
}
