/*
 * Wraps BillingService behind a process-wide singleton. getInstance creates it with an Activity,
 * initBilling connects the service with an inner callback, and launchPurchase or
 * launchSubscription start a flow. Every billing event reaches BillingCallbackImpl, which logs an
 * analytics event and forwards the event to the PurchaseListener given on the latest launch call.
 * Product details are also cached as JSON in preferences, and a purchased "disable_ads" sku sets a
 * preference flag. initBilling must run before a launch, or the listener gets onError straight
 * away.
 */
package nice.dualcablecolumn.individualcoaching.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.DebugLog;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingManager {
    private static volatile BillingManager instance;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The Activity passed on
     * the first call is kept, and activities passed on later calls are not used.
     */
    public static BillingManager getInstance(Activity activity) {
        if(instance==null){
            synchronized (BillingManager.class){
                if(instance==null){
                    instance = new BillingManager(activity);
                }
            }
        }
        return instance;
    }

    private BillingService billingService;
    private Activity activity;
    private PurchaseListener listener;

    /**
     * Each call replaces any earlier service. The chain attaches the callback before connect runs,
     * so the callback is in place for events raised during connection.
     */
    public void initBilling() {
        billingService = BillingService.create().withCallback(activity, new BillingCallbackImpl()).connect(activity);
    }

    /**
     * This disconnects but keeps the reference, so a later launch still sees a non-null service.
     */
    public void release(Activity activity){
        if (billingService!= null){
            billingService.disconnect(activity);
        }
    }

    public void launchPurchase(String skuId, PurchaseListener listener) {
        // Each launch overwrites the shared listener, so results from an earlier flow still in
        // progress go to the newest listener.
        this.listener = listener;
        if(billingService != null && activity != null){
            billingService.launchPurchaseFlow(activity, skuId);
        }else{
            // Without a service or activity, the failure is reported at once using the pay product
            // type's value.
            listener.onError(BillingService.ProductType.PAY.value);
        }
    }

    public void launchSubscription(String skuId, PurchaseListener listener) {
        this.listener = listener;
        if(billingService != null && activity != null){
            billingService.launchSubscriptionFlow(activity, skuId);
        }else{
            listener.onError(BillingService.ProductType.SUB.value);
        }
    }

    class BillingCallbackImpl extends BillingCallback{
        @Override
        public void onAcknowledged(boolean success) {
            AdAnalytics.logEvent(activity, "billing_1623");
            if (listener != null) {
                listener.onAcknowledgePurchaseSuccess();
            }
        }

        @Override
        public void onConsumed(String purchaseToken, boolean success) {
            AdAnalytics.logEvent(activity, "billing_7782");
            if (listener != null) {
                listener.onConsumeSuccess();
            }
        }

        @Override
        public void onErrorResult(BillingService.ProductType type, boolean success) {
            AdAnalytics.logEvent(activity, "billing_5215_" + type.value);

            if(listener != null){
                listener.onError(type.value);
            }
        }

        @Override
        public void onPurchaseFailed(BillingService.ProductType type, int errorcode, boolean success) {
            String type_value = type.value;
            if(
                    errorcode == 3 ||
                            errorcode == 4 ||
                            errorcode == 5 ||
                            errorcode == 100
            ){
                type_value = "pay_unavailable";
            }
            AdAnalytics.logEvent(activity, "billing_6349_" + type_value + "_" + errorcode);
            if(listener != null){
                listener.onPurchaseFail(type_value, errorcode);
            }
        }

        @Override
        public void onFlowLaunched(BillingService.ProductType type, boolean success) {
            AdAnalytics.logEvent(activity, "billing_8458");
            if(listener != null){
                listener.onLaunchBillingFlow(type.value);
            }
        }


        @Override
        public boolean handlePurchase(Purchase purchase, boolean success) {
            DebugLog.logDebug("onPurchaseSuccess1" + purchase.getSku());
            AdAnalytics.logEvent(activity, purchase.getSku() + "_billing_5587_" + purchase.getPurchaseState());

            // Any state other than PURCHASED is forwarded as pending.
            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (listener != null) {
                    listener.onPurchasePurchased(purchase);
                }
            }else{
                if (listener != null) {
                    listener.onPurchasePending(purchase);
                }
            }

            DebugLog.logDebug("onPurchaseSuccess2" + purchase.getSku());
            // The "disable_ads" sku sets the persistent flag only when purchased and makes the
            // method return false. Every other sku returns true, and the listener is notified
            // either way.
            if(TextUtils.equals(purchase.getSku(), "disable_ads")){
                // Remember that the ad-free purchase was made.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    PrefsUtil.put(activity, "disable_ads", true);
                }
                DebugLog.logDebug("onPurchaseSuccess3" + PrefsUtil.get(activity, "disable_ads", false));
                return false;
            }

            DebugLog.logDebug("onPurchaseSuccess4" + purchase.getSku());
            return true;
        }

        @Override
        public void onSkuDetails(String productType, List<SkuDetails> allSkuDetails, boolean success) {
            super.onSkuDetails(productType, allSkuDetails, success);
            AdAnalytics.logEvent(activity, productType + "_billing_7754");
            // Each SkuDetails is serialized into {"items":[{"msku":...,"mtype":...,...}]}, which
            // overwrites the "billing" preference, so two details give an array of two objects.
            // Any exception, including one from a null list, skips the write, but the listener is
            // still called.
            try {
                JSONObject job = new JSONObject();
                JSONArray jarr = new JSONArray();
                for (SkuDetails skuDetails : allSkuDetails) {
                    JSONObject jobskus = new JSONObject();
                    jobskus.put("msku", skuDetails.getSku());
                    jobskus.put("mtype", skuDetails.getType());
                    jobskus.put("mprice", skuDetails.getPrice());
                    jobskus.put("mpriceCurrencyCode", skuDetails.getPriceCurrencyCode());
                    jobskus.put("mtitle", skuDetails.getTitle());
                    jobskus.put("mdescription", skuDetails.getDescription());
                    jarr.put(jobskus);
                }
                job.put("items", jarr);
                PrefsUtil.put(activity, "billing", job.toString());
            } catch (Exception ignored) {
            }

            if(listener != null){
                listener.onQuerySuccess(productType, allSkuDetails);
            }
        }

        @Override
        public boolean shouldHandlePurchase(String productType, Purchase purchase, boolean success) {
            // Follows the same "disable_ads" rule as handlePurchase but does not notify the
            // listener: it returns false for that sku and true for every other.
            if(TextUtils.equals(purchase.getSku(), "disable_ads")){
                // Remember that the ad-free purchase was made.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    PrefsUtil.put(activity, "disable_ads", true);
                }
                return false;
            }
            return true;
        }

        @Override
        public void onInitialized(boolean success) {
            super.onInitialized(success);
            AdAnalytics.logEvent(activity, "billing_5717");
        }
    }
}
