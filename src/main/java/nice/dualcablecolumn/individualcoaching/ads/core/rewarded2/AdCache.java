/*
 * Keeps one shared pool of preloaded rewarded ads topped up and hands them out. scheduleRefill,
 * directly or through handler message 2001, calls refill. refill drops stale ads, draws ids in
 * rotation from nextAdId, skips ids that already have a pooled ad, and passes the rest to
 * loadSequentially. loadSequentially starts one load every three seconds. Each RewardedAd joins
 * the static ads list through addAd only when its own load succeeds. The loading flag stops
 * refills from overlapping, and handler work runs on the main looper.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.rewarded2;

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

import nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

/**
 * Process-wide pool of preloaded RewardedAd objects. It is refilled from the rotation ids of
 * AdConfig.getPooledRewardedIds and drained by pollAd.
 */
public class AdCache {
    /**
     * Set by refill before loading starts. Cleared when loadSequentially empties its list, or when
     * message 2000 fires one minute later, whichever comes first.
     */
    private boolean loading;
    private final Context context;
    /**
     * Starts above any list size so the first nextAdId call picks a random start. After that it
     * advances by one per call and wraps to 0.
     */
    private int rotationIndex = Integer.MAX_VALUE;

    /**
     * Static, so every AdCache instance shares it. The synchronized wrapper guards single calls,
     * and pollAd and addAd also lock on the list itself.
     */
    final static List<RewardedAd> ads = Collections.synchronizedList(new LinkedList<>());

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdCache instance = null;

    public AdCache(Context context) {
        this.context = context;
    }

    /**
     * TextUtils.equals treats two nulls as equal. Any exception during the scan yields false, so
     * refill would then load that id again.
     */
    private boolean hasAdFor(String unId) {
        try {
            if (ads != null && !ads.isEmpty()) {
                for (RewardedAd ad : ads) {
                    if (ad != null) {
                        if (TextUtils.equals(unId, ad.adUnitId)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) { }
        return false;
    }

    // Loads the ids one after another, three seconds apart.
    private void loadSequentially(final List<String> adUnitIds) {
        // Consumes the list it is given, one id per call. For [A, C], A loads at once and C after
        // three seconds. Three seconds after that the list is empty, so loading is cleared and the
        // pending message 2000 is cancelled.
        try {
            if (adUnitIds != null && !adUnitIds.isEmpty()) {
                Iterator<String> iterator = adUnitIds.iterator();
                if (iterator.hasNext()) {
                    String unitId = iterator.next();
                    // Removing the head is what lets the chain end, so the list must be mutable;
                    // refill passes its own ArrayList.
                    iterator.remove();
                    final RewardedAd ad = new RewardedAd(context, unitId);
                    // The ad is not stored here. It enters the pool only through addAd in its load
                    // callback, so a failed load leaves nothing behind.
                    ad.loadAd();
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadSequentially(adUnitIds);
                            }
                        }, TimeUnit.SECONDS.toMillis(3));
                    }
                }
            } else {
                // Also reached at once when refill found nothing to load, which clears the flag it
                // had just set.
                loading = false;
                if (handler != null && handler.hasMessages(2000)) {
                    handler.removeMessages(2000);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Only the first call's context is kept; later arguments are ignored.
     */
    public static AdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called by refill so that the pool size it compares against counts only ads within the
     * freshness window.
     */
    private void removeExpired() {
        try {
            if (ads != null && !ads.isEmpty()) {
                Iterator<RewardedAd> iterator = ads.iterator();
                while (iterator.hasNext()) {
                    RewardedAd ad = iterator.next();
                    if (ad != null && !ad.isFresh()) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void refill() {
        try {
            if (loading) {
                return;
            }
            boolean isOnline = NetworkUtils.isOnline(context);
            if (!isOnline) {
                return;
            }
            List<String> pooledRewardedIds = AdConfig.getPooledRewardedIds(context);
            if (pooledRewardedIds == null || pooledRewardedIds.isEmpty()) {
                return;
            }
            // A pooled list containing "synWho" stops every refill; nextAdId checks for it as
            // well.
            if (pooledRewardedIds.contains("synWho")) {
                return;
            }
            removeExpired();
            // The target pool size is the number of pooled ids. Example: ids [A, B, C] with one
            // fresh B ad in the pool gives 1 < 3. The loop then draws a rotation such as B, C, A,
            // skips B and loads [C, A].
            int preload = pooledRewardedIds.size();
            int available = ads.size();
            if (available < preload) {
                List<String> idsToLoad = new ArrayList<>();
                // The loop variable is unused; the loop only calls nextAdId once per configured
                // id. While the list is unchanged, that yields each id exactly once.
                for (String s : pooledRewardedIds) {
                    String nextId = nextAdId();
                    if (!TextUtils.isEmpty(nextId)) {
                        if (!hasAdFor(nextId)) {
                            idsToLoad.add(nextId);
                        }
                    }
                }
                loading = true;
                if (handler != null) {
                    // Replacing any pending 2000 with a fresh one-minute timer limits how long a
                    // stalled chain can block later refills.
                    handler.removeMessages(2000);
                    handler.sendEmptyMessageDelayed(2000, TimeUnit.MINUTES.toMillis(1));
                }
                loadSequentially(idsToLoad);
            }
        } catch (Exception e) {
        }
    }

    /**
     * RewardedAd calls this from its display callback, so an ad that has been shown is not handed
     * out again by pollAd.
     */
    public void removeAd(RewardedAd ad) {
        try {
            if (!ads.isEmpty() && ads.contains(ad)) {
                ads.remove(ad);
            }
        } catch (Exception e) { }
    }

    /**
     * Returns null when the pool is empty or holds only stale ads, logging a different analytics
     * event for each outcome.
     */
    public nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd pollAd() {
        AdAnalytics.logEvent(context,"5327");
        if (ads.isEmpty()) {
            AdAnalytics.logEvent(context,"1754");
            return null;
        }
        RewardedAd ad = null;
        // Drop stale ads until a fresh one is found or the list runs out.
        synchronized (ads) {
            // The lock makes each emptiness check and removal atomic with respect to addAd. Stale
            // ads taken off the head are discarded, not put back.
            while (true) {
                if (!ads.isEmpty()) {
                    ad = ads.remove(0);
                } else {
                    ad = null;
                }
                if (ad == null) {
                    break;
                }
                if (ad.isFresh()) {
                    break;
                }
            }
        }
        if (ad == null) {
            AdAnalytics.logEvent(context,"7582");
        } else {
            AdAnalytics.logEvent(context,"7441");
        }
        return ad;
    }

    /**
     * Example with three ids: the first call randomizes the index to, say, 2. Incrementing gives
     * 3, which wraps to 0, so it returns the first id. The next call returns the second id.
     */
    public String nextAdId() {
        try {
            List<String> pooledRewardedIds = AdConfig.getPooledRewardedIds(context);
            if (pooledRewardedIds != null && !pooledRewardedIds.isEmpty()) {
                if (pooledRewardedIds.contains("synWho")) {
                    return null;
                }
                // An index equal to the size is not re-randomized. It becomes size plus one and
                // wraps to 0 just below.
                if (rotationIndex > pooledRewardedIds.size()) {
                    rotationIndex = new Random().nextInt(pooledRewardedIds.size());
                }
                rotationIndex++;
                if (rotationIndex >= pooledRewardedIds.size()) {
                    rotationIndex = 0;
                }
                return pooledRewardedIds.get(rotationIndex);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void addAd(RewardedAd ad) {
        try {
            // Skips an ad the list already contains by equals. Only RewardedAd's load callback
            // adds ads.
            if (!ads.contains(ad)) {
                synchronized (ads) {
                    ads.add(ad);
                }
            }
        } catch (Exception e) { }
    }

    // 2000 clears the loading flag, 2001 starts a refill.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 2000 is the one-minute loading timeout posted by refill, and 2001 is posted by
            // scheduleRefill.
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000:
                    loading = false;
                    break;
                case 2001:
                    refill();
                    break;
            }
        }
    };

    /**
     * A positive delay posts 2001 unless one is already waiting, so repeated calls keep the
     * earliest pending refill. Zero or less refills at once on the calling thread.
     */
    public void scheduleRefill(int sec){
        if (sec > 0) {
            if (handler != null && !handler.hasMessages(2001)) {
                handler.sendEmptyMessageDelayed(2001, TimeUnit.SECONDS.toMillis(sec));
            }
        } else {
            refill();
        }
    }
}
