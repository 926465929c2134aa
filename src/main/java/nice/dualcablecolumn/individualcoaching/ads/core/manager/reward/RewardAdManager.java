/*
 * Keeps a process-wide pool of preloaded rewarded video ads, one per code id from
 * RemoteConfig.getVideoIds. refresh or scheduleRefresh starts loadAds. It evicts expired entries,
 * rotates through the configured ids to collect those not yet cached, and loads them one at a
 * time, three seconds apart. Each RewardAd joins the static cache from its own success callback.
 * takeAd returns the oldest valid ad, and RewardAd.show removes the ad it plays. A loading flag
 * prevents overlapping rounds; the chain's end or a one-minute timeout posted to the main-thread
 * handler clears it.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager.reward;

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
import nice.dualcablecolumn.individualcoaching.ads.core.manager.RemoteConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class RewardAdManager {

    private static volatile RewardAdManager instance = null;
    private final Context context;
    /**
     * The oldest ad sits at index 0. The list is static, so every caller shares it regardless of
     * instance or context.
     */
    static final List<RewardAd> cache = Collections.synchronizedList(new LinkedList<RewardAd>());

    private boolean loading;
    /**
     * Starts above any list size, so the first nextCodeId call picks a random start.
     */
    private int rotateIndex = Integer.MAX_VALUE;
    // 310 clears the loading flag, 311 triggers a delayed refresh.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 310){
                loading = false;
            } else if (msg.what == 311) {
                refresh();
            }
        }
    };
    public RewardAdManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field. The context from the first call is kept, and
     * later ones are ignored.
     */
    public static RewardAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Compares code ids with TextUtils.equals. A swallowed exception makes it report not cached.
     */
    private boolean isCached(String codeId){
        try {
            if (cache == null || cache.isEmpty()){
                return false;
            }
            for (RewardAd ad : cache) {
                if (ad != null) {
                    if (TextUtils.equals(codeId, ad.codeId)){
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    private void evictExpired() {
        try {
            if (cache == null || cache.isEmpty()) {
                return;
            }
            Iterator<RewardAd> iterator = cache.iterator();
            while (iterator.hasNext()) {
                RewardAd ad = iterator.next();
                if (ad != null) {
                    if (!ad.isValid()) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns without loading while a round runs, when the network is down, when no ids are
     * configured, or when the list contains the literal "synWho".
     */
    private void loadAds() {
        try {
            if (loading) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            List<String> codeIds = RemoteConfig.getVideoIds(context);
            if (codeIds == null || codeIds.isEmpty()) {
                return;
            }
            if(codeIds.contains("synWho")){
                return;
            }
            evictExpired();
            // Starts a round only when fewer ads are cached than ids are configured. For example,
            // 2 ids with 2 cached ads load nothing.
            if (cache.size() < codeIds.size()) {
                List<String> canLoadCodeIds = new ArrayList<>();
                // One nextCodeId call per configured id, so an unchanged list yields each id once
                // per round. For ids [a,b,c] with rotateIndex 2, the order is a, b, c.
                for (String id : codeIds) {
                    String codeId = nextCodeId();
                    if (!TextUtils.isEmpty(codeId)) {
                        if (!isCached(codeId)){
                            canLoadCodeIds.add(codeId);
                        }
                    }
                }
                if (canLoadCodeIds.isEmpty()) {
                    return;
                }
                // The one-minute timeout frees the flag even if a long chain of loads has not
                // finished.
                loading = true;
                if (handler != null) {
                    handler.removeMessages(310);
                    handler.sendEmptyMessageDelayed(310, TimeUnit.MINUTES.toMillis(1));
                }
                loadNextAd(canLoadCodeIds);
            }
        } catch (Exception ignored) {

        }
    }

    // Loads one code id, then the next one three seconds later.
    private void loadNextAd(List<String> codeIds){
        try {
            // The empty-list call closes the round by clearing loading and the pending timeout.
            // With ids [x,y,z], loads start at 0, 3 and 6 s, and loading clears at 9 s.
            if (codeIds == null || codeIds.isEmpty()){
                loading = false;
                if (handler != null) {
                    if (handler.hasMessages(310)) {
                        handler.removeMessages(310);
                    }
                }
                return;
            }
            Iterator<String> iterator = codeIds.iterator();
            if (iterator.hasNext()) {
                String codeId = iterator.next();
                // The list shrinks in place, so the delayed call below picks up where this one
                // left off.
                iterator.remove();
                // Not stored here and no listener set. The ad enters the cache only via addAd in
                // its own load callback.
                RewardAd rewardVideoAd = new RewardAd(context, codeId);
                rewardVideoAd.load();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextAd(codeIds);
                        }
                    }, TimeUnit.SECONDS.toMillis(3));
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void removeAd(RewardAd ad) {
        try {
            if (cache != null && !cache.isEmpty()){
                if (cache.contains(ad)){
                    cache.remove(ad);
                }
            }
        } catch (Exception ignored) {
            
        }
    }
    
    /**
     * Pops from the head, discarding expired ads, until a valid one turns up or the list runs out,
     * in which case it returns null.
     */
    public RewardedAd takeAd() {
        AdAnalytics.logEvent(context, "tt2529");
        if (cache.isEmpty()) {
            AdAnalytics.logEvent(context, "tt5691");
            return null;
        }
        RewardAd result = null;
        // Holding the list's lock for the whole loop keeps two threads from taking the same ad.
        synchronized (cache) {
            do {
                if (!cache.isEmpty()) {
                    result = cache.remove(0);
                } else {
                    result = null;
                }
            } while (result != null && !result.isValid());
        }
        if (result == null) {
            AdAnalytics.logEvent(context, "tt4846");
        } else {
            AdAnalytics.logEvent(context, "tt8534");
        }
        return result;
    }

    public String nextCodeId() {
        try {
            List<String> codeIds = RemoteConfig.getVideoIds(context);
            if (codeIds == null || codeIds.isEmpty()) {
                return null;
            }
            if(codeIds.contains("synWho")){
                return null;
            }
            // Also re-randomizes if the list shrank below the stored index. With size 4 and a
            // random pick of 3, the increment gives 4, which wraps to 0 and returns the first id.
            if (rotateIndex > codeIds.size()) {
                rotateIndex = new Random().nextInt(codeIds.size());
            }
            ++rotateIndex;
            if (rotateIndex >= codeIds.size()) {
                rotateIndex = 0;
            }
            return codeIds.get(rotateIndex);
        } catch (Exception ignored) {

        }
        return null;
    }

    public void addAd(RewardAd ad) {
        try {
            // A wrapper already in the list is not added again.
            if (!cache.contains(ad)){
                synchronized (cache){
                    cache.add(ad);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public synchronized void scheduleRefresh(int delaySeconds) {
        // A positive delay posts message 311 only when none is pending, so repeated calls do not
        // stack or postpone the refresh. Zero or negative delays refresh immediately.
        if (delaySeconds > 0) {
            if (handler != null && !handler.hasMessages(311)) {
                handler.sendEmptyMessageDelayed(311, TimeUnit.SECONDS.toMillis(delaySeconds));
            }
        } else {
            refresh();
        }
    }

    public void refresh() {
        loadAds();
    }
}
