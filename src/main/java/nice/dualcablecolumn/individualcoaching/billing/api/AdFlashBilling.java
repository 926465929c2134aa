/*
 * Wraps BillingManager's one-time purchase and subscription flows for callers that implement
 * AdFlashPurchasesListener. pay and sub each log an analytics event and, when offline, stop with a
 * failure callback. Otherwise they start the BillingManager flow on the activity's UI thread, with
 * a PurchaseListener that logs every result. Results the caller needs become a numbered
 * CallBackRunnable that runs on a freshly started thread, so listener methods never run on the UI
 * thread. isPurchased and query only read saved preference values, and the constructor starts
 * billing setup before either flow can be launched.
 */
package nice.dualcablecolumn.individualcoaching.billing.api;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import nice.dualcablecolumn.individualcoaching.billing.BillingManager;
import nice.dualcablecolumn.individualcoaching.billing.PurchaseListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

public class AdFlashBilling {
    private Activity activity;
    /**
     * Application context of activity, used for analytics logging and online checks.
     */
    private Context ctx;
    /**
     * May be null; every case in CallBackRunnable checks it again before calling, so a null
     * listener silently drops results.
     */
    private AdFlashPurchasesListener billingListener;

    /**
     * activity must be non-null, because its application context is read at once; each
     * construction asks the BillingManager singleton to initialise billing.
     */
    public AdFlashBilling(Activity activity, AdFlashPurchasesListener billingListener) {
        this.activity = activity;
        this.ctx = activity.getApplicationContext();
        this.billingListener = billingListener;
        BillingManager.getInstance(activity).initBilling();
    }

    /**
     * Starts a one-time purchase of productId. When offline it never touches BillingManager and
     * reports onPurchaseFailed with the offline event name as the message; for example pay("x")
     * offline ends in onPurchaseFailed("billing_6512") on a new thread.
     */
    public void pay(String productId) {
        AdAnalytics.logEvent(ctx, "billing_7992");
        if (!NetworkUtils.isOnline(ctx)) {
            AdAnalytics.logEvent(ctx, "billing_6512");
            if (ctx != null) {
                new Thread(new CallBackRunnable(4, "billing_6512")).start();
            }
            return;
        }
        // Activity.runOnUiThread runs the launch at once when pay is called on the UI thread; from
        // any other thread it is posted, and pay returns before the flow starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance(activity).launchPurchase(productId, new PurchaseListener() {
                    // Type 1 forwards the SKU to onLaunchBillingFlow once the billing screen is
                    // launched.
                    @Override
                    public void onLaunchBillingFlow(String sku) {
                        AdAnalytics.logEvent(ctx, "billing_5893");
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(1, sku)).start();
                        }

                    }

                    @Override
                    public void onPurchasePurchased(Purchase purchase) {
                        AdAnalytics.logEvent(ctx, "billing_8593");
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(2, purchase.e())).start();
                        }
                    }

                    @Override
                    public void onPurchasePending(Purchase purchase) {
                        AdAnalytics.logEvent(ctx, "billing_1929");
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(3, purchase.e())).start();
                        }
                    }

                    // The response code appears only in the logged event name; the listener
                    // receives just the SKU through onPurchaseFailed.
                    @Override
                    public void onPurchaseFail(String sku, int code) {
                        AdAnalytics.logEvent(ctx, "billing_1998_" + sku + "_" + code);
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(5, sku)).start();
                        }
                    }

                    // Acknowledge, consume and query results are only logged; none of them reaches
                    // the caller's listener.
                    @Override
                    public void onAcknowledgePurchaseSuccess() {
                        AdAnalytics.logEvent(ctx, "billing_7461");
                    }

                    // Type 6 also ends in onPurchaseFailed, so the listener cannot tell an error
                    // text from a SKU by the method called.
                    @Override
                    public void onError(String error) {
                        AdAnalytics.logEvent(ctx, "billing_8813_" + error);
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(6, error)).start();
                        }
                    }

                    @Override
                    public void onConsumeSuccess() {
                        AdAnalytics.logEvent(ctx, "billing_6138");
                    }

                    @Override
                    public void onQuerySuccess(String productId, List<SkuDetails> skuDetails) {
                        AdAnalytics.logEvent(ctx, "billing_6074");
                    }


                });
            }
        });
    }

    /**
     * Same flow as pay, but through launchSubscription and with its own event names; offline, it
     * ends in onPurchaseFailed("billing_2115").
     */
    public void sub(String productId) {
        AdAnalytics.logEvent(ctx, "billing_9795");
        if (!NetworkUtils.isOnline(ctx)) {
            AdAnalytics.logEvent(ctx, "billing_2115");
            if (ctx != null) {
                new Thread(new CallBackRunnable(4, "billing_2115")).start();
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance(activity).launchSubscription(productId, new PurchaseListener() {
                    @Override
                    public void onLaunchBillingFlow(String sku) {
                        AdAnalytics.logEvent(ctx, "billing_2645");
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(1, sku)).start();
                        }
                    }

                    @Override
                    public void onPurchasePurchased(Purchase purchase) {
                        AdAnalytics.logEvent(ctx, "billing_6384");
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(2, purchase.e())).start();
                        }
                    }

                    @Override
                    public void onPurchasePending(Purchase purchase) {
                        AdAnalytics.logEvent(ctx, "billing_7701");
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(3, purchase.e())).start();
                        }
                    }

                    // The string parameter is passed unchanged as the failure message, and the
                    // response code is kept only in the event name.
                    @Override
                    public void onPurchaseFail(String purchase, int responseCode) {
                        AdAnalytics.logEvent(ctx, "billing_4757_" + purchase + "_" + responseCode);
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(5, purchase)).start();
                        }
                    }

                    @Override
                    public void onConsumeSuccess() {

                    }

                    @Override
                    public void onQuerySuccess(String productId, List<SkuDetails> skuDetails) {
                        AdAnalytics.logEvent(ctx, "billing_7065");
                    }

                    @Override
                    public void onAcknowledgePurchaseSuccess() {
                        AdAnalytics.logEvent(ctx, "billing_3853");
                    }

                    @Override
                    public void onError(String error) {
                        AdAnalytics.logEvent(ctx, "billing_4104_" + error);
                        if (billingListener != null) {
                            new Thread(new CallBackRunnable(6, error)).start();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the preference stored under purchaseId, passing false as the default; no billing call
     * is made, so the answer is only as current as whatever last wrote that key.
     */
    public boolean isPurchased(String purchaseId) {
        return (boolean) PrefsUtil.get(activity, purchaseId, false);
    }

    /**
     * Returns the string preference under the key "billing", with "" as the default; the billing
     * service is not contacted.
     */
    public String query() {
        return (String) PrefsUtil.get(activity, "billing", "");
    }

    public void destroy() {

    }

    /**
     * Carries a callback type and message to a fresh thread: 1 launch, 2 success and 3 pending.
     * Types 4 (offline), 5 (purchase failure) and 6 (error) all go to onPurchaseFailed, and any
     * other type does nothing.
     */
    class CallBackRunnable implements Runnable {
        private final int callBackType;
        private String msg;

        public CallBackRunnable(int callBackType, String msg) {
            this.callBackType = callBackType;
            this.msg = msg;
        }

        @Override
        public void run() {
            switch (callBackType) {
                case 1:
                    if (billingListener != null) {
                        billingListener.onLaunchBillingFlow(msg);
                    }
                    break;
                case 2:
                    if (billingListener != null) {
                        billingListener.onPurchaseSuccess(msg);
                    }
                    break;
                case 3:
                    if (billingListener != null) {
                        billingListener.onPurchasePending(msg);
                    }
                    break;
                // Only msg tells these three failure sources apart: an offline event name, a SKU
                // or an error text.
                case 4:
                case 5:
                case 6:
                    if (billingListener != null) {
                        billingListener.onPurchaseFailed(msg);
                    }
                    break;
            }
        }
    }
}
