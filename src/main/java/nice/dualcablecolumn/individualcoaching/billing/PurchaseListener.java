/*
 * Receives billing outcomes from BillingManager, one method per event. onLaunchBillingFlow,
 * onError and onPurchaseFail get a product type value string, and onPurchaseFail gets
 * "pay_unavailable" instead for codes 3, 4, 5 or 100.
 */
package nice.dualcablecolumn.individualcoaching.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseListener {
    void onAcknowledgePurchaseSuccess();
    void onConsumeSuccess();
    void onLaunchBillingFlow(String productId);
    void onQuerySuccess(String productType, List<SkuDetails> skuDetails);
    void onError(String productType);
    void onPurchaseFail(String product, int code);
    void onPurchasePending(Purchase p);
    void onPurchasePurchased(Purchase p);
}
