/*
 * Keeps a process-wide pool of FixedIdInterstitialAd items for AdConfig's primary placement list
 * and refills it. refill first drops items that are no longer valid. It then walks a round-robin
 * cursor to collect placements that have no loaded item, and hands them to loadNext, which starts
 * one load every three seconds. The loading flag blocks overlapping passes. It clears when the key
 * list runs out, or when message 100 fires one minute after the pass began, whichever comes first.
 * takeLoaded hands out the oldest valid item and discards any invalid ones it meets on the way.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.dispatch.queue;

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

/**
 * Singleton pool of FixedIdInterstitialAd items for the primary placements. refill only creates
 * and starts loads; items enter loadedAds only through addItem.
 */
public class AdKeyQueue {

    private final Context context;
    /**
     * Set true when refill starts a pass; cleared by loadNext on an empty key list or by the
     * handler's timeout message.
     */
    private boolean loading;
    // Round-robin index into the placement list, starting at a random position.
    private int cursor = Integer.MAX_VALUE;
    /**
     * Bound to the main looper, so the timeout message and every delayed loadNext runnable run on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The one-minute timeout posted by refill; it unblocks refill even if the loadNext
            // chain stops early, for example when an exception ends it before the list empties.
            if (msg.what == 100) {
                loading = false;
            }
        }
    };

    /**
     * Kept oldest first: addItem appends at the tail and takeLoaded removes from the head.
     */
    static final List<FixedIdInterstitialAd> loadedAds = Collections.synchronizedList(new LinkedList<FixedIdInterstitialAd>());

    private static volatile AdKeyQueue instance = null;

    /**
     * Lazy double-checked singleton; the Context from the first call is kept for the life of the
     * process and later arguments are ignored.
     */
    public static AdKeyQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (AdKeyQueue.class) {
                if (instance == null) {
                    instance = new AdKeyQueue(context);
                }
            }
        }
        return instance;
    }


    /**
     * True if a loaded item already has this placement id, so refill does not load it again.
     */
    private boolean isQueued(String placement) {
        try {
            if (loadedAds != null && !loadedAds.isEmpty()) {
                for (FixedIdInterstitialAd item : loadedAds) {
                    // Compares by placementId string; TextUtils.equals also treats two null ids as
                    // equal.
                    if (item != null && TextUtils.equals(placement, item.placementId)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }


    /**
     * Drops every item whose isValid returns false and leaves null entries in place; any exception
     * stops the purge part way and is swallowed.
     */
    private void removeStale() {
        try {
            if (loadedAds != null && !loadedAds.isEmpty()) {
                Iterator<FixedIdInterstitialAd> iterator = loadedAds.iterator();
                while (iterator.hasNext()) {
                    FixedIdInterstitialAd item = iterator.next();
                    if (item != null && !item.isValid()) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }


    // Loads the given keys one at a time, 3 seconds apart.
    private void loadNext(final List<String> keys) {
        try {
            // An empty list ends the pass: loading clears at once and the pending timeout is
            // cancelled so it cannot fire later.
            if (keys == null || keys.isEmpty()) {
                loading = false;
                if (handler != null && handler.hasMessages(100)) {
                    handler.removeMessages(100);
                }
                return;
            }
            AdAnalytics.logEvent(context, "6897");
            Iterator<String> iterator = keys.iterator();
            String adKey = "";
            if (iterator.hasNext()) {
                adKey = iterator.next();
                // Removing the key shrinks the shared list, so each delayed call takes the next
                // one. With three keys, loads start at 0, 3 and 6 seconds, and the call at 9
                // seconds finds the list empty and ends the pass.
                iterator.remove();
                // The new item is not put into loadedAds here, and this method keeps no reference
                // to it.
                FixedIdInterstitialAd item = new FixedIdInterstitialAd(context, adKey);
                item.loadAd();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNext(keys);
                        }
                    }, TimeUnit.SECONDS.toMillis(3));
                }
            }
        } catch (Exception ignore) {
        }
    }

    public AdKeyQueue(Context context) {
        this.context = context;
    }

    public void removeItem(FixedIdInterstitialAd item) {
        try {
            if (!loadedAds.isEmpty() && loadedAds.contains(item)) {
                loadedAds.remove(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the pool is empty or holds only invalid items; separate analytics events
     * mark the empty pool, the pool that ran out of valid items, and success.
     */
    public FullscreenAd takeLoaded() {
        AdAnalytics.logEvent(context, "6398");
        if (loadedAds.isEmpty()) {
            AdAnalytics.logEvent(context, "1623");
            return null;
        }
        FixedIdInterstitialAd adItem;
        synchronized (loadedAds) {
            // Pops from the head under the list lock until a valid item appears. Example: pool
            // [expired A, valid B, C] returns B and leaves [C], and A is discarded.
            do {
                adItem = null;
                if (!loadedAds.isEmpty()) {
                    adItem = loadedAds.remove(0);
                }
            } while (adItem != null && !adItem.isValid());
        }
        if (adItem == null) {
            AdAnalytics.logEvent(context, "7752");
        } else {
            AdAnalytics.logEvent(context, "7263");
        }
        return adItem;
    }

    public String nextKey() {
        try {
            List<String> placements = AdConfig.getPrimaryPlacements(context);
            if (placements == null || placements.isEmpty()) {
                return null;
            }

            // A placement list containing "synWho" disables this queue.
            if (placements.contains("synWho")) {
                return null;
            }
            // Picks a random start when the cursor is past the end, which covers the first call
            // and a list that shrank; a cursor equal to the size simply wraps below.
            if (cursor > placements.size()) {
                cursor = new Random().nextInt(placements.size());
            }
            // Advances before reading, so the random start itself is skipped. Example: three
            // placements, random start 2: the cursor becomes 3 and wraps to 0, and later calls
            // return the second, third, then first placement.
            cursor++;
            if (cursor >= placements.size()) {
                cursor = 0;
            }
            return placements.get(cursor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Purges stale items first, so this call changes loadedAds. Returns true while fewer items are
     * loaded than there are placements.
     */
    public boolean needsRefill() {
        try {
            List<String> placements = AdConfig.getPrimaryPlacements(context);
            if (placements == null || placements.isEmpty()) {
                return false;
            }

            if (placements.contains("synWho")) {
                return false;
            }
            removeStale();
            // Example: four primary placements and two valid items give true; four valid items
            // give false.
            return loadedAds.size() < placements.size();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Skips an item the pool already holds, by equals; new items join the tail, behind older ones
     * that takeLoaded returns first.
     */
    public void addItem(FixedIdInterstitialAd item) {
        try {
            if (!loadedAds.contains(item)) {
                synchronized (loadedAds) {
                    loadedAds.add(item);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public void refill() {
        try {
            // While a pass runs, or within a minute of one that stalled, this call only logs and
            // returns.
            if (loading) {
                AdAnalytics.logEvent(context, "646");
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                AdAnalytics.logEvent(context, "7433");
                return;
            }
            List<String> placements = AdConfig.getPrimaryPlacements(context);
            if (placements == null || placements.isEmpty()) {
                AdAnalytics.logEvent(context, "7850");
                return;
            }

            if (placements.contains("synWho")) {
                AdAnalytics.logEvent(context, "7850");
                return;
            }
            removeStale();
            // Example: four placements with one valid item loaded for the first placement; the
            // pass queues the other three.
            if (loadedAds.size() < placements.size()) {
                final List<String> keysToLoad = new ArrayList<>();
                // Calls nextKey once per placement, so each placement is visited once per pass.
                // Placements already loaded are skipped.
                for (int i = 0; i < placements.size(); i++) {
                    final String adKey = nextKey();
                    if (!TextUtils.isEmpty(adKey)) {
                        if (!isQueued(adKey)) {
                            keysToLoad.add(adKey);
                        }
                    }
                }
                // Set even when every placement is already loaded and keysToLoad is empty;
                // loadNext then clears it straight away.
                loading = true;
                if (handler != null) {
                    handler.removeMessages(100);
                    // Replaces any earlier timeout, so the minute counts from this pass.
                    handler.sendEmptyMessageDelayed(100, TimeUnit.MINUTES.toMillis(1));
                }
                AdAnalytics.logEvent(context, "6050");
                loadNext(keysToLoad);
            }
        } catch (Exception ignore) {
        }
    }

}
