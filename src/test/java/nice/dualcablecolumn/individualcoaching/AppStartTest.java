/*
 * Checks that starting the application under Robolectric schedules the config-sync alarm and
 * queues delayed work on the main looper. It relies on App's start-up having run, which
 * Robolectric does before the test body gets the application.
 */
package nice.dualcablecolumn.individualcoaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import nice.dualcablecolumn.individualcoaching.ads.net.DataAlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSchedulesConfigSyncAndPreloading() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent must name DataAlarmReceiver and carry the action
        // NET_ALARM_APP, which is what routes the fired broadcast to it.
        assertEquals(DataAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("NET_ALARM_APP", shadowOf(alarm.operation).getSavedIntent().getAction());

        // AdInitializer queued the pool refills on the main looper, seconds ahead.
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs only tasks already due and does not move the clock, so a task still scheduled
        // afterwards must lie in the future.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
    }
}
