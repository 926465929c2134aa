/*
 * Tests ErextensionMostWriter, which serves rewarded ads two ways. getAd draws from pools filled
 * after AdsBootstrap.initializeAds, in the "vAds" platform order. loadAd(n) loads one ad from
 * platform n. A show must report display, reward and closed in that order, while a skipped Unity
 * view closes without reward. isAdInvalidated stays true until a fresh ad is held.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import static nice.dualcablecolumn.individualcoaching.AdTestSupport.applyConfig;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.batchArmsReset;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.logged;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.play;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.resetAdState;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import nice.dualcablecolumn.individualcoaching.AdTestSupport.Recorder;
import nice.dualcablecolumn.individualcoaching.ads.AdsBootstrap;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
    private Activity activity;
    private final Recorder listener = new Recorder();
    private ErextensionMostWriter adapter;

    @Before
    public void setUp() throws Exception {
        resetAdState();
        AdsBootstrap.initializeAds(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new ErextensionMostWriter(activity, listener);
    }

    /**
     * Waits for display, reward and closed in turn, so a show without a reward fails the test.
     */
    private void showAndReward() throws InterruptedException {
        adapter.show();
        listener.await("display");
        listener.await("reward");
        listener.await("closed");
    }

    @Test
    public void getAdTakesThePreloadedFacebookAdAndTheRewardArrives() throws Exception {
        // With no config, the preloaded ad is a "FacebookAds" rewarded video.
        play(10);
        assertTrue(adapter.getAd());
        showAndReward();
        assertTrue(logged("FacebookAds", "RewardedVideoAd shown"));
    }

    @Test
    public void googleRewardedComesFromItsCache() throws Exception {
        // "vAds" limits getAd to "run", which reads its "rotFreSta" ids. The first getAd's result
        // is ignored; only the one after play(10) must succeed.
        applyConfig(activity, "{\"vAds\":[\"run\"],\"run\":{\"rotFreSta\":[\"admob_rewarded_1\"]}}");
        adapter.getAd();
        play(10);
        assertTrue(adapter.getAd());
        showAndReward();
        assertTrue(logged("AdMob", "RewardedAd shown admob_rewarded_1"));
    }

    @Test
    public void pangleRewardedComesFromItsManager() throws Exception {
        applyConfig(activity, "{\"vAds\":[\"pangle\"],\"pangle\":{\"tIdsV\":[\"pangle_reward_1\"]}}");
        // Nothing is pooled before play(30).
        assertFalse(adapter.getAd());
        play(30);
        assertTrue(adapter.getAd());
        showAndReward();
        assertTrue(logged("Pangle", "reward video shown pangle_reward_1"));
    }

    @Test
    public void unityRewardsOnlyACompletedView() throws Exception {
        applyConfig(activity, "{\"vAds\":[\"unity\"]}");
        // Unity needs no play time: getAd succeeds at once.
        assertTrue(adapter.getAd());
        showAndReward();

        listener.events.clear();
        // The view outcome is static, so the finally block restores COMPLETED for the tests that
        // follow.
        UnityAds.setViewOutcome(UnityAds.FinishState.SKIPPED);
        try {
            assertTrue(adapter.getAd());
            adapter.show();
            listener.await("closed");
            // A skipped view still closes but gives no reward.
            assertFalse(listener.events.contains("reward"));
        } finally {
            UnityAds.setViewOutcome(UnityAds.FinishState.COMPLETED);
        }
    }

    @Test
    public void loadAdLoadsOneFacebookOrGoogleRewardedAd() throws Exception {
        applyConfig(activity, "{\"toeNexLjt\":{\"proNgn\":[\"fb_rewarded_1\"]},\"run\":{\"hamHrsSta\":[\"admob_rewarded_2\"]}}");
        // loadAd(1) reads the "proNgn" ids and loadAd(2) the "hamHrsSta" ids.
        adapter.loadAd(1);
        listener.await("loaded");
        showAndReward();
        assertTrue(logged("FacebookAds", "RewardedVideoAd shown fb_rewarded_1"));

        // Cleared so await("loaded") waits for the second load rather than matching the first.
        listener.events.clear();
        adapter.loadAd(2);
        listener.await("loaded");
        showAndReward();
        assertTrue(logged("AdMob", "RewardedAd shown admob_rewarded_2"));
    }

    @Test
    public void anAdFromAnEarlierCallIsNotServedAgain() throws Exception {
        play(10);
        assertTrue(adapter.getAd());
        showAndReward();
        // Empty "vAds" gives getAd no platform, and the ad just shown is not reused.
        applyConfig(activity, "{\"vAds\":[]}");
        assertFalse(adapter.getAd());

        listener.events.clear();
        adapter.loadAd(1);
        listener.await("loaded");
        showAndReward();
        // The resolver's platform builds no ad here: no fill, not the earlier ad again.
        applyConfig(activity, "{\"infUdv\":\"unity\"}");
        listener.events.clear();
        adapter.loadAd(0);
        listener.await("loadFailed no fill");
        // No load may be reported at all, not only a late failure.
        assertFalse(listener.events.contains("loaded"));
    }

    @Test
    public void eachLoadBatchArmsItsOneMinuteReset() throws Exception {
        // Ids are given to all three batch loaders. Each batchArmsReset call names a class as
        // written, its loading method and a number passed through unchanged, and each must arm its
        // reset.
        applyConfig(activity, "{\"toeNexLjt\":{\"olySer\":[\"fb_rewarded_pool_1\"]},\"run\":{\"rotFreSta\":[\"admob_rewarded_1\"]},"
                + "\"pangle\":{\"tIdsV\":[\"pangle_reward_1\"]}}");
        assertTrue(batchArmsReset(activity, "ads.core.rewarded.RewardedVideoCache", "refill", 1100));
        assertTrue(batchArmsReset(activity, "ads.core.rewarded2.AdCache", "refill", 2000));
        assertTrue(batchArmsReset(activity, "ads.core.manager.reward.RewardAdManager", "loadAds", 310));
    }

    @Test
    public void isAdInvalidatedUntilAFreshAdIsHeld() throws Exception {
        // No ad is held before any load.
        assertTrue(adapter.isAdInvalidated());
        adapter.loadAd(1);
        listener.await("loaded");
        assertFalse(adapter.isAdInvalidated());

        // A stale ad: loaded 56 minutes ago by the wall clock the ads use.
        Field held = ErextensionMostWriter.class.getDeclaredField("coreRewardedVideoAd");
        held.setAccessible(true);
        Object ad = held.get(adapter);
        Field loadedAt = ad.getClass().getDeclaredField("loadedAt");
        loadedAt.setAccessible(true);
        loadedAt.setLong(ad, loadedAt.getLong(ad) - 56 * 60 * 1000L);
        assertTrue(adapter.isAdInvalidated());

        // destroy keeps it invalidated and leaves nothing for show.
        adapter.destroy();
        assertTrue(adapter.isAdInvalidated());
        adapter.show();
        listener.await("displayFailed no ad");
    }

    @Test
    public void offlineNothingLoads() throws Exception {
        // The pool gets its play time before the network goes, yet getAd fails and loadAd reports
        // no fill.
        play(10);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(adapter.getAd());
        adapter.loadAd(1);
        listener.await("loadFailed no fill");
    }
}
