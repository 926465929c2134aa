/*
 * Tests OtaryTorsoMachiAdapter, which serves interstitials two ways. getAd takes an ad already
 * pooled after AdsBootstrap.initializeAds and some play time, in the platform order the "iAds"
 * config gives. loadAd(n) loads one ad on demand for the platform number passed. show then
 * displays it, either within the ad library or through FacebookNativeAdActivity or
 * TInterstitialActivity, while the Recorder sees display and closed. Config is applied per test,
 * and two tests age or drain pooled ads directly.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import static nice.dualcablecolumn.individualcoaching.AdTestSupport.applyConfig;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.batchArmsReset;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.logged;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.play;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.resetAdState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.stickman.war.iliad.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nice.dualcablecolumn.individualcoaching.AdTestSupport.Recorder;
import nice.dualcablecolumn.individualcoaching.ads.AdsBootstrap;
import nice.dualcablecolumn.individualcoaching.ads.FacebookNativeAdActivity;
import nice.dualcablecolumn.individualcoaching.ads.TInterstitialActivity;
import nice.dualcablecolumn.individualcoaching.ads.core.interstitial2.InterstitialManager;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.AdProviderSelector;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private Activity activity;
    private final Recorder listener = new Recorder();
    private OtaryTorsoMachiAdapter adapter;

    @Before
    public void setUp() throws Exception {
        resetAdState();
        // Runs before the activity is built; tests that call play(10) with no config rely on it
        // for getAd to find an ad.
        AdsBootstrap.initializeAds(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new OtaryTorsoMachiAdapter(activity, listener);
    }

    /**
     * Waits for display and then closed, so a test fails if the ad never reports closing.
     */
    private void showAndClose() throws InterruptedException {
        adapter.show();
        listener.await("display");
        listener.await("closed");
    }

    // Brings up the activity that the ad launched, as Android would.
    private <T extends Activity> T started(Class<T> type) {
        // Fails unless the ad launched exactly the expected class; the same intent is reused, so
        // getIntent on the new activity returns it with its extras.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void getAdTakesThePreloadedGoogleAdAndShowsIt() throws Exception {
        // play(10) gives the default pool time to load before getAd is asked.
        play(10);
        assertTrue(adapter.getAd());
        assertTrue(adapter.isLoaded());
        showAndClose();
        assertTrue(logged("AdMob", "InterstitialAd shown"));
    }

    @Test
    public void platformOrderComesFromTheConfigAndFallsBack() throws Exception {
        // "unity" is listed first, so it serves ahead of "run".
        applyConfig(activity, "{\"iAds\":[\"unity\",\"run\"]}");
        play(10);
        assertTrue(adapter.getAd());
        showAndClose();
        assertTrue(logged("UnityAds", "shown"));

        // Takes ads until pickAd returns null, so the next getAd cannot reuse anything already
        // loaded.
        while (AdProviderSelector.pickAd(activity) != null) { }
        // "pangle" comes first but has no ids configured; getAd still succeeds, and no Pangle
        // display is logged.
        applyConfig(activity, "{\"iAds\":[\"pangle\",\"toeNexLjt\"]}");
        assertTrue(adapter.getAd());
        adapter.show();
        play(1);
        assertFalse(logged("Pangle", "shown"));
    }

    @Test
    public void googlePoolDropsAnAdPast55Minutes() throws Exception {
        applyConfig(activity, "{\"iAds\":[\"run\"]}");
        play(10);
        // The ads' clock is the wall clock: age each pooled ad by 56 minutes.
        Field pool = InterstitialManager.class.getDeclaredField("pool");
        pool.setAccessible(true);
        for (Object ad : (List<?>) pool.get(null)) {
            Field loadTime = ad.getClass().getDeclaredField("loadTime");
            loadTime.setAccessible(true);
            loadTime.setLong(ad, loadTime.getLong(ad) - 56 * 60 * 1000L);
        }
        // Every pooled ad is now too old, so getAd reports failure instead of serving one.
        assertFalse(adapter.getAd());
    }

    @Test
    public void facebookQueuesServeWhenNativeAdsAreOff() throws Exception {
        // With "essModLit" at 0 and ids only under "str", the ad served is an interstitial for
        // "fb_primary_1" rather than a native ad.
        applyConfig(activity, "{\"iAds\":[\"toeNexLjt\"],\"toeNexLjt\":{\"str\":[\"fb_primary_1\"],\"essModLit\":0,\"grade\":\"grade1\"}}");
        // Nothing has loaded before play(40), so the first getAd fails.
        assertFalse(adapter.getAd());
        play(40);
        assertTrue(adapter.getAd());
        showAndClose();
        assertTrue(logged("FacebookAds", "InterstitialAd shown fb_primary_1"));
    }

    @Test
    public void facebookNativeAdFromThePoolShowsFullScreen() throws Exception {
        // "essModLit" at 100 with three "snaQps" ids makes getAd serve a native ad, shown full
        // screen through FacebookNativeAdActivity.
        applyConfig(activity, "{\"iAds\":[\"toeNexLjt\"],\"toeNexLjt\":{\"snaQps\":[\"fb_native_1\",\"fb_native_2\",\"fb_native_3\"],\"essModLit\":100,\"ntype\":1}}");
        // Result ignored; only the getAd after play(40) must succeed.
        adapter.getAd();
        play(40);
        assertTrue(adapter.getAd());
        adapter.show();
        FacebookNativeAdActivity screen = started(FacebookNativeAdActivity.class);
        listener.await("display");
        assertTrue(((TextView) screen.findViewById(R.id.native_ad_title)).getText().toString().startsWith("Advertiser fb_native_"));
        assertEquals("Install", ((TextView) screen.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.native_ad_body)).getText().length() > 0);
        screen.findViewById(R.id.ad_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pangleFeedAdShowsInItsActivity() throws Exception {
        // "tsv" 0 picks the feed ad from "tIdsN", shown in TInterstitialActivity; the next test
        // sets 100 and gets the full-screen video from "tIdsI" instead.
        applyConfig(activity, "{\"iAds\":[\"pangle\"],\"pangle\":{\"tsv\":0,\"tIdsN\":[\"pangle_feed_1\"]}}");
        adapter.getAd();
        play(30);
        assertTrue(adapter.getAd());
        adapter.show();
        TInterstitialActivity screen = started(TInterstitialActivity.class);
        assertEquals("Pangle ad pangle_feed_1", ((TextView) screen.findViewById(R.id.native_ad_title)).getText().toString());
        screen.findViewById(R.id.ad_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pangleFullScreenVideoShows() throws Exception {
        applyConfig(activity, "{\"iAds\":[\"pangle\"],\"pangle\":{\"tsv\":100,\"tIdsI\":[\"pangle_full_1\"]}}");
        adapter.getAd();
        play(30);
        assertTrue(adapter.getAd());
        showAndClose();
        assertTrue(logged("Pangle", "full screen video shown pangle_full_1"));
    }

    @Test
    public void loadAdLoadsOneFacebookOrGoogleInterstitial() throws Exception {
        applyConfig(activity, "{\"toeNexLjt\":{\"inaUsb\":[\"fb_interstitial_1\"]},\"run\":{\"inn\":[\"admob_interstitial_2\"]}}");
        // loadAd(1) reads the "inaUsb" ids and loadAd(2) the "inn" ids, each logged under its own
        // tag.
        adapter.loadAd(1);
        listener.await("loaded");
        showAndClose();
        assertTrue(logged("FacebookAds", "InterstitialAd shown fb_interstitial_1"));

        // Cleared so await("loaded") waits for the second load rather than matching the first.
        listener.events.clear();
        adapter.loadAd(2);
        listener.await("loaded");
        showAndClose();
        assertTrue(logged("AdMob", "InterstitialAd shown admob_interstitial_2"));
    }

    @Test
    public void anAdFromAnEarlierCallIsNotServedAgain() throws Exception {
        play(10);
        assertTrue(adapter.getAd());
        showAndClose();
        // An empty "iAds" list gives getAd no platform, and the ad just shown is not handed out
        // again.
        applyConfig(activity, "{\"iAds\":[]}");
        assertFalse(adapter.getAd());

        applyConfig(activity, "{\"toeNexLjt\":{\"inaUsb\":[\"fb_interstitial_1\"]}}");
        listener.events.clear();
        adapter.loadAd(1);
        listener.await("loaded");
        showAndClose();
        // The resolver's platform builds no ad here: no fill, not the earlier ad again.
        applyConfig(activity, "{\"incMyc\":\"unity\"}");
        listener.events.clear();
        adapter.loadAd(0);
        listener.await("loadFailed no fill");
        // No load may be reported at all, not only a late failure.
        assertFalse(listener.events.contains("loaded"));
    }

    @Test
    public void eachLoadBatchArmsItsOneMinuteReset() throws Exception {
        // Ids are given to every batch loader checked below. Each batchArmsReset call names a
        // class as written, the method that loads its batch and a number passed through unchanged,
        // and every one must arm its reset.
        applyConfig(activity, "{\"toeNexLjt\":{\"str\":[\"fb_primary_1\"],\"semWho\":[\"fb_secondary_1\"],"
                + "\"yogRecTnm\":[\"fb_tertiary_1\"],\"snaQps\":[\"fb_native_1\"]},\"run\":{\"traPre\":[\"admob_interstitial_1\"]},"
                + "\"pangle\":{\"tIdsN\":[\"pangle_feed_1\"],\"tIdsI\":[\"pangle_full_1\"]}}");
        assertTrue(batchArmsReset(activity, "ads.core.dispatch.queue.AdKeyQueue", "refill", 100));
        assertTrue(batchArmsReset(activity, "ads.core.dispatch.queue.InterstitialAdPool", "refill", 200));
        assertTrue(batchArmsReset(activity, "ads.core.dispatch.queue.AdKeyQueueAlt", "refill", 300));
        assertTrue(batchArmsReset(activity, "ads.core.interstitial.InterstitialManager", "refresh", 2000));
        assertTrue(batchArmsReset(activity, "ads.core.interstitial2.InterstitialManager", "refill", 1000));
        assertTrue(batchArmsReset(activity, "ads.core.nativead.NativeAdCache", "refill", 123));
        assertTrue(batchArmsReset(activity, "ads.core.manager.feed.FeedAdManager", "loadAds", 110));
        assertTrue(batchArmsReset(activity, "ads.core.manager.fullscreen.PangleFullScreenAdManager", "fetchAds", 210));
    }

    @Test
    public void loadAdWithNoIdsReportsNoFill() throws Exception {
        // Only "str" ids are set, none of the "inaUsb" ids that loadAd(1) reads, so there is
        // nothing to load.
        applyConfig(activity, "{\"toeNexLjt\":{\"str\":[\"fb_primary_1\"]}}");
        adapter.loadAd(1);
        listener.await("loadFailed no fill");
    }

    @Test
    public void offlineNothingLoadsAndShowWithoutAdFails() throws Exception {
        // The pool gets the same play time as in the first test before the network goes, yet getAd
        // still fails.
        play(10);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(adapter.getAd());
        adapter.loadAd(2);
        listener.await("loadFailed no fill");
        // The failed load left no ad, so show reports "no ad" instead of displaying.
        adapter.show();
        listener.await("displayFailed no ad");
    }

    @Test
    public void disableAdsPurchaseStopsLoading() throws Exception {
        // The same "disable_ads" key the billing test buys; once true, loadAd reports no fill.
        PrefsUtil.put(activity, "disable_ads", true);
        adapter.loadAd(2);
        listener.await("loadFailed no fill");
    }
}
