/*
 * Tests Squat, which loads one native ad, reports it to a Recorder and on show hands it to
 * FacebookNativeAdActivity full screen. isLoaded and isAdInvalidated track whether an ad is held;
 * show and destroy both give it up, after which show fails with "no ad". startedScreen builds the
 * activity from the intent the show fired, so tests can check its texts, background and requested
 * orientation.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import static nice.dualcablecolumn.individualcoaching.AdTestSupport.applyConfig;
import static nice.dualcablecolumn.individualcoaching.AdTestSupport.resetAdState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.stickman.war.iliad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import nice.dualcablecolumn.individualcoaching.AdTestSupport.Recorder;
import nice.dualcablecolumn.individualcoaching.ads.FacebookNativeAdActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private Activity activity;
    private final Recorder listener = new Recorder();
    private Squat adapter;

    @Before
    public void setUp() throws Exception {
        resetAdState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new Squat(activity, listener);
    }

    /**
     * Returns the controller rather than the activity, so a test can push a configuration change
     * through it.
     */
    private ActivityController<FacebookNativeAdActivity> startedScreen() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(FacebookNativeAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FacebookNativeAdActivity.class, intent).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The game runs in landscape here, so the screen's portrait request is a real change.
     */
    @Test
    @Config(qualifiers = "land")
    public void loadAndShowOpensTheAdFullScreen() throws Exception {
        // With no config, loadAd(0) uses the built-in placements, hence the title prefix checked
        // below.
        adapter.loadAd(0);
        listener.await("loaded");
        assertTrue(adapter.isLoaded());
        assertFalse(adapter.isAdInvalidated());

        adapter.show();
        // show hands the ad over at once, so isLoaded is false before the screen is even built.
        assertFalse(adapter.isLoaded());
        ActivityController<FacebookNativeAdActivity> controller = startedScreen();
        listener.await("display");
        // A landscape game turns to the portrait the screen asks for.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Swaps width and height; the height comes from the original configuration because
        // turned's width was just overwritten. A landscape 800 by 400 dp becomes 400 by 800.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        // The screen must survive the rotation without finishing and keep its texts.
        FacebookNativeAdActivity screen = controller.configurationChange(turned).get();
        assertFalse(screen.isFinishing());
        assertTrue(text(screen, R.id.native_ad_title).startsWith("Advertiser YOUR_PLACEMENT_ID_TOP_"));
        assertTrue(text(screen, R.id.native_ad_body).startsWith("Sponsored content"));
        assertEquals("Install", text(screen, R.id.native_ad_call_to_action));
        screen.findViewById(R.id.ad_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void configuredPlacementsAndChancesPickTheScreen() throws Exception {
        // "essModLit" and "newmis" at 100 give a screen for "fb_native_1" that is black and
        // requests landscape, unlike the portrait default.
        applyConfig(activity, "{\"toeNexLjt\":{\"snaQps\":[\"fb_native_1\"],\"essModLit\":100,\"newmis\":100}}");
        adapter.loadAd(1);
        listener.await("loaded");
        adapter.show();
        FacebookNativeAdActivity screen = startedScreen().get();
        assertEquals("Advertiser fb_native_1", text(screen, R.id.native_ad_title));
        assertEquals(Color.BLACK, ((ColorDrawable) screen.findViewById(R.id.ad_root).getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void destroyDropsTheAd() throws Exception {
        // No ad is held before any load, so it counts as invalidated.
        assertTrue(adapter.isAdInvalidated());
        adapter.loadAd(0);
        listener.await("loaded");
        // destroy releases the held ad, so the show after it fails.
        adapter.destroy();
        assertTrue(adapter.isAdInvalidated());
        adapter.show();
        listener.await("displayFailed no ad");
    }

    @Test
    public void googleCreatesNoNativeAd() throws Exception {
        // Number 2 builds no native ad.
        adapter.loadAd(2);
        listener.await("loadFailed no fill");

        // Nor does it reload the ad an earlier load left held, which is released.
        adapter.loadAd(0);
        listener.await("loaded");
        listener.events.clear();
        adapter.loadAd(2);
        listener.await("loadFailed no fill");
        assertFalse(listener.events.contains("loaded"));
        // The failed load also dropped the ad that loadAd(0) left held.
        assertTrue(adapter.isAdInvalidated());
    }

    @Test
    public void offlineReportsNoFill() throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        adapter.loadAd(0);
        listener.await("loadFailed no fill");
    }
}
