/*
 * Tests RehandExerciseWView, which adds a CoreBannerAd view to the activity's content frame and
 * reports loads to a Recorder. Each test applies a config of banner ids, then calls create with a
 * position code and then loadAd2. It then inspects the view that bannerView finds: its gravity and
 * margins, the network text in its first child, its visibility after hide and show, and its
 * removal on destroy. Reload timing is checked by counting "AdMob" log lines as play advances.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import static nice.dualcablecolumn.individualcoaching.AdTestSupport.applyConfig;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.logged;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.play;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.resetAdState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.stickman.war.iliad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import nice.dualcablecolumn.individualcoaching.AdTestSupport.Recorder;
import nice.dualcablecolumn.individualcoaching.ads.core.CoreBannerAd;
import nice.dualcablecolumn.individualcoaching.ads.util.DisplayUtil;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Left without its closing brace so each test ends it, either with "}" or with more keys such
     * as "toeVer" first.
     */
    private static final String IDS = "{\"run\":{\"inc\":[\"admob_banner_1\"]},"
            + "\"toeNexLjt\":{\"flaYvp\":[\"fb_banner_1\"],\"hamFli\":[\"fb_native_banner_1\"]}";
    private Activity activity;
    private final Recorder listener = new Recorder();
    private RehandExerciseWView banner;

    @Before
    public void setUp() throws Exception {
        resetAdState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new RehandExerciseWView(activity, listener);
    }

    // Android creates the next test's App before setUp runs, and its start would refill this
    // test's pools with this test's settings, so they are dropped here.
    @After
    public void tearDown() throws Exception {
        banner.destroy();
        resetAdState();
    }

    /**
     * Returns the first CoreBannerAd among the content frame's children, or null when none was
     * added. Tests rely on that null both after destroy and when offline.
     */
    private CoreBannerAd bannerView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CoreBannerAd) return (CoreBannerAd) content.getChildAt(i);
        }
        return null;
    }

    /**
     * Counts matching log lines instead of testing for one, so a second request for the same tag
     * and text shows as 2.
     */
    private static int requests(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) n++;
        return n;
    }

    @Test
    public void loadAd2PutsALoadedBannerOverTheGame() throws Exception {
        applyConfig(activity, IDS + "}");
        // Position code 1 gives bottom, centred gravity, checked below; code 3 gives top right in
        // the next test.
        banner.create(0, 1);
        banner.loadAd2();
        listener.await("loaded");
        CoreBannerAd view = bannerView();
        assertEquals(View.VISIBLE, view.getVisibility());
        // The child's text names the network and the id that filled the slot.
        assertEquals("AdMob banner admob_banner_1", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);

        // The other network follows 12 s later and takes the slot.
        play(13);
        assertEquals("Facebook banner fb_banner_1", ((TextView) view.getChildAt(0)).getText().toString());

        // hide and show only switch the same view between GONE and VISIBLE; destroy is what
        // detaches it.
        banner.hide();
        assertEquals(View.GONE, view.getVisibility());
        banner.show();
        assertEquals(View.VISIBLE, view.getVisibility());
        banner.destroy();
        assertNull(bannerView());
    }

    @Test
    public void positionCodesAndCustomOffsetsPlaceTheBanner() throws Exception {
        applyConfig(activity, IDS + "}");
        banner.create(0, 3);
        banner.loadAd2();
        listener.await("loaded");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);

        // Custom offsets replace the position code: gravity becomes top-left, and the two values
        // become left and top margins converted by dpToPx and truncated to int.
        banner.setPosition(20, 40);
        params = (FrameLayout.LayoutParams) bannerView().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals((int) DisplayUtil.dpToPx(20), params.leftMargin);
        assertEquals((int) DisplayUtil.dpToPx(40), params.topMargin);
    }

    @Test
    public void bannerReloadsAfterToeVerSecondsWithTheNativeBanner() throws Exception {
        applyConfig(activity, IDS + ",\"toeVer\":30}");
        banner.create(0, 1);
        banner.loadAd2();
        listener.await("loaded");
        // The reload lands between play(28) and a further play(3): one request before, two after,
        // bracketing the configured "toeVer" of 30.
        play(28);
        assertEquals(1, requests("AdMob", "AdView request"));
        play(3);
        assertEquals(2, requests("AdMob", "AdView request"));

        // The native banner follows 12 s after the reload.
        play(13);
        // The slot now holds the native banner built from the "hamFli" id, with its title, labels
        // and button text filled in.
        View nativeBanner = bannerView().getChildAt(0);
        assertEquals("Advertiser fb_native_banner_1", ((TextView) nativeBanner.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Stand-in network", ((TextView) nativeBanner.findViewById(R.id.native_ad_social_context)).getText().toString());
        assertEquals("Sponsored", ((TextView) nativeBanner.findViewById(R.id.native_ad_sponsored_label)).getText().toString());
        assertEquals("Install", ((TextView) nativeBanner.findViewById(R.id.native_ad_call_to_action)).getText().toString());
    }

    @Test
    public void aReloadReleasesTheBannerLoaderItReplaces() throws Exception {
        // Only one "run" id and no other section, so every request uses the "AdMob" tag and the
        // destroy line can only come from the replaced loader.
        applyConfig(activity, "{\"run\":{\"inc\":[\"admob_banner_2\"]},\"toeVer\":30}");
        banner.create(0, 1);
        banner.loadAd2();
        listener.await("loaded");
        // Nothing is destroyed while the first banner is still current.
        assertFalse(logged("AdMob", "AdView destroyed"));
        play(31);
        assertEquals(2, requests("AdMob", "AdView request"));
        assertTrue(logged("AdMob", "AdView destroyed admob_banner_2"));
    }

    @Test
    public void noBannerIdFailsAndAddsOnlyTheHiddenView() throws Exception {
        // No applyConfig here, so no banner id is available.
        banner.create(0, 1);
        banner.loadAd2();
        listener.await("loadFailed no fill");
        // The view is still attached, but hidden and empty, unlike the offline case below where
        // none is added at all.
        assertEquals(View.GONE, bannerView().getVisibility());
        assertEquals(0, bannerView().getChildCount());
    }

    @Test
    public void offlineReportsNoFill() throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        banner.create(0, 1);
        banner.loadAd2();
        listener.await("loadFailed no fill");
        // Offline, the failure comes before any banner view is added.
        assertNull(bannerView());
    }
}
