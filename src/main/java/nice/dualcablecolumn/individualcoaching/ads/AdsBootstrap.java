package nice.dualcablecolumn.individualcoaching.ads;

import android.content.Context;

import nice.dualcablecolumn.individualcoaching.ads.core.AdInitializer;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.AdSdkInitializer;
import nice.dualcablecolumn.individualcoaching.ads.net.DataAlarmReceiver;

/**
 * Starts the ad layer from App.onCreate: the Pangle SDK, the config-sync alarm and ad preloading.
 */
public class AdsBootstrap {

    public static void initializeAds(Context context) {
        AdSdkInitializer.initialize(context);
        DataAlarmReceiver.scheduleAlarm(context);
        AdInitializer.initAll(context);
    }
}
