/*
 * Keeps a process-wide pool of loaded interstitial units and tops it up. A refresh runs either
 * directly from scheduleRefresh or through a delayed message on a main-thread Handler. It drops
 * expired units, takes placement ids round-robin from AdConfig that are not already pooled, and
 * loadQueue requests them one every three seconds. A loading flag blocks overlapping refreshes. It
 * is cleared when the queue empties or when the one-minute timeout message fires.
 * InterstitialAdUnit callbacks add and remove units, and takeReady hands out the earliest-added
 * unit still inside its validity window.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class InterstitialManager {

    /**
     * The synchronized wrapper guards single calls. Multi-step work, such as takeReady's drain
     * loop and add, also takes the list's monitor.
     */
    static final List<InterstitialAdUnit> loadedAds = Collections.synchronizedList(new LinkedList<InterstitialAdUnit>());
    private static volatile InterstitialManager instance = null;
    private final Context context;
    /**
     * Starts above any list size, so the first nextPlacementId call picks a random starting
     * placement.
     */
    private int placementIndex = Integer.MAX_VALUE;
    private Handler handler;
    /**
     * While true, refresh returns at once. Only the 2000 timeout message or an empty queue in
     * loadQueue sets it back to false.
     */
    private boolean loading;

    @SuppressLint("HandlerLeak")
    public InterstitialManager(Context context) {
        this.context = context;
        // The main looper means the timeout message, the refresh message and loadQueue's delayed
        // runnables all run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 2000: load timeout, 2001: scheduled refresh
                switch (msg.what) {
                    case 2000:
                        loading = false;
                        break;
                    case 2001:
                        refresh();
                        break;
                }
            }
        };
    }

    private boolean isQueued(String placementId) {
        try {
            List<InterstitialAdUnit> adUnits = loadedAds;
            if (adUnits == null || adUnits.isEmpty()) return false;

            for (InterstitialAdUnit unit : adUnits) {
                if (unit == null) continue;
                // TextUtils.equals also matches when both ids are null, and it does not throw on
                // null.
                if (TextUtils.equals(placementId, unit.placementId)) return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Consumes the shared list one id at a time and reposts itself every 3 seconds. With three
     * ids, requests go out at 0, 3 and 6 seconds. The call at 9 seconds finds the list empty,
     * clears loading and cancels the timeout.
     */
    private void loadQueue(final List<String> queue) {
        try {
            if (queue == null || queue.isEmpty()) {
                loading = false;
                // Cancelling the pending timeout here stops it from clearing loading during a
                // later refresh.
                if (handler != null && handler.hasMessages(2000)) {
                    handler.removeMessages(2000);
                }
                return;
            }
            Iterator<String> iterator = queue.iterator();
            if (iterator.hasNext()) {
                String next = iterator.next();
                iterator.remove();

                new InterstitialAdUnit(context, next).requestAd();

                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadQueue(queue);
                        }
                    }, TimeUnit.SECONDS.toMillis(3));
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is kept, and
     * contexts passed later are ignored.
     */
    public static InterstitialManager getInstance(Context context) {
        if (null == instance) {
            synchronized (InterstitialManager.class) {
                if (null == instance) {
                    instance = new InterstitialManager(context);
                }
            }
        }
        return instance;
    }

    private void removeExpired() {
        try {
            List<InterstitialAdUnit> adUnits = loadedAds;
            if (adUnits == null || adUnits.isEmpty()) return;

            Iterator<InterstitialAdUnit> iterator = adUnits.iterator();
            while (iterator.hasNext()) {
                InterstitialAdUnit next = iterator.next();
                // Null entries are skipped, not removed.
                if (next == null) continue;
                if (!next.isValid()) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void refresh() {
        try {
            if (loading) return;
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            List<String> allPlacements = AdConfig.getAllPlacements(context);
            if (allPlacements == null || allPlacements.isEmpty()) return;
            // A placement list containing this value switches preloading off completely.
            // nextPlacementId applies the same check.
            if (allPlacements.contains("synWho")) return;

            removeExpired();

            // One pooled unit per placement counts as full. With 3 placements and 3 pooled units,
            // nothing is loaded.
            if (loadedAds.size() >= allPlacements.size()) return;

            ArrayList<String> toLoad = new ArrayList<String>();
            // The loop runs once per placement, but it advances the round-robin cursor instead of
            // using id. With placements A, B, C and the cursor on B, it yields C, A, B, minus any
            // already pooled.
            for (String id : allPlacements) {
                String next = nextPlacementId();
                if (!TextUtils.isEmpty(next) && !isQueued(next)) {
                    toLoad.add(next);
                }
            }

            // Setting the flag and restarting the one-minute timeout before loadQueue means the
            // timeout always bounds this run. An empty toLoad is cleared again at once by
            // loadQueue.
            loading = true;
            // (re)start the one-minute load timeout
            if (handler != null) {
                handler.removeMessages(2000);
                handler.sendEmptyMessageDelayed(2000,
                        TimeUnit.MINUTES.toMillis(1));
            }

            loadQueue(toLoad);
        } catch (Exception e) {
            // ignore
        }
    }

    public void remove(InterstitialAdUnit ad) {
        try {
            List<InterstitialAdUnit> adUnits = loadedAds;
            // The contains and remove calls each lock the list separately.
            if (!adUnits.isEmpty()) {
                if (adUnits.contains(ad)) adUnits.remove(ad);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Nullable
    public FullscreenAd takeReady() {
        AdAnalytics.logEvent(context, "38891");
        // The empty check is made first, without the lock, so an empty pool returns at once and
        // logs its own event.
        if (loadedAds.isEmpty()) {
            AdAnalytics.logEvent(context, "65371");
            return null;
        }
        InterstitialAdUnit adUnit = null;
        synchronized (loadedAds) {
            // Units at the front that have expired are taken off and dropped, never returned. For
            // [expired, valid], the first is discarded and the second is returned.
            do {
                if (loadedAds.isEmpty()) {
                    adUnit = null;
                    break;
                }
                adUnit = loadedAds.remove(0);
            } while (adUnit != null && !adUnit.isValid());
        }
        // Separate events record whether a usable unit was handed out.
        if (adUnit == null) AdAnalytics.logEvent(context, "81731");
        else AdAnalytics.logEvent(context, "48131");
        return adUnit;
    }

    @Nullable
    public String nextPlacementId() {
        try {
            List<String> allPlacements = AdConfig.getAllPlacements(context);
            if (allPlacements == null || allPlacements.isEmpty()) return null;

            if (allPlacements.contains("synWho")) return null;

            // The cursor gets a random start when it is above the list size, which is the case on
            // first use. With size 3 and a random 2, it becomes 3 and wraps to 0. A cursor exactly
            // equal to the size also wraps to 0 through the next check.
            if (placementIndex > allPlacements.size()) {
                placementIndex = new Random().nextInt(allPlacements.size());
            }
            placementIndex += 1;
            if (placementIndex >= allPlacements.size()) placementIndex = 0;

            return allPlacements.get(placementIndex);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public void add(InterstitialAdUnit ad) {
        try {
            // The contains check stops a unit that reports a load twice from being pooled twice.
            boolean contains = loadedAds.contains(ad);
            if (!contains) {
                synchronized (loadedAds) {
                    loadedAds.add(ad);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Schedules a refresh after the given number of seconds, or runs it now when it is not positive.
     */
    public void scheduleRefresh(int seconds) {
        if (seconds > 0) {
            if (handler == null) return;
            // A refresh that is already pending wins. After scheduleRefresh(30), a call to
            // scheduleRefresh(10) changes nothing, and the refresh still fires at 30 seconds.
            if (handler.hasMessages(2001)) return;
            handler.sendEmptyMessageDelayed(2001, TimeUnit.SECONDS.toMillis(seconds));
        } else {
            // Zero or a negative count refreshes immediately, on the caller's thread.
            refresh();
        }
    }
}
