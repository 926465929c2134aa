/*
 * Tests the config sync end to end. A local ConfigServer serves a file, and its URL is passed
 * through the ads.config.url system property. Firing the scheduled alarm delivers the broadcast
 * that starts a fetch. The tests then check what the request carried, what was stored in
 * preferences and read by each config holder, and how the 30-minute gate and the retry behave. The
 * fetch runs off the main thread, so the tests poll in real time rather than on the looper clock.
 */
package nice.dualcablecolumn.individualcoaching.ads.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.RemoteConfig;
import nice.dualcablecolumn.individualcoaching.ads.trigger.TriggerConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @After
    public void stopServer() {
        // Runs even when a test fails, so the server does not outlive its test.
        if (server != null) server.stop();
    }

    private ConfigServer serve(Path config) throws Exception {
        // Port 0 leaves the choice of port to the system, which is why the URL is read from the
        // server afterwards.
        server = ConfigServer.start(config, 0);
        // The property is global to the JVM, so each test sets it again before broadcasting.
        System.setProperty("ads.config.url", server.url());
        return server;
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    // Fires the alarm that App's start set, as the system would: the broadcast reaches the
    // receiver registered in the manifest.
    private void broadcast() {
        // peek leaves the alarm scheduled while fireAlarm sends its PendingIntent; idle then runs
        // the receiver's work on the main thread.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmFetchesConfigAndEveryHolderReadsIt() throws Exception {
        serve(Paths.get("examples/config.json"));
        broadcast();
        // An interval of 30 in TriggerConfig is taken as the sign that the fetched config has been
        // applied.
        waitFor(() -> TriggerConfig.getInstance(app) != null && TriggerConfig.getInstance(app).interval == 30, 10000);

        // Exactly one request shows that the alarm caused a single fetch.
        assertEquals(1, server.requests().size());
        JSONObject body = new JSONObject(server.requests().get(0));
        assertEquals(app.getPackageName(), body.getString("abdKtg"));
        assertTrue(body.has("squ") && body.has("mil"));
        // The expected values come from the request body and from keys of examples/config.json,
        // stored as they arrived.
        assertEquals(6210, body.getInt("ver"));
        assertEquals(60, (int) (Integer) PrefsUtil.get(app, "toeVer", 0));
        assertEquals("run", PrefsUtil.get(app, "incMyc", ""));

        assertEquals(1, AdConfig.getAdType(app));
        assertTrue(AdConfig.isGrade1(app));
        assertEquals(Arrays.asList("admob_banner_1"),
                nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig.getBannerIds(app));
        assertEquals(Arrays.asList("unity_interstitial"),
                nice.dualcablecolumn.individualcoaching.ads.core.config3.AdConfig.getInstance(app).interstitialIds);
        assertEquals(Arrays.asList("pangle_full_screen_1"), RemoteConfig.getInterstitialIds(app));
        assertEquals(2, TriggerConfig.getInstance(app).rules.size());
        // List equality compares order too, so the platforms must come back in exactly this
        // sequence.
        assertEquals(Arrays.asList(AdPlatform.GOOGLE, AdPlatform.FACEBOOK, AdPlatform.PANGLE, AdPlatform.UNITY),
                AdPlatformResolver.getAdPlatforms(app));
        assertEquals(AdPlatform.FACEBOOK, AdPlatformResolver.getRewardedPlatform(app));

        // A second broadcast within 30 minutes sends nothing, and the next alarm is 30 minutes ahead.
        broadcast();
        // Half a second of real time lets any fetch started by the second broadcast reach the
        // server before the count is checked.
        Thread.sleep(500);
        assertEquals(1, server.requests().size());
        // A single alarm shows the broadcast replaced the schedule rather than adding a second
        // one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        long next = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // The window allows for time passed since scheduling: an alarm set 20 s ago is about 29
        // min 40 s away, which falls inside.
        assertTrue(next > 29 * 60 * 1000L && next <= 30 * 60 * 1000L);
    }

    @Test
    public void answerThatIsNotJsonKeepsTheStoredConfig() throws Exception {
        // A seeded value that a broken answer must leave unchanged.
        PrefsUtil.put(app, "incMyc", "unity");
        Path broken = Files.createTempFile("config", ".json");
        Files.write(broken, "<html>maintenance</html>".getBytes());
        serve(broken);
        broadcast();
        // The test waits on the request count because no stored value should change; the extra 500
        // ms lets a failed parse finish before the check.
        waitFor(() -> server.requests().size() == 1, 10000);
        Thread.sleep(500);
        assertEquals("unity", PrefsUtil.get(app, "incMyc", ""));
    }

    @Test
    public void failureRetriesOnceAndReopensTheGate() throws Exception {
        // Starting and stopping at once leaves a URL that refuses connections, so every fetch
        // fails.
        serve(Paths.get("examples/config.json")).stop();
        broadcast();
        // Nothing was ever stored, so the failed attempt resets the 30-minute gate.
        waitFor(() -> (Long) PrefsUtil.get(app, "speExi", -1L) == 0L, 5000);
        // Setting speExi back to 1 lets the next wait see the retry reset it to 0, not the first
        // failure's value.
        PrefsUtil.put(app, "speExi", 1L);
        // The one retry comes 10 s later, off the main thread, and fails the same way.
        waitFor(() -> (Long) PrefsUtil.get(app, "speExi", -1L) == 0L, 15000);
        PrefsUtil.put(app, "speExi", 1L);
        // Eleven seconds of real time passes the point where a further retry would come, so a
        // value still at 1 shows there was only one.
        Thread.sleep(11000);
        assertEquals(1L, (long) (Long) PrefsUtil.get(app, "speExi", -1L));
    }
}
