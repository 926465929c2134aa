/*
 * Keeps a process-wide pool of loaded native ads and tops it up from the merged placement list.
 * refill drops stale entries and walks the placement list round-robin through nextPlacementId. It
 * collects the ids not already pooled and hands them to loadSequentially, which starts one
 * NativeAdItem load every three seconds. Each item adds itself to the pool from its own load
 * callback, and take hands out the oldest fresh one. A loading flag keeps batches from
 * overlapping; it is cleared when the queue runs out or one minute after a batch starts.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.nativead;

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

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class NativeAdCache {

    /**
     * Static, so every instance and every NativeAdItem callback share one pool; take removes from
     * the head, so the oldest loaded item goes out first.
     */
    static final List<NativeAdItem> pool = Collections.synchronizedList(new LinkedList<NativeAdItem>());

    private static volatile NativeAdCache instance = null;
    private final Context context;
    /**
     * While true, refill returns at once. refill is reached only through the handler, so this flag
     * is read and written on the main looper.
     */
    private boolean loading;
    /**
     * Starting at Integer.MAX_VALUE makes the first nextPlacementId call choose a random start
     * index.
     */
    private int cursor = Integer.MAX_VALUE;
    // 123 clears the loading flag, 456 triggers a refill.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 123: {
                    loading = false;
                    break;
                }
                case 456: {
                    refill();
                    break;
                }
            }
        }
    };


    public NativeAdCache(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation. The context from the first call is kept for the process, and
     * later arguments are ignored.
     */
    public static NativeAdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdCache.class) {
                if (instance == null) instance = new NativeAdCache(context);
            }
        }

        return instance;
    }

    /**
     * Removes every item whose isFresh is false, which includes items whose ad was never loaded or
     * was destroyed.
     */
    private void removeExpired() {
        try {
            if (pool == null || pool.isEmpty()) {
                return;
            }

            Iterator<NativeAdItem> iterator = pool.iterator();
            NativeAdItem item;
            while (iterator.hasNext()) {
                item = iterator.next();
                if (item == null) continue;

                if (!item.isFresh()) iterator.remove();
            }
        } catch (Exception ignore) {

        }
    }

    private void refill() {
        try {
            if (loading) return;
            if (!NetworkUtils.isOnline(context)) return;

            List<String> fullList = AdConfig.getMergedPlacements(context);
            if (fullList == null || fullList.isEmpty()) return;
            // A list containing "synWho" disables loading.
            if (fullList.contains("synWho")) return;

            // Stale items go first so they don't count toward the target. Example: 3 placements
            // and 3 fresh items means the pool is full and nothing loads.
            removeExpired();
            if (pool.size() >= fullList.size()) {
                return;
            }

            List<String> idsToLoad = new ArrayList<>();
            String nextId;
            // The loop only counts; it advances the cursor once per placement, so each placement
            // is visited once. Example: list [A, B, C], cursor 0, B already pooled gives idsToLoad
            // [C, A].
            for (String ignored : fullList) {
                nextId = nextPlacementId();
                if (!TextUtils.isEmpty(nextId) && !hasPlacement(nextId)) {
                    idsToLoad.add(nextId);
                }
            }

            // Leaving the flag clear here lets the next scheduled refill try again.
            if (idsToLoad.isEmpty()) return;
            loading = true;
            // The one-minute reset is posted for each batch, replacing any pending one.
            if (handler != null) {
                handler.removeMessages(123);
                handler.sendEmptyMessageDelayed(123, TimeUnit.MINUTES.toMillis(1));
            }
            // Loads are only started here; items join the pool later through NativeAdItem's
            // onAdLoaded.
            loadSequentially(idsToLoad);
        } catch (Exception ignore) {

        }
    }

    // Loads one placement, then the next one three seconds later.
    private void loadSequentially(final List<String> placementIds) {
        try {
            // The list is empty once its last id has been started, so this ends the batch and
            // cancels the pending one-minute reset.
            if (placementIds == null || placementIds.isEmpty()) {
                loading = false;
                if (handler != null && handler.hasMessages(123)) {
                    handler.removeMessages(123);
                }
                return;
            }

            Iterator<String> iterator = placementIds.iterator();
            if (iterator.hasNext()) {
                String next = iterator.next();
                // Removing the head mutates the shared list, so each delayed call picks up the
                // next id.
                iterator.remove();

                NativeAdItem item = new NativeAdItem(context, next);
                item.loadAd();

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
     * The cursor is re-randomised only when it exceeds the list size, i.e. on the first call or
     * after the list shrinks. Example: 4 placements and a random start of 3 give cursor 4, which
     * wraps to 0. Returns null on an empty list, on a list containing "synWho", or on any
     * exception.
     */
    public String nextPlacementId() {
        try {
            List<String> fullList = AdConfig.getMergedPlacements(context);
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

    public void add(NativeAdItem item) {
        try {
            if (!pool.contains(item)) {
                synchronized (pool) {
                    pool.add(item);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public void remove(NativeAdItem item) {
        try {
            if (!pool.isEmpty() && pool.contains(item)) {
                pool.remove(item);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Stale items met on the way are dropped rather than returned. The result is null if the pool
     * is empty or held only stale items, and a returned item is no longer pooled.
     */
    public FullscreenAd take() {
        AdAnalytics.logEvent(context, "10_aver");

        if (pool.isEmpty()) {
            AdAnalytics.logEvent(context, "20_aver");
            return null;
        }

        NativeAdItem item = null;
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
            AdAnalytics.logEvent(context, "30_aver");
        } else {
            AdAnalytics.logEvent(context, "40_aver");
        }

        return item;
    }

    /**
     * Compares with TextUtils.equals and skips null entries; freshness is not checked here.
     */
    private boolean hasPlacement(String placementId) {
        try {
            if (pool == null || pool.isEmpty()) {
                return false;
            }

            NativeAdItem ad;
            for (Iterator<NativeAdItem> iterator = pool.iterator(); iterator.hasNext();) {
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

    /**
     * A pending refill keeps its original delay, so repeated calls don't postpone it.
     */
    public void scheduleRefill(int second) {
        if (!handler.hasMessages(456)) {
            handler.sendEmptyMessageDelayed(456, TimeUnit.SECONDS.toMillis(second));
        }
    }
}
