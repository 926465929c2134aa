/*
 * Receives purchase outcomes from AdFlashBilling, each delivered on a newly started background
 * thread.
 */
package nice.dualcablecolumn.individualcoaching.billing.api;

public interface AdFlashPurchasesListener {

    void onPurchaseSuccess(String purchaseData);

    void onPurchasePending(String purchaseData);

    void onPurchaseFailed(String msg);

    void onLaunchBillingFlow(String msg);

}
