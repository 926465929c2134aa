/*
 * Sends named events to Firebase Analytics and the Facebook app-events logger, but only while
 * NetworkUtils.isEnabled is true. Each name is prefixed "gn_" or "un_" by the flag cached at the
 * last init and cut to 40 characters. Clients are created lazily by init on first use. logAndShow
 * logs an event and, when getTag returns a prefix, passes the prefixed name to AdLauncher as a
 * trigger, so event names double as rule group keys.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import nice.dualcablecolumn.individualcoaching.ads.trigger.AdLauncher;

public class AdAnalytics {
    private static FirebaseAnalytics firebaseAnalytics = null;
    /**
     * Value of NetworkUtils.isEnabled cached by the last init, which can differ from the live
     * check made in logEvent.
     */
    private static boolean enabled = false;
    private static AppEventsLogger facebookLogger;

    /**
     * Initializes the clients if either is missing, then returns "gn_" when the cached flag is
     * true and null otherwise.
     */
    public static String getTag(Context context) {
        if (firebaseAnalytics == null) {
            init(context);
        }
        if (facebookLogger == null) {
            init(context);
        }

        if (enabled) {
            return "gn_";
        }
        return null;
    }

    /**
     * If any step throws, the fields set before it keep their new values and the rest keep their
     * old ones.
     */
    public static void init(Context context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            facebookLogger = AppEventsLogger.newLogger(context);
            enabled = NetworkUtils.isEnabled(context);
        } catch (Exception ex) {
        }
    }

    public static void logEvent(Context context, String name) {
        try {
            if (!NetworkUtils.isEnabled(context)) {
                return;
            }
            DebugLog.logDebug(name);
            if (firebaseAnalytics == null) {
                init(context);
            }
            if (facebookLogger == null) {
                init(context);
            }
            String prefix = "un_";
            if (enabled) {
                prefix = "gn_";
            }

            String full = prefix + name;
            // e.g. "gn_" plus a 45-character name is 48 characters and keeps only its first 40.
            if (!TextUtils.isEmpty(full) && full.length() > 40) {
                full = full.substring(0, 40);
            }
            DebugLog.logDebug(full);
            // If init failed and the Firebase client is still null, this throws; the catch drops
            // the event, so Facebook is not reached either.
            firebaseAnalytics.logEvent(full, new Bundle());
            if (facebookLogger != null) {
                facebookLogger.logEvent(full, new Bundle());
            }
        } catch (Exception e) {
        }
    }

    public static void logErrorEvent(Context context, String name, String errorMsg) {
        try {
            if (!NetworkUtils.isEnabled(context)) {
                return;
            }
            DebugLog.logDebug(name);
            DebugLog.logDebug(errorMsg);
            if (firebaseAnalytics == null) {
                init(context);
            }
            if (facebookLogger == null) {
                init(context);
            }

            String prefix = "un_";
            if (enabled) {
                prefix = "gn_";
            }

            String full = prefix + name;
            if (!TextUtils.isEmpty(full) && full.length() > 40) {
                full = full.substring(0, 40);
            }
            DebugLog.logDebug(full);


            Bundle extras = new Bundle();
            // The error text goes to both loggers under the "errorMsg" parameter.
            extras.putString("errorMsg", errorMsg);

            firebaseAnalytics.logEvent(full, extras);
            if (facebookLogger != null) {
                facebookLogger.logEvent(full, extras);
            }
        } catch (Exception e) {
        }

    }

    /**
     * With the cached flag true, event "act_1" becomes trigger "gn_act_1", which AdLauncher
     * matches against rule groups by equality or substring.
     */
    public static void logAndShow(Activity act, String eventName) {
        logEvent(act.getApplicationContext(), eventName);
        String prefix = getTag(act.getApplicationContext());
        if (!TextUtils.isEmpty(prefix)) {
            new AdLauncher(act).showAd(prefix + eventName);
        }
    }
}
