/*
 * Holds loaded secondary-type CachedNativeAd objects in a static shared list, with the same flow
 * as the primary pool. refill starts one load, and CachedNativeAd's success callback calls add.
 * take pops the oldest fresh ad and discards stale ones on the way, while the impression callback
 * calls remove. needsFill is true only when no fresh ad remains after eviction. Multi-step
 * operations lock on the list, because the synchronized wrapper makes only single calls atomic.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class SecondaryAdPool {
    /**
     * Static, so it is shared by all instances; the list is separate from the primary pool's.
     */
    static final List<CachedNativeAd> pool = Collections.synchronizedList(
            new LinkedList<CachedNativeAd>());

    private final Context context;
    private static volatile SecondaryAdPool instance = null;

    public SecondaryAdPool(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking; only the context from the first call is kept.
     */
    public static SecondaryAdPool getInstance(final Context context) {
        if (instance == null) {
            synchronized (SecondaryAdPool.class) {
                if (instance == null) {
                    instance = new SecondaryAdPool(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops every stale entry and leaves null entries in place. Exceptions are swallowed.
     */
    private void evictExpired() {
        try {
            if (pool == null || pool.isEmpty()) {
                return;
            }
            synchronized (pool) {
                final Iterator<CachedNativeAd > it = pool.iterator();
                while (it.hasNext()) {
                    CachedNativeAd item = it.next();
                    if (item == null) {
                        continue;
                    }

                    if (!item.isFresh()) {
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Evicts first, so an ad past its age counts as absent. It also returns true on an exception,
     * so a refill still gets scheduled.
     */
    public boolean isPoolEmpty() {
        try {
            evictExpired();
            return pool.isEmpty();
        } catch (Exception e) {
        }
        return true;
    }

    public boolean needsFill() {
        return isPoolEmpty();
    }

    public void refill() {
        fetchAd();
    }

    /**
     * Skips an ad that is already present, so duplicate success callbacks add it only once.
     */
    public void add(final CachedNativeAd cachedNativeAd) {
        try {
            if (!pool.contains(cachedNativeAd)) {
                synchronized (pool) {
                    pool.add(cachedNativeAd);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Does nothing if the ad was already taken or evicted.
     */
    public void remove(final CachedNativeAd cachedNativeAd) {
        try {
            if (!pool.isEmpty() && pool.contains(cachedNativeAd)) {
                pool.remove(cachedNativeAd);
            }
        } catch (Exception e) {
        }
    }

    /**
     * FIFO with stale skipping. Example: with [stale A, stale B], both are discarded and null is
     * returned; with [fresh A, B], A is returned and [B] remains.
     */
    public FullscreenAd take() {
        AdAnalytics.logEvent(context, "n_1503");

        if (pool.isEmpty()) {
            AdAnalytics.logEvent(context, "n_4064");
            return null;
        }

        CachedNativeAd result = null;
        synchronized (pool) {
            do {
                if (!pool.isEmpty()) {
                    result = pool.remove(0);
                } else {
                    result = null;
                }
            } while (result != null && !result.isFresh());
        }

        if (result == null) {
            AdAnalytics.logEvent(context, "n_8502");
        } else {
            AdAnalytics.logEvent(context, "n_5169");
        }
        return result;
    }

    /**
     * Uses a random placement from AdConfig. It skips loading when there is no placement or no
     * network. Type 0 routes the success callback to this pool.
     */
    private void fetchAd() {
        try {
            String placementId = AdConfig.getRandomPlacement(context);
            if (TextUtils.isEmpty(placementId)) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            new CachedNativeAd(context, placementId, 0).loadAd();
        } catch(Exception e) {}
    }
}
