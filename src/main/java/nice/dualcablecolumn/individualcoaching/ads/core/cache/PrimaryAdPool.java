/*
 * Keeps loaded primary-type CachedNativeAd objects in a shared list that is filled one ad at a
 * time. refill starts a load, and CachedNativeAd's success callback calls add. take pops the
 * oldest fresh ad, and the impression callback calls remove. needsFill is true only when no fresh
 * ad remains after stale ones are evicted. The list is static, so every instance shares it, and
 * multi-step operations lock on the list.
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

public class PrimaryAdPool {

    /**
     * Each call on a synchronized list is atomic on its own; iteration and pop loops lock on the
     * list so that they run as one step.
     */
    static final List<CachedNativeAd> pool = Collections.synchronizedList(
            new LinkedList<CachedNativeAd>());

    private final Context context;
    private static volatile PrimaryAdPool instance = null;

    public PrimaryAdPool(final Context context) {
        this.context = context;
    }

    public static PrimaryAdPool getInstance(final Context context) {
        if (instance == null) {
            synchronized (PrimaryAdPool.class) {
                if (instance == null) {
                    instance = new PrimaryAdPool(context);
                }
            }
        }
        return instance;
    }

    /**
     * Removes every stale ad and skips null entries. Any exception is swallowed.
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
        } catch(Exception e) {}
    }

    /**
     * Example: the list holds one ad loaded 56 min ago; it is evicted and this returns true. On an
     * exception it also returns true, so the caller still schedules a refill.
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
     * An ad already in the list is not added again, so each ad appears at most once.
     */
    public void add(final CachedNativeAd cachedNativeAd) {
        try {
            if (!pool.contains(cachedNativeAd)) {
                synchronized (pool) {
                    pool.add(cachedNativeAd);
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Does nothing when the ad is absent, for example after take has already popped it.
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
     * Oldest first. Example: with the list [stale A, fresh B, C], A is discarded, B is returned
     * and [C] remains. If every entry is stale, the list ends up empty and null is returned.
     */
    public FullscreenAd take() {

        AdAnalytics.logEvent(context, "n_2874");

        if (pool.isEmpty()) {
            AdAnalytics.logEvent(context, "n_5608");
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
            AdAnalytics.logEvent(context, "n_1078");
        } else {
            AdAnalytics.logEvent(context, "n_9823");
        }
        return result;
    }

    /**
     * Returns without loading when there is no placement or no network. Type 1 makes the success
     * callback add the ad to this pool, and that happens later, asynchronously.
     */
    private void fetchAd() {
        try {
            String placementId = AdConfig.pickPlacement(context);

            if (TextUtils.isEmpty(placementId)) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            new CachedNativeAd(context, placementId, 1).loadAd();
        } catch(Exception e) {}
    }

}
