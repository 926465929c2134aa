/*
 * Loads and shows a single rewarded ad outside any pool. load validates the id list, picks an id,
 * stores it in adUnitId and calls loadAd. loadAd checks connectivity, creates the SDK object, and
 * on success stamps loadedAt and notifies the listener. Every load and display outcome reaches the
 * caller only through the listener, so it must be set before load or show. show and isFresh match
 * RewardedAd's logic but log under their own event names, and the display callback removes nothing
 * from AdCache.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.rewarded2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

/**
 * A rewarded ad that picks its unit id at random from AdConfig.getRewardedIds on each load. Unlike
 * RewardedAd, it is never put into AdCache.
 */
public class RewardedAdVariant extends nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd {

    private final Context context;
    /**
     * Null until loadAd passes its connectivity check; each loadAd call replaces it.
     */
    private com.google.android.gms.ads.a0.b_2 rewardedAd;
    /**
     * Written by load just before loadAd; stays at its last value, or null, when load stops early.
     */
    public String adUnitId;

    private RewardedAdListener listener;

    /**
     * 0 until a load succeeds, so isInvalidated is true for an unloaded ad.
     */
    private long loadedAt;

    public RewardedAdVariant(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() { }

    @Override
    public boolean isInvalidated() {
        return !isFresh();
    }

    @Override
    public void load() {
        // An empty or null list and the "synWho" case log different event names but report the
        // same "no id" message. An exception is reported with its message, which may be null.
        try {
            List<String> cache = AdConfig.getRewardedIds(context);
            if (cache == null || cache.isEmpty()) {
                AdAnalytics.logErrorEvent(context, "9100_0", "no id");
                if (listener != null) {
                    listener.onAdLoadFailed("no id");
                }
                return;
            }
            // "synWho" in the id list disables loading
            if (cache.contains("synWho")) {
                AdAnalytics.logErrorEvent(context, "9100_1", "no id");
                if (listener != null) {
                    listener.onAdLoadFailed("no id");
                }
                return;
            }

            // nextInt(size) is uniform over 0 to size minus 1. With four ids each has a
            // one-in-four chance, and successive loads may pick the same id.
            int index = new Random().nextInt(cache.size());
            String unitId = cache.get(index);
            adUnitId = unitId;
            loadAd();
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdLoadFailed(e.getMessage());
            }
        }
    }

    @Override
    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        try {
            // A missing SDK object, from no load or no connection, or a false a() result falls to
            // the else branch.
            if (rewardedAd != null && rewardedAd.a()) {
                com.google.android.gms.ads.a0.c_2 callback = new com.google.android.gms.ads.a0.c_2() {

                    @Override
                    public void a() {
                        AdAnalytics.logEvent(context, "2447");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void c(com.google.android.gms.ads.a_2 error) {
                        String msg = "";
                        int code = 0;
                        if (error != null) {
                            msg = error.c();
                            code = error.a();
                        }
                        // A null error logs code 0 with an empty message.
                        AdAnalytics.logErrorEvent(context, "3326_" + code, msg);
                        if (listener != null) {
                            listener.onAdDisplayFailed(msg);
                        }
                    }

                    @Override
                    public void d() {
                        // Unlike RewardedAd, nothing is removed from AdCache here, since this ad
                        // was never added.
                        AdAnalytics.logEvent(context, "2927");
                        if (listener != null) {
                            listener.onAdDisplayed();
                        }
                    }

                    @Override
                    public void e(com.google.android.gms.ads.a0.a_2 rewardItem) {
                        AdAnalytics.logEvent(context, "2029");
                        if (listener != null) {
                            listener.onReward();
                        }
                    }
                };
                rewardedAd.c(activity, callback);
            } else {
                AdAnalytics.logErrorEvent(context, "3326", "ad is invalid");
                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
            }
        } catch (Exception p) {}
    }

    // A loaded ad counts as fresh for 55 minutes.
    public boolean isFresh() {
        long now = System.currentTimeMillis();
        // Same 55-minute window: loaded at T, fresh until just before T plus 55 minutes.
        return now - loadedAt < TimeUnit.MINUTES.toMillis(55L);
    }

    public void loadAd() {
        boolean isConn = NetworkUtils.isConnected(context);
        // Without a connection the listener gets an empty message and any earlier SDK object is
        // kept.
        if (!isConn) {
            AdAnalytics.logEvent(context,"act_5707");
            if (listener != null) {
                listener.onAdLoadFailed("");
            }
            return;
        }
        rewardedAd = new com.google.android.gms.ads.a0.b_2(context, adUnitId);
        com.google.android.gms.ads.a0.d_2 callback = new com.google.android.gms.ads.a0.d_2() {

            @Override
            public void c() {
                // Stamped before notifying, so a listener that checks isInvalidated in onAdLoaded
                // sees the ad as fresh.
                loadedAt = System.currentTimeMillis();
                AdAnalytics.logEvent(context,"6175");
                if (listener != null) {
                    listener.onAdLoaded(RewardedAdVariant.this);
                }
            }

            @Override
            public void b(l error) {
                int code = 0;
                String msg = "";
                if (error != null) {
                    code = error.a();
                    msg = error.c();
                }
                // The error code is appended to the event name, so each failure code logs
                // separately.
                AdAnalytics.logErrorEvent(context, "9100_" + code, msg);
                if (listener != null) {
                    listener.onAdLoadFailed("" + msg);
                }
            }
        };
        AdAnalytics.logEvent(context, "5813");
        e_2 request = new e_2
                .a_2()
                .d();
        rewardedAd.b(request, callback);
    }
}
