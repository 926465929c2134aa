/*
 * Robolectric tests that send event names to HipAbductor.statistics under the RULES ad config and
 * judge the result only from log lines and stored prefs: gn_-prefixed lines under
 * FirebaseAnalytics and FacebookEvents, and "shown <id>" lines under UnityAds. setUp resets ad
 * state, builds an activity, makes the HipAbductor on it and then applies the config. Every event
 * goes through event(), which clears the log, calls statistics and then play(1), so each check
 * sees only the latest event's lines. The prefs keys actlTime and disable_ads are written directly
 * to steer the interval and purchase checks.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import static nice.dualcablecolumn.individualcoaching.AdTestSupport.applyConfig;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.logged;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.play;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.resetAdState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Test data: level_end matches only the priority 1 interstitial rule, bonus matches the
     * priority 5 rewarded rule and the priority 9 rule with rate 0, and shop matches only that
     * rate 0 rule; the interval is 30 seconds.
     */
    private static final String RULES = "{\"unity\":{\"idsI\":[\"unity_interstitial\"],\"idsV\":[\"unity_rewarded\"]},"
            + "\"action\":{\"interval\":30,\"detail\":["
            + "{\"priority\":1,\"dtype\":\"adInter\",\"rate\":100,\"group\":[\"level_end\"],\"platform\":[\"unity\"]},"
            + "{\"priority\":5,\"dtype\":\"adReward\",\"rate\":100,\"group\":[\"bonus\"],\"platform\":[\"unity\"]},"
            + "{\"priority\":9,\"dtype\":\"adInter\",\"rate\":0,\"group\":[\"bonus\",\"shop\"],\"platform\":[\"unity\"]}]}}";
    private Activity activity;
    private HipAbductor statistics;

    @Before
    public void setUp() throws Exception {
        resetAdState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        statistics = new HipAbductor(activity);
        applyConfig(activity, RULES);
    }

    private void event(String name) throws InterruptedException {
        // Clearing here is what lets the second level_end check in the first test expect no
        // "shown" line at all.
        ShadowLog.clear();
        statistics.statistics(name);
        play(1);
    }

    @Test
    public void eventIsLoggedAndAMatchingRuleShowsAnAd() throws Exception {
        event("level_end");
        assertTrue(logged("FirebaseAnalytics", "gn_level_end"));
        assertTrue(logged("FacebookEvents", "gn_level_end"));
        assertTrue(logged("UnityAds", "shown unity_interstitial"));
        assertTrue((Long) PrefsUtil.get(activity, "actlTime", 0L) > 0);

        // Within the 30 s interval the next match shows nothing.
        event("level_end");
        assertFalse(logged("UnityAds", "shown"));
    }

    @Test
    public void higherPriorityRuleGoesFirstAndRateZeroNeverShows() throws Exception {
        event("bonus");
        assertTrue(logged("UnityAds", "shown unity_rewarded"));
        // Zeroing actlTime lifts the 30 s interval, so shop showing nothing can only come from its
        // one matching rule having rate 0.
        PrefsUtil.put(activity, "actlTime", 0L);
        event("shop");
        assertFalse(logged("UnityAds", "shown"));
    }

    @Test
    public void nameInNoGroupShowsNothing() throws Exception {
        event("menu_open");
        assertTrue(logged("FirebaseAnalytics", "gn_menu_open"));
        assertFalse(logged("UnityAds", "shown"));
    }

    @Test
    public void disableAdsPurchaseShowsNothing() throws Exception {
        PrefsUtil.put(activity, "disable_ads", true);
        event("level_end");
        assertFalse(logged("UnityAds", "shown"));
    }

    @Test
    public void namesAreCutTo40CharactersAndErrorsCarryTheirMessage() throws Exception {
        event("a_very_long_event_name_that_goes_past_the_limit");
        // The 47-character name plus "gn_" makes 50 characters; the logged name keeps the first
        // 40, ending at "past".
        assertTrue(logged("FirebaseAnalytics", "gn_a_very_long_event_name_that_goes_past Bundle"));
        AdAnalytics.logErrorEvent(activity, "load_error", "timeout");
        assertTrue(logged("FacebookEvents", "gn_load_error Bundle[{errorMsg=timeout}]"));
    }

    @Test
    public void offlineNothingIsSent() throws Exception {
        // A null active network reads as offline; the check below counts every FirebaseAnalytics
        // line, not just gn_ ones.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        event("level_end");
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertFalse(logged("UnityAds", "shown"));
    }
}
