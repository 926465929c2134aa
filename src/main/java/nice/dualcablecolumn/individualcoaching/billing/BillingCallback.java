/*
 * Base set of billing event hooks with empty bodies, so a subclass overrides only the events it
 * handles. Two hooks return fixed defaults when they are not overridden: handlePurchase answers
 * true and shouldHandlePurchase answers false.
 */
package nice.dualcablecolumn.individualcoaching.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class BillingCallback {
    public String sku = null;

    public void onInitialized(boolean success) {
    }

    public void onConnected() {
    }

    public void onFlowLaunched(BillingService.ProductType productType, boolean success) {
    }

    public void onConsumed(String purchaseToken, boolean success) {
    }

    public void onAcknowledged(boolean success) {
    }

    public void onErrorResult(BillingService.ProductType productType, boolean success) {

    }

    public void onPurchaseFailed(BillingService.ProductType productType, int code, boolean success) {

    }

    /**
     * @param purchase the purchase object
     * @return true by default
     */
    public boolean handlePurchase(Purchase purchase, boolean success) {
        return true;
    }

    public void onSkuDetails(String productType, List<SkuDetails> allSkuDetails, boolean success) {
    }


    /**
     * @return false by default
     */
    public boolean shouldHandlePurchase(String productType, Purchase purchase, boolean success) {
        return false;
    }

}
