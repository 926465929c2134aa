/*
 * Drives AdFlashBilling through a listener that records each callback as a "kind detail" string in
 * events. Tests then wait on those strings and on "PlayBilling" log lines. A product must first be
 * registered on BillingClient with sell; pay or sub then runs through launch and success. An
 * unregistered product, an owned one and a lost network each end in a failed event with its own
 * code. A bought "disable_ads" also makes a later interstitial load report no fill.
 */
package nice.dualcablecolumn.individualcoaching.billing;

import static nice.dualcablecolumn.individualcoaching.AdTestSupport.logged;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.play;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.resetAdState;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nice.dualcablecolumn.individualcoaching.AdTestSupport.Recorder;
import nice.dualcablecolumn.individualcoaching.billing.api.AdFlashBilling;
import nice.dualcablecolumn.individualcoaching.billing.api.AdFlashPurchasesListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.OtaryTorsoMachiAdapter;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Activity activity;
    /**
     * Listener callbacks append here while await streams over the list. A copy-on-write list gives
     * the stream a snapshot, so an add during the read cannot throw
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdFlashBilling billing;

    @Before
    public void setUp() throws Exception {
        resetAdState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new AdFlashBilling(activity, new AdFlashPurchasesListener() {
            public void onPurchaseSuccess(String data) { events.add("success " + data); }
            public void onPurchasePending(String data) { events.add("pending " + data); }
            public void onPurchaseFailed(String msg) { events.add("failed " + msg); }
            public void onLaunchBillingFlow(String msg) { events.add("launch " + msg); }
        });
        play(1);
    }

    /**
     * Matches any entry recorded so far, not just new ones, so tests clear events before waiting
     * for a second event of the same kind.
     */
    private void await(String prefix) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /**
     * The type is "inapp" or "subs" as the tests pass it; price, currency and title are fixed. In
     * these tests only an id sold here completes a purchase.
     */
    private static void sell(String sku, String type) throws Exception {
        BillingClient.addProduct(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", "$1.99").put("price_currency_code", "USD").put("title", sku).toString()));
    }

    @Test
    public void payEndsInTheStoresUnpaidAnswer() throws Exception {
        // No sell comes first, so "coins_100" is unknown: the purchase fails and stays
        // unpurchased.
        billing.pay("coins_100");
        await("failed pay_unavailable");
        assertFalse(billing.isPurchased("coins_100"));
    }

    @Test
    public void disableAdsPurchaseIsAcknowledgedStoredAndTurnsAdsOff() throws Exception {
        sell("disable_ads", "inapp");
        billing.pay("disable_ads");
        await("launch inapp");
        await("success ");
        // The success payload is the purchase JSON, and its productId ties this event to the
        // product just bought.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("success ") && e.contains("\"productId\":\"disable_ads\"")));
        // A non-consumable is acknowledged and not consumed, which keeps it owned for isPurchased
        // and query below.
        waitFor(() -> logged("PlayBilling", "acknowledged"));
        assertFalse(logged("PlayBilling", "consumed"));
        assertTrue(billing.isPurchased("disable_ads"));
        assertTrue(billing.query().contains("\"msku\":\"disable_ads\""));

        Recorder ads = new Recorder();
        // With the purchase held, the ad load reports no fill instead of loading.
        new OtaryTorsoMachiAdapter(activity, ads).loadAd(2);
        ads.await("loadFailed no fill");

        // Still owned, so a second purchase fails with the store's code, not "pay_unavailable".
        events.clear();
        billing.pay("disable_ads");
        await("failed inapp");
    }

    @Test
    public void consumableIsConsumedAndCanBeBoughtAgain() throws Exception {
        sell("coins_500", "inapp");
        billing.pay("coins_500");
        await("success ");
        // A consumable goes the other way: it is consumed, and that frees it for the second
        // purchase.
        waitFor(() -> logged("PlayBilling", "consumed"));
        // Cleared so the next await cannot match the first purchase's success.
        events.clear();
        billing.pay("coins_500");
        await("success ");
    }

    @Test
    public void subscriptionIsAcknowledged() throws Exception {
        sell("vip_month", "subs");
        billing.sub("vip_month");
        // A subscription launches with type "subs" and, like disable_ads, is acknowledged and
        // never consumed.
        await("launch subs");
        await("success ");
        waitFor(() -> logged("PlayBilling", "acknowledged"));
        assertFalse(logged("PlayBilling", "consumed"));
    }

    @Test
    public void offlinePayAndSubFailWithTheirCodes() throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        billing.pay("coins_100");
        await("failed billing_6512");
        billing.sub("vip_month");
        await("failed billing_2115");
        // Exactly two events: offline, neither call launches or succeeds; each only fails once.
        assertEquals(2, events.size());
    }
}
