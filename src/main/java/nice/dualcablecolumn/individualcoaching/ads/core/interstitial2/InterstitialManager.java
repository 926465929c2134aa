/*
 * Keeps a process-wide pool of preloaded interstitials and refills it from the configured pooled
 * interstitial ids. scheduleRefill either refills at once or posts a delayed message to a
 * main-thread handler. refill drops stale entries, collects the placements not yet pooled in
 * round-robin order, and starts loadNext, which requests one placement every three seconds. Each
 * PooledInterstitial adds itself to the static pool when its load succeeds and removes itself when
 * its T callback fires, while pollReady hands out the oldest fresh entry. The loading flag keeps
 * refills from overlapping, and it is cleared when loadNext runs out of ids or by a one-minute
 * timeout message, whichever comes first.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.interstitial2;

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
import nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class InterstitialManager {

    /**
     * Created once, with the first context passed to getInstance. Contexts passed in later calls
     * are ignored.
     */
    private static volatile InterstitialManager instance = null;

    private final Context context;
    /**
     * Static, so it is shared by every manager. add appends at the end and pollReady takes from
     * index 0, so the oldest entry is served first.
     */
    static final List<PooledInterstitial> pool = Collections.synchronizedList(new LinkedList<PooledInterstitial>());
    private Handler handler;
    /**
     * Starts above any list size, so the first nextPlacementId call picks a random start.
     */
    private int rotationIndex = Integer.MAX_VALUE;
    /**
     * Guards refill against overlapping rounds. It is cleared by message 1000 or when loadNext
     * finds its list empty.
     */
    private boolean loading;

    public InterstitialManager(final Context context) {
        // Bound to the main looper, so delayed refills and every loadNext step after the first run
        // on the main thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // 1000 is the one-minute timeout that releases the loading flag. 1001 is a
                    // delayed refill posted by scheduleRefill.
                    case 1000:
                        loading = false;
                        break;
                    case 1001:
                        refill();
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
    }

    /**
     * Matches by placement id using TextUtils.equals, so a null id matches an entry whose id is
     * also null.
     */
    private boolean containsPlacement(String placementId) {
        try {
            List<PooledInterstitial> list = pool;
            if (list == null || list.isEmpty()) {
                return false;
            }
            for (PooledInterstitial pooledInterstitial : list) {
                if (pooledInterstitial != null && TextUtils.equals(placementId, pooledInterstitial.placementId)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Requests one placement and schedules the next one three seconds later.
    private void loadNext(final List<String> list) {
        // The list is consumed: each step removes its head, so the chain ends after one request
        // per id. Example: with [B, C, A], B is requested now, C after three seconds and A after
        // six, and the call at nine seconds finds the list empty and clears loading.
        try {
            if (list != null && !list.isEmpty()) {
                Iterator<String> it = list.iterator();
                if (it.hasNext()) {
                    String next = it.next();
                    it.remove();
                    // The request object is not kept here. It adds itself to the pool only if its
                    // load succeeds.
                    new PooledInterstitial(context, next).requestAd();
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadNext(list);
                            }
                        }, TimeUnit.SECONDS.toMillis(3L));
                    }
                }
            } else {
                // Clears the flag now and drops the pending timeout, which has nothing left to
                // release.
                this.loading = false;
                if (handler != null && handler.hasMessages(1000)) {
                    this.handler.removeMessages(1000);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Double-checked locking on the volatile field builds the manager only once across threads.
     */
    public static InterstitialManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops entries that are no longer fresh, that is, those loaded 55 minutes or more ago.
     */
    private void removeExpired() {
        try {
            List<PooledInterstitial> list = pool;
            if (list == null || list.isEmpty()) {
                return;
            }
            Iterator<PooledInterstitial> it = list.iterator();
            while (it.hasNext()) {
                PooledInterstitial next = it.next();
                // Null entries are kept. Only non-null stale entries are removed.
                if (next != null && !next.isFresh()) {
                    it.remove();
                }
            }
        } catch (Exception e) {
        }
    }

    private void refill() {
        try {
            // Returns without doing anything while a round is running, when preloading is not
            // allowed, when no ids or the "synWho" marker are configured, or when the pool already
            // holds as many entries as there are ids.
            if (this.loading) {
                return;
            }
            if (!NetworkUtils.isPreloadAllowed(this.context)) {
                return;
            }
            final List<String> pooledInterstitialIds = AdConfig.getPooledInterstitialIds(this.context);
            if (pooledInterstitialIds != null && !pooledInterstitialIds.isEmpty()) {
                if (pooledInterstitialIds.contains("synWho")) {
                    return;
                }
                removeExpired();
                // Example: with three ids and two fresh pooled ads, the refill goes ahead; with
                // three pooled ads it returns here.
                if (pool.size() >= pooledInterstitialIds.size()) {
                    return;
                }
                ArrayList<String> idsToLoad = new ArrayList<>();
                // Loops once per id and advances the round-robin each time. With ids [A, B, C] and
                // rotationIndex 0 this collects B, C, A, skipping any already pooled.
                Iterator<String> it = pooledInterstitialIds.iterator();
                while (it.hasNext()) {
                    it.next();
                    String nextPlacementId = this.nextPlacementId();
                    if (!TextUtils.isEmpty(nextPlacementId) && !this.containsPlacement(nextPlacementId)) {
                        idsToLoad.add(nextPlacementId);
                    }
                }
                // Set even when idsToLoad is empty, in which case loadNext clears it again
                // straight away.
                this.loading = true;
                if (this.handler != null) {
                    this.handler.removeMessages(1000);
                    // The timeout releases the flag after one minute, even if loadNext is still
                    // working through its ids.
                    this.handler.sendEmptyMessageDelayed(1000, TimeUnit.MINUTES.toMillis(1L));
                }
                this.loadNext(idsToLoad);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by PooledInterstitial when its T callback fires, taking that entry out of the pool.
     */
    public void remove(PooledInterstitial obj) {
        List<PooledInterstitial> list = pool;
        try {
            if (!list.isEmpty() && list.contains(obj)) {
                list.remove(obj);
            }
        } catch (Exception e) {
        }
    }

    public FullscreenAd pollReady() {
        PooledInterstitial pooledInterstitial;
        AdAnalytics.logEvent(this.context, "1955");
        // This emptiness check runs outside the lock. The loop below checks again while holding
        // it.
        if (pool.isEmpty()) {
            AdAnalytics.logEvent(this.context, "9433");
            return null;
        }
        synchronized (pool) {
            // Stale entries taken off the front are discarded. For example, with [stale, fresh]
            // the first entry is dropped and the second is returned.
            do {
                List<PooledInterstitial> list = pool;
                pooledInterstitial = null;
                if (!list.isEmpty()) {
                    pooledInterstitial = pool.remove(0);
                }
            } while (pooledInterstitial != null && !pooledInterstitial.isFresh());
        }
        // A null here means every entry left in the pool was stale.
        if (pooledInterstitial == null) {
            AdAnalytics.logEvent(this.context, "4674");
        } else {
            AdAnalytics.logEvent(this.context, "5429");
        }
        return pooledInterstitial;
    }

    /**
     * Advances the shared rotationIndex on every call, so each call returns the id after the
     * previous one and wraps at the end of the list.
     */
    public String nextPlacementId() {
        try {
            List<String> pooledInterstitialIds = AdConfig.getPooledInterstitialIds(this.context);
            if (pooledInterstitialIds != null && !pooledInterstitialIds.isEmpty()) {
                if (pooledInterstitialIds.contains("synWho")) {
                    return null;
                }
                // Example: with three ids and a random start of 2, the index becomes 3 and wraps to
                // 0, so id 0 is returned. The first pick is always one past the random start.
                if (this.rotationIndex > pooledInterstitialIds.size()) {
                    this.rotationIndex = new Random().nextInt(pooledInterstitialIds.size());
                }
                this.rotationIndex++;
                if (this.rotationIndex >= pooledInterstitialIds.size()) {
                    this.rotationIndex = 0;
                }
                return pooledInterstitialIds.get(this.rotationIndex);
            }
        } catch (Exception e) {
        }
        // Reached when there are no ids, when the "synWho" marker is present, or after an
        // exception.
        return null;
    }

    public void add(PooledInterstitial obj) {
        try {
            List<PooledInterstitial> list = pool;
            // An entry already in the pool is not added a second time.
            if (!list.contains(obj)) {
                synchronized (list) {
                    list.add(obj);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A positive delay, in seconds, posts one refill message unless one is already pending, so
     * repeated calls within the delay collapse into a single refill. Zero or a negative value
     * refills immediately on the calling thread.
     */
    public void scheduleRefill(int i) {
        if (i > 0) {
            if (handler != null && !handler.hasMessages(1001)) {
                this.handler.sendEmptyMessageDelayed(1001, TimeUnit.SECONDS.toMillis(i));
                return;
            }
            return;
        }
        this.refill();
    }
}
