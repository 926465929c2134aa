/*
 * Drives the periodic config sync through AlarmManager. scheduleAlarm sets an alarm due at once.
 * From API 19, each delivery calls ConfigSyncTask.runIfDue and then sets the next one-shot exact
 * alarm 30 minutes later, which keeps the chain going. Below API 19 a repeating alarm is set
 * instead and no rearming happens. Extra deliveries are harmless because runIfDue applies its own
 * 30-minute limit.
 */
package nice.dualcablecolumn.individualcoaching.ads.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public class DataAlarmReceiver extends BroadcastReceiver {

    private static String alarmAction = "NET_ALARM_APP";
    /**
     * The action and request code must match between scheduleAlarm and onReceive, so
     * FLAG_UPDATE_CURRENT replaces the one pending alarm instead of adding another.
     */
    private static int requestCode = 0x7d0;
    /**
     * 30 minutes, the same window ConfigSyncTask.runIfDue uses as its limit.
     */
    private static long repeatInterval = 1000 * 60 * 30;
    /**
     * A static cache that is null in a fresh process, which is why onReceive fetches it again when
     * needed.
     */
    private static AlarmManager alarmManager;


    public static void scheduleAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DataAlarmReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(alarmAction);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Due now, so the first delivery comes at once. With RTC, an alarm that falls due while
        // the device sleeps waits until it next wakes.
        long triggerAtMillis = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, setExactAndAllowWhileIdle lets this one-shot alarm fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, repeatInterval, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every broadcast, before the action check, so even an intent with no action or
        // another action leads to a sync attempt.
        ConfigSyncTask.runIfDue(context.getApplicationContext());

        String action = null;
        // Returns without rescheduling below API 19, where the repeating alarm keeps firing anyway.
        if (null == intent || TextUtils.isEmpty((action = intent.getAction())) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (null == alarmManager) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmAction.equals(action)) {
            // The received intent has the same component, package and action as the one built in
            // scheduleAlarm, so this PendingIntent matches and replaces the existing one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + repeatInterval, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + repeatInterval, pendingIntent);
            }
        }
    }
}
