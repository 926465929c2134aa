package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Paths;
import java.time.Duration;

import configserver.ConfigServer;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

/**
 * Runs the app on Robolectric, the Android host here, with the stand-in config server serving
 * examples/config.json. It prints each listener callback and each line the stand-ins log. It asserts
 * nothing. The README's start command runs main().
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Runs the main looper's clock forward second by second, giving the adapters' background
    // threads time to call back, and brings up each activity the app starts, as Android would.
    private static void play(Application app, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                try {
                    Class<? extends android.app.Activity> type =
                            Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class);
                    System.out.println("[android] starts " + type.getSimpleName());
                    Robolectric.buildActivity(type, started).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigServer server = ConfigServer.start(Paths.get("examples/config.json"), 0);
        System.setProperty("ads.config.url", server.url());
        try {
            System.out.println("[android] App started; the config-sync alarm fires");
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            for (int i = 0; i < 200 && TextUtils.isEmpty((String) PrefsUtil.get(app, "action", "")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Thread.sleep(200);

            System.out.println("[android] starts ExampleHostActivity");
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            play(app, 90);
            System.out.println("[game] later in the game");
            host.laterInTheGame();
            play(app, 30);
        } finally {
            server.stop();
        }
    }
}
