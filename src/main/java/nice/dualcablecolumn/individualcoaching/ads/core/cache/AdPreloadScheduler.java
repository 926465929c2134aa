/*
 * Hands out cached full-screen native ads from two pools and schedules delayed refills of those
 * pools. getAd takes from the pool asked for first and falls back to the other one. scheduleRefill
 * posts delayed messages to a main-thread Handler, and handleMessage calls the matching pool's
 * refill, which starts one new load. Ad state lives only in the two pool singletons; this class
 * holds just the pending messages. When the primary pool is the fallback, or is the second pool to
 * refill, it is used only if AdConfig.isAdEnabled allows it.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;

public class AdPreloadScheduler {

    /**
     * Message codes, one per pool, so that hasMessages and removeMessages can act on each pool's
     * pending refill separately.
     */
    private final static int WHAT_PLEASE_FILL_SECOND = 600;
    private final static int WHAT_PLEASE_FILL_PRIMARY = 650;

    private final Context context;
    /**
     * Receives the delayed refill messages; the schedule methods return early if it is null.
     */
    private Handler handler;

    private static volatile AdPreloadScheduler instance;

    public AdPreloadScheduler(Context context) {
        this.context = context;
        // Main looper, so refill and loadAd always run on the main thread, whatever thread calls
        // scheduleRefill.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Any other message code is ignored.
                switch (msg.what) {
                    case WHAT_PLEASE_FILL_PRIMARY:
                        PrimaryAdPool.getInstance(AdPreloadScheduler.this.context).refill();
                        break;
                    case WHAT_PLEASE_FILL_SECOND:
                        SecondaryAdPool.getInstance(AdPreloadScheduler.this.context).refill();
                        break;
                }
            }
        };
    }

    /**
     * Double-checked locking on a volatile field, so every thread sees a fully built instance.
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static AdPreloadScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AdPreloadScheduler.class) {
                if (instance == null) {
                    instance = new AdPreloadScheduler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to the secondary pool with no config check. Returns null when both pools have no
     * fresh ad, and also when either call throws, because the exception is swallowed.
     */
    private FullscreenAd takeFromPrimaryFirst() {
        FullscreenAd fullscreenAd = null;
        try {
            fullscreenAd = PrimaryAdPool.getInstance(context).take();
            if (fullscreenAd == null) {
                fullscreenAd = SecondaryAdPool.getInstance(context).take();
            }
        } catch(Exception e) {}
        return fullscreenAd;
    }

    private FullscreenAd takeFromSecondaryFirst() {
        FullscreenAd fullscreenAd = null;
        try {
            fullscreenAd = SecondaryAdPool.getInstance(context).take();
            // The primary pool is a fallback only while AdConfig.isAdEnabled is true; otherwise an
            // empty secondary pool yields null.
            if (fullscreenAd == null && AdConfig.isAdEnabled(context)) {
                fullscreenAd = PrimaryAdPool.getInstance(context).take();
            }
        } catch(Exception e) {}
        return fullscreenAd;
    }

    /**
     * Calls are serialized on this instance, so concurrent callers each get a different ad or
     * null; callers must handle null.
     */
    public synchronized FullscreenAd getAd(boolean shouldShowPrimary) {

        FullscreenAd result = null;
        if (shouldShowPrimary) {
            result = takeFromPrimaryFirst();
        } else {
            result = takeFromSecondaryFirst();
        }
        return result;
    }

    /**
     * Example with refillIntervalSeconds = 30 and both pools empty: the primary refill is posted
     * for 30 s, replacing any pending one so its countdown restarts, and the secondary refill is
     * posted for 40 s. If the primary pool has an ad, the secondary refill gets the full 30 s.
     */
    private void scheduleRefillPrimaryFirst(int refillIntervalSeconds) {
        if (handler == null) {
            return;
        }

        if (PrimaryAdPool.getInstance(context).needsFill()) {
            if (handler.hasMessages(WHAT_PLEASE_FILL_PRIMARY)) {
                handler.removeMessages(WHAT_PLEASE_FILL_PRIMARY);
            }
            handler.sendEmptyMessageDelayed(WHAT_PLEASE_FILL_PRIMARY,
                    TimeUnit.SECONDS.toMillis(refillIntervalSeconds));
            // Moves the other pool's refill 10 s later than this one.
            refillIntervalSeconds += 10;
        }

        // A secondary refill that is already pending is kept as it is, with its original deadline,
        // rather than being replaced.
        if (SecondaryAdPool.getInstance(context).needsFill()
                && !handler.hasMessages(WHAT_PLEASE_FILL_SECOND)) {
            handler.sendEmptyMessageDelayed(WHAT_PLEASE_FILL_SECOND,
                    TimeUnit.SECONDS.toMillis(refillIntervalSeconds));
        }
    }

    /**
     * Mirror of scheduleRefillPrimaryFirst with the roles swapped. The secondary refill is
     * restarted at the given delay, and the primary refill is posted 10 s later, only if ads are
     * enabled and none is pending.
     */
    private void scheduleRefillSecondaryFirst(int refillIntervalSeconds) {
        if (handler == null) {
            return;
        }

        if (SecondaryAdPool.getInstance(context).needsFill()) {
            if (handler.hasMessages(WHAT_PLEASE_FILL_SECOND)) {
                handler.removeMessages(WHAT_PLEASE_FILL_SECOND);
            }

            handler.sendEmptyMessageDelayed(WHAT_PLEASE_FILL_SECOND,
                    TimeUnit.SECONDS.toMillis(refillIntervalSeconds));
            refillIntervalSeconds += 10;
        }

        if (AdConfig.isAdEnabled(context) && PrimaryAdPool.getInstance(context).needsFill()
                && !handler.hasMessages(WHAT_PLEASE_FILL_PRIMARY)) {
            handler.sendEmptyMessageDelayed(WHAT_PLEASE_FILL_PRIMARY,
                    TimeUnit.SECONDS.toMillis(refillIntervalSeconds));
        }
    }

    /**
     * shouldShowPrimary picks which pool is scheduled first. That pool gets the unshifted delay
     * and has its pending refill restarted.
     */
    public void scheduleRefill(int refillIntervalSeconds, boolean shouldShowPrimary) {
        if (shouldShowPrimary) {
            scheduleRefillPrimaryFirst(refillIntervalSeconds);
        } else {
            scheduleRefillSecondaryFirst(refillIntervalSeconds);
        }
    }
}
