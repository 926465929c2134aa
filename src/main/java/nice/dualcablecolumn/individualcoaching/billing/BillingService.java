/*
 * Wraps a Play Billing client and turns its responses into calls on a BillingCallback. Calls must
 * come in order. withCallback builds the client and sets the callback. connect starts the
 * connection and, on success, checks items already owned. Only after that can launchPurchaseFlow
 * or launchSubscriptionFlow get past the isReady check. Purchase results and owned items both go
 * through finish, which consumes in-app items when the callback asks and otherwise acknowledges
 * any purchase not yet acknowledged. flowType is the one piece of state that links a launched flow
 * to the onPurchasesUpdated that follows it.
 */
package nice.dualcablecolumn.individualcoaching.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;

/**
 * Wraps Play Billing for BillingManager and reports every step to a BillingCallback. A bought item
 * is consumed when handlePurchase returns true, else acknowledged; purchases already owned are
 * checked through shouldHandlePurchase once connected.
 */
public class BillingService implements BillingClient.PurchasesUpdatedListener {

    /**
     * Maps each product kind to the SKU type string that Play Billing expects in queries.
     */
    public enum ProductType {
        PAY(BillingClient.SkuType.INAPP),
        SUB(BillingClient.SkuType.SUBS);

        public final String value;

        ProductType(String value) {
            this.value = value;
        }
    }

    private BillingClient client;
    private BillingCallback callback;
    // The type of the purchase flow in progress, which onPurchasesUpdated does not carry.
    private ProductType flowType = ProductType.PAY;

    public static BillingService create() {
        return new BillingService();
    }

    public BillingService withCallback(Activity activity, BillingCallback callback) {
        this.callback = callback;
        // The client is built here, not in create, so connect or a flow called without
        // withCallback first would meet a null client; this instance is registered as the
        // purchases listener.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        return this;
    }

    public BillingService connect(Activity activity) {
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // onInitialized is called with the result either way, while onConnected and the
                // owned-item checks run only on OK.
                boolean ok = responseCode == BillingResponseCode.OK;
                callback.onInitialized(ok);
                if (ok) {
                    callback.onConnected();
                    checkOwned(ProductType.PAY);
                    checkOwned(ProductType.SUB);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return this;
    }

    public void disconnect(Activity activity) {
        client.endConnection();
    }

    public void launchPurchaseFlow(Activity activity, String skuId) {
        launch(activity, ProductType.PAY, skuId);
    }

    public void launchSubscriptionFlow(Activity activity, String skuId) {
        launch(activity, ProductType.SUB, skuId);
    }

    private void launch(final Activity activity, final ProductType type, String skuId) {
        // When not ready, the callback gets onErrorResult with false and no details query is made.
        if (!client.isReady()) {
            callback.onErrorResult(type, false);
            return;
        }
        client.querySkuDetailsAsync(type.value, Collections.singletonList(skuId), new BillingClient.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                if (responseCode != BillingResponseCode.OK || skuDetails == null || skuDetails.isEmpty()) {
                    // An OK answer with no details still counts as failure and is reported as
                    // ITEM_UNAVAILABLE, so the callback never sees OK with a failure: OK plus an
                    // empty list gives onPurchaseFailed(type, ITEM_UNAVAILABLE, false), while any
                    // non-OK code is passed on as it is.
                    int code = responseCode == BillingResponseCode.OK ? BillingResponseCode.ITEM_UNAVAILABLE : responseCode;
                    callback.onPurchaseFailed(type, code, false);
                    return;
                }
                callback.onSkuDetails(type.value, skuDetails, true);
                // Set just before launching, so the onPurchasesUpdated from this flow reports the
                // same type; a flow launched before the previous result arrives replaces it.
                flowType = type;
                // Only the first entry is used, since the query asked for a single sku.
                int result = client.launchBillingFlow(activity, skuDetails.get(0));
                callback.onFlowLaunched(type, result == BillingResponseCode.OK);
                if (result != BillingResponseCode.OK) {
                    callback.onPurchaseFailed(type, result, false);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, is reported once, with the type of the last
        // launched flow.
        if (responseCode != BillingResponseCode.OK || purchases == null) {
            callback.onPurchaseFailed(flowType, responseCode, false);
            return;
        }
        for (Purchase purchase : purchases) {
            // handlePurchase sees every purchase, pending ones included, but only PURCHASED ones
            // are consumed or acknowledged; a pending one waits until it is seen again as
            // purchased, for example by checkOwned on a later connect.
            boolean consume = callback.handlePurchase(purchase, true);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                finish(flowType, purchase, consume);
            }
        }
    }

    private void checkOwned(ProductType type) {
        // Runs right after a successful connection, so purchases left unconsumed or unacknowledged
        // earlier get finished; shouldHandlePurchase decides whether each one is consumed.
        for (Purchase purchase : client.queryPurchases(type.value)) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                finish(type, purchase, callback.shouldHandlePurchase(type.value, purchase, true));
            }
        }
    }

    // Subscriptions are never consumed.
    private void finish(ProductType type, Purchase purchase, boolean consume) {
        // A SUB with consume true falls through to the acknowledge branch, so the flag only
        // matters for PAY.
        if (consume && type == ProductType.PAY) {
            client.consumeAsync(purchase.getPurchaseToken(), new BillingClient.ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int responseCode, String purchaseToken) {
                    callback.onConsumed(purchaseToken, responseCode == BillingResponseCode.OK);
                }
            });
        } else if (!purchase.isAcknowledged()) {
            client.acknowledgePurchase(purchase.getPurchaseToken(), new BillingClient.AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(int responseCode) {
                    callback.onAcknowledged(responseCode == BillingResponseCode.OK);
                }
            });
        }
    }
}
