/*
 * Fronts three pools: the primary queue, InterstitialAdPool and the tertiary queue. pollAd asks
 * them in that order and returns the first non-null ad. Refills run through main-thread handler
 * messages. requestRefresh posts message 4, message 4 runs scheduleNext, and scheduleNext posts
 * messages 3, 2 and 1 for each pool that reports needing a refill; those messages call the pool's
 * refill.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.dispatch.queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class LoadScheduler {

    private final Context context;
    /**
     * Message codes: 1 refills the primary queue, 2 refills InterstitialAdPool, 3 refills the
     * tertiary queue, and 4 runs scheduleNext.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AdAnalytics.logEvent(context, "6603");
                    AdKeyQueue.getInstance(context).refill();
                    break;
                case 2:
                    AdAnalytics.logEvent(context, "8893");
                    InterstitialAdPool.getInstance(context).refill();
                    break;
                case 3:
                    AdAnalytics.logEvent(context, "9790");
                    AdKeyQueueAlt.getInstance(context).refill();
                    break;
                case 4:
                    AdAnalytics.logEvent(context, "5223");
                    scheduleNext();
                    break;
            }
        }
    };

    // Queues a refill for every pool that needs one, spaced 10 seconds apart.
    private void scheduleNext() {
        try {
            AdAnalytics.logEvent(context, "9165");
            // Pools are checked in the order tertiary, pool, primary, and the delay grows only for
            // a pool actually scheduled. Example: all three need a refill, giving 0, 10 and 20
            // seconds; if only the last two do, 0 and 10. Both queues' needsRefill also purges
            // invalid items.
            int delay = 0;
            boolean need = AdKeyQueueAlt.getInstance(context).needsRefill();
            if (need) {
                AdAnalytics.logEvent(context, "4766");
                // A message already pending keeps its original time and does not push back the
                // next pool's delay.
                if (!handler.hasMessages(3)) {
                    handler.sendEmptyMessageDelayed(3, TimeUnit.SECONDS.toMillis(delay));
                    delay += 10;
                    AdAnalytics.logEvent(context, "9697");
                }
            }
            need = InterstitialAdPool.getInstance(context).needsRefill();
            if (need) {
                AdAnalytics.logEvent(context, "8229");
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, TimeUnit.SECONDS.toMillis(delay));
                    delay += 10;
                    AdAnalytics.logEvent(context, "5185");
                }
            }
            need = AdKeyQueue.getInstance(context).needsRefill();
            if (need) {
                AdAnalytics.logEvent(context, "9000");
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(delay));
                    AdAnalytics.logEvent(context, "615");
                }
            }
        } catch (Exception ignore) {
        }
    }

    private static volatile LoadScheduler instance;

    /**
     * Lazy singleton holding the first caller's Context.
     */
    public static LoadScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (LoadScheduler.class) {
                if (instance == null) {
                    instance = new LoadScheduler(context);
                }
            }
        }
        return instance;
    }

    public LoadScheduler(Context context) {
        this.context = context;
    }


    /**
     * Synchronized on the instance so concurrent callers do not interleave across pools; an
     * exception returns whatever was found before it, or null.
     */
    public synchronized FullscreenAd pollAd() {
        FullscreenAd target = null;
        try {
            target = AdKeyQueue.getInstance(context).takeLoaded();
            if (target == null) {
                target = InterstitialAdPool.getInstance(context).takeAd();
            }
            if (target == null) {
                target = AdKeyQueueAlt.getInstance(context).takeLoaded();
            }
        } catch (Exception ignore) {
        }
        return target;
    }

    public void requestRefresh(int delaySeconds) {
        AdAnalytics.logEvent(context, "1097");
        // A positive delay posts message 4 unless one is already pending, in which case this
        // request is dropped and the earlier time stands; zero or less runs scheduleNext at once
        // on the calling thread.
        if (delaySeconds > 0) {
            if (handler != null && !handler.hasMessages(4)) {
                handler.sendEmptyMessageDelayed(4, TimeUnit.SECONDS.toMillis(delaySeconds));
                AdAnalytics.logEvent(context, "4293");
            } else {
                AdAnalytics.logEvent(context, "902");
            }
        } else {
            scheduleNext();
        }
    }

}
