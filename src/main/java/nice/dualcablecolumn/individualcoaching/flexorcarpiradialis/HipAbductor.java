/*
 * Passes a message to AdAnalytics.logAndShow on the activity's UI thread, so statistics can be
 * called from any thread.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import android.app.Activity;

import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class HipAbductor {
    private Activity activity;

    public HipAbductor(Activity activity) {
        this.activity = activity;
    }

    public void statistics(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdAnalytics.logAndShow(activity, msg);
            }
        });
    }
}
