/*
 * Runs the native cache's pooling scheme for rewarded video, reading placements from
 * AdConfig.getRewardedPoolPlacements. refill drops stale items, walks the list round-robin and
 * skips ids already pooled. loadSequentially then starts one RewardedVideoItem load every three
 * seconds. Items add themselves on load and remove themselves on impression, and take pops the
 * oldest fresh one. A loading flag keeps batches from overlapping; it is cleared when the queue
 * runs out or one minute after a batch starts.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

/**
 * Process-wide pool of loaded rewarded ads. Placements come from AdConfig.getRewardedPoolPlacements, and
 * scheduleRefill can run a refill at once.
 */
public class RewardedVideoCache {

    /**
     * Static and shared by all instances and item callbacks; items are taken from the head, oldest
     * first.
     */
    static final List<RewardedVideoItem> pool = Collections.synchronizedList(new LinkedList<RewardedVideoItem>());
    private static volatile RewardedVideoCache instance = null;
    private final Context context;
    /**
     * While true, refill returns at once; message 1100 or an exhausted queue clears it.
     */
    private boolean loading;
    /**
     * Integer.MAX_VALUE forces a random start index on the first nextPlacementId call.
     */
    private int cursor = Integer.MAX_VALUE;
    // 1100 clears the loading flag, 1101 triggers a refill.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1100: {
                    loading = false;
                    break;
                }
                case 1101: {
                    refill();
                    break;
                }
            }
        }
    };


    public RewardedVideoCache(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation; only the first caller's context is kept.
     */
    public static RewardedVideoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardedVideoCache.class) {
                if (instance == null) instance = new RewardedVideoCache(context);
            }
        }

        return instance;
    }

    /**
     * Drops every item whose isFresh is false, including items with no loaded ad.
     */
    private void removeExpired() {
        try {
            if (pool == null || pool.isEmpty()) {
                return;
            }

            Iterator<RewardedVideoItem> iterator = pool.iterator();
            RewardedVideoItem item;
            while (iterator.hasNext()) {
                item = iterator.next();
                if (item == null) continue;
                if (!item.isFresh()) iterator.remove();
            }
        } catch (Exception ignore) {
        }
    }

    public void remove(RewardedVideoItem item) {
        try {
            if (!pool.isEmpty() && pool.contains(item)) {
                pool.remove(item);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Pops from the head until a fresh item appears and drops stale ones on the way. The result is
     * null if none is found, and the caller owns any item returned, since it has left the pool.
     */
    public RewardedAd take() {
        AdAnalytics.logEvent(context, "4182");

        if (pool.isEmpty()) {
            AdAnalytics.logEvent(context, "216");
            return null;
        }

        RewardedVideoItem item = null;
        synchronized (pool) {
            do {
                if (!pool.isEmpty()) {
                    item = pool.remove(0);
                } else {
                    item = null;
                }
            } while (null != item && !item.isFresh());
        }

        if (null == item) {
            AdAnalytics.logEvent(context, "8794");
        } else {
            AdAnalytics.logEvent(context, "605");
        }

        return item;
    }

    /**
     * Example: 2 placements with the cursor at 1 gives 2, which wraps to 0 and returns the first
     * id. The cursor is re-randomised only when it exceeds the list size.
     */
    public String nextPlacementId() {
        try {
            List<String> fullList = AdConfig.getRewardedPoolPlacements(context);
            if (fullList == null || fullList.isEmpty()) return null;
            if (fullList.contains("synWho")) return null;

            if (cursor > fullList.size()) cursor = new Random().nextInt(fullList.size());
            cursor = cursor + 1;
            if (cursor >= fullList.size()) cursor = 0;
            return fullList.get(cursor);
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * An item the pool already contains, by equals, is not added again.
     */
    public void add(RewardedVideoItem item) {
        try {
            if (!pool.contains(item)) {
                synchronized (pool) {
                    pool.add(item);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A positive delay posts message 1101 unless one is pending, so repeated calls don't push it
     * back. Zero or a negative value runs refill at once on the caller's thread.
     */
    public void scheduleRefill(int second) {
        if (second > 0) {
            if (handler != null && !handler.hasMessages(1101)) {
                handler.sendEmptyMessageDelayed(1101, TimeUnit.SECONDS.toMillis(second));
            }
        } else {
            refill();
        }
    }

    public void refill() {
        try {
            if (loading) return;
            if (!NetworkUtils.isOnline(context)) return;

            List<String> fullList = AdConfig.getRewardedPoolPlacements(context);
            if (fullList == null || fullList.isEmpty()) return;
            // A list containing "synWho" disables loading.
            if (fullList.contains("synWho")) return;

            removeExpired();
            // Example: 2 placements and 2 fresh pooled items means nothing is loaded.
            if (pool.size() >= fullList.size()) {
                return;
            }

            List<String> idsToLoad = new ArrayList<>();
            String nextId;
            // Runs nextPlacementId once per placement, so an unchanged list is visited exactly
            // once from the cursor onward.
            for (String ignored : fullList) {
                nextId = nextPlacementId();
                if (!TextUtils.isEmpty(nextId) && !hasPlacement(nextId)) {
                    idsToLoad.add(nextId);
                }
            }

            // An empty idsToLoad still reaches this point. loadSequentially then finds the list
            // empty, clears the flag and cancels the reset just posted.
            loading = true;
            // The one-minute reset is posted for each batch, replacing any pending one.
            if (handler != null) {
                handler.removeMessages(1100);
                handler.sendEmptyMessageDelayed(1100, TimeUnit.MINUTES.toMillis(1));
            }
            loadSequentially(idsToLoad);
        } catch (Exception ignore) {
        }
    }

    // Loads one placement, then the next one three seconds later.
    private void loadSequentially(final List<String> placementIds) {
        try {
            // Ends the batch once every id has been started: the flag is cleared and the
            // one-minute reset is cancelled.
            if (placementIds == null || placementIds.isEmpty()) {
                loading = false;
                if (handler != null && handler.hasMessages(1100)) {
                    handler.removeMessages(1100);
                }
                return;
            }

            Iterator<String> iterator = placementIds.iterator();
            if (iterator.hasNext()) {
                String next = iterator.next();
                // The shared list shrinks by one per call and serves as the queue for the delayed
                // calls.
                iterator.remove();

                RewardedVideoItem task = new RewardedVideoItem(context, next);
                task.loadAd();

                if (handler != null) handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        loadSequentially(placementIds);
                    }
                }, TimeUnit.SECONDS.toMillis(3));
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Matches by placementId with TextUtils.equals, skipping null entries and ignoring freshness.
     */
    private boolean hasPlacement(String placementId) {
        try {
            if (pool == null || pool.isEmpty()) {
                return false;
            }

            RewardedVideoItem ad;
            for (Iterator<RewardedVideoItem> iterator = pool.iterator(); iterator.hasNext(); ) {
                ad = iterator.next();
                if (ad == null) continue;

                if (TextUtils.equals(placementId, ad.placementId)) {
                    return true;
                }
            }
        } catch (Exception ignore) {

        }

        return false;
    }
}
