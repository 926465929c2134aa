/*
 * Keeps a process-wide list of preloaded DirectIdInterstitialAd objects and refills it from
 * AdConfig's secondary placement ids. refill prunes expired ads, picks ids in round-robin order
 * that the list does not already hold, and passes them to loadNext, which starts one load every
 * three seconds on the main looper. Each ad joins the list through addAd only when its own load
 * succeeds. takeAd hands out the oldest valid ad. A loading flag blocks overlapping refills until
 * the id list runs out or a one-minute message clears it.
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

public class InterstitialAdPool {
    /**
     * Static, so it is shared by every instance and by the ads' own load and impression callbacks;
     * ads are appended at the end and taken from the front.
     */
    static final List<DirectIdInterstitialAd> loadedAds = Collections.synchronizedList(new LinkedList<DirectIdInterstitialAd>());
    private final Context context;
    private static volatile InterstitialAdPool instance = null;
    /**
     * Starting above any realistic list size forces the first nextPlacementId call to pick a
     * random starting point rather than always beginning with the first id.
     */
    private int rotationIndex = Integer.MAX_VALUE;
    private boolean loading;
    /**
     * Message 200 is the one-minute timeout that clears loading if a refill never works through
     * its id list.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {

                loading = false;
            }
        }
    };

    public InterstitialAdPool(Context context) {
        this.context = context;
    }

    private boolean isQueued(String placementId) {
        try {
            if (loadedAds == null || loadedAds.isEmpty()) return false;
            for (DirectIdInterstitialAd ad : loadedAds) {
                if (ad != null && TextUtils.equals(placementId, ad.placementId)) {

                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Takes the first remaining id, starts its load and reschedules itself three seconds later.
     * With three ids, loads start at 0, 3 and 6 seconds, and the call at 9 seconds finds the list
     * empty, clears loading and cancels the timeout.
     */
    private void loadNext(final List<String> placementIds) {
        try {
            if (placementIds == null || placementIds.isEmpty()) {
                loading = false;

                if (handler != null && handler.hasMessages(200)) {
                    handler.removeMessages(200);
                }
                return;
            }
            AdAnalytics.logEvent(context, "2316");
            for (Iterator<String> iterator = placementIds.iterator(); iterator.hasNext(); ) {
                String placementId = iterator.next();
                // Removing the id from the shared list is what moves the delayed calls forward;
                // the loop always returns after handling one id.
                iterator.remove();
                // The pool keeps no reference to this ad; it enters loadedAds only if its load
                // succeeds and its callback calls addAd.
                new DirectIdInterstitialAd(context, placementId).loadAd();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNext(placementIds);
                        }
                    }, TimeUnit.SECONDS.toMillis(3));
                }
                return;
            }
        } catch (Exception ignored) {
        }
    }

    public static InterstitialAdPool getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdPool.class) {
                if (instance == null) {
                    instance = new InterstitialAdPool(context);
                }
            }
        }

        return instance;
    }

    private void removeExpired() {
        try {
            if (loadedAds == null || loadedAds.isEmpty()) return;
            for (Iterator<DirectIdInterstitialAd> iterator = loadedAds.iterator(); iterator.hasNext(); ) {
                DirectIdInterstitialAd ad = iterator.next();
                if (ad != null && !ad.isValid()) {
                    iterator.remove();

                }
            }
        } catch (Exception ignored) {
        }
    }

    public void removeAd(DirectIdInterstitialAd ad) {
        try {
            // Removing an ad that is not in the list is a no-op, which is the normal case after
            // takeAd has already removed it.
            if (loadedAds.isEmpty() || !loadedAds.contains(ad)) return;
            loadedAds.remove(ad);
        } catch (Exception ignored) {
        }
    }

    public FullscreenAd takeAd() {
        AdAnalytics.logEvent(context, "801");
        if (loadedAds.isEmpty()) {
            AdAnalytics.logEvent(context, "8270");
            return null;
        }
        DirectIdInterstitialAd ad;


        // Pops from the front, discarding expired ads, until a valid one turns up or the list is
        // empty; holding the list's lock stops callbacks from changing it mid-loop.
        synchronized (loadedAds) {
            do {

                if (loadedAds.isEmpty()) {
                    ad = null;
                } else {
                    ad = loadedAds.remove(0);
                }
            } while (ad != null && !ad.isValid());
        }
        if (ad == null) {
            AdAnalytics.logEvent(context, "5001");
        } else {
            AdAnalytics.logEvent(context, "5051");
        }

        return ad;
    }

    public String nextPlacementId() {
        try {
            List<String> placementIds = AdConfig.getSecondaryPlacements(context);

            if (placementIds == null || placementIds.isEmpty()) return null;
            // A list containing the string synWho is handled as if there were no ids, here and in
            // needsRefill and refill.
            if (placementIds.contains("synWho")) return null;

            // With three ids and the index at Integer.MAX_VALUE, a random start such as 2 is
            // chosen, incremented to 3 and wrapped to 0, so id 0 is returned; later calls give 1,
            // 2, 0 and so on.
            if (rotationIndex > placementIds.size()) {
                rotationIndex = new Random().nextInt(placementIds.size());

            }

            rotationIndex++;
            if (rotationIndex >= placementIds.size()) {
                rotationIndex = 0;
            }

            return placementIds.get(rotationIndex);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Reports the same shortfall refill acts on, after pruning expired ads, but ignores the
     * loading flag and network state.
     */
    public boolean needsRefill() {
        boolean result = false;
        try {
            List<String> placementIds = AdConfig.getSecondaryPlacements(context);
            if (placementIds == null || placementIds.isEmpty()) return false;
            if (placementIds.contains("synWho")) return false;

            removeExpired();

            if (loadedAds.size() < placementIds.size()) {

                result = true;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public void addAd(DirectIdInterstitialAd ad) {
        try {
            // Skips an ad already in the list, so a repeated load callback cannot add the same
            // wrapper twice.
            if (loadedAds.contains(ad)) return;
            synchronized (loadedAds) {
                loadedAds.add(ad);
            }
        } catch (Exception ignored) {
        }
    }

    public void refill() {
        try {
            if (loading) {

                AdAnalytics.logEvent(context, "5676");
                return;
            }
            if (!NetworkUtils.isConnected(context)) {
                AdAnalytics.logEvent(context, "735");
                return;
            }
            List<String> placementIds = AdConfig.getSecondaryPlacements(context);
            if (placementIds == null || placementIds.isEmpty()) {
                AdAnalytics.logEvent(context, "8216");
                return;
            }
            if (placementIds.contains("synWho")) {
                AdAnalytics.logEvent(context, "8216");
                return;
            }

            removeExpired();
            // Refills only when fewer ads are held than ids are configured.
            if (loadedAds.size() < placementIds.size()) {
                List<String> ids = new ArrayList<>();
                // One rotation step per configured id visits each position once, so with ids a, b
                // and c and b already held, ids ends up holding a and c in rotation order.
                for (String ignored : placementIds) {
                    String placementId = nextPlacementId();
                    if (!TextUtils.isEmpty(placementId) && !isQueued(placementId)) {
                        ids.add(placementId);

                    }
                }


                // The flag and the timeout are set even if ids came out empty; loadNext then
                // clears both straight away.
                loading = true;
                if (handler != null) {
                    handler.removeMessages(200);
                    handler.sendEmptyMessageDelayed(200, TimeUnit.MINUTES.toMillis(1));
                }

                AdAnalytics.logEvent(context, "6910");
                loadNext(ids);

            }


        } catch (Exception ignored) {
        }
    }
}
