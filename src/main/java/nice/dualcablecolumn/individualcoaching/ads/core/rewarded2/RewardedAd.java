/*
 * Wraps one rewarded ad for a fixed unit id, loaded on behalf of AdCache. AdCache.loadSequentially
 * calls loadAd, whose success callback stamps loadedAt and adds the ad to the shared pool. A
 * caller then takes it with pollAd, sets a listener and calls show, and the display callback
 * removes it from the pool. isFresh, and through it isInvalidated and AdCache's stale checks, all
 * depend on loadedAt.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.rewarded2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class RewardedAd extends nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd {

    private final Context context;
    /**
     * Null until loadAd passes its connectivity check; each later loadAd call replaces it with a
     * new object.
     */
    private com.google.android.gms.ads.a0.b_2 rewardedAd;
    public String adUnitId;

    /**
     * Stays 0 until a load succeeds, so an unloaded ad is never fresh: now minus 0 far exceeds 55
     * minutes.
     */
    private long loadedAt;

    private RewardedAdListener listener;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void destroy() { }

    @Override
    public boolean isInvalidated() {
        return !isFresh();
    }

    @Override
    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        try {
            // Without a loaded SDK object, or when its a() returns false, the else branch reports
            // "ad is invalid" instead.
            if (rewardedAd != null && rewardedAd.a()) {
                com.google.android.gms.ads.a0.c_2 callback = new com.google.android.gms.ads.a0.c_2() {

                    @Override
                    public void a() {
                        AdAnalytics.logEvent(context, "4436");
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
                        // A null error is logged as code 0 with an empty message, and the code is
                        // appended to the event name.
                        AdAnalytics.logErrorEvent(context, "5629_" + code, msg);
                        if (listener != null) {
                            listener.onAdDisplayFailed(msg);
                        }
                    }

                    @Override
                    public void d() {
                        AdAnalytics.logEvent(context, "3228");
                        // Removed from the pool before the listener is told, so pollAd cannot
                        // return this ad again.
                        AdCache.getInstance(context).removeAd(RewardedAd.this);
                        if (listener != null) {
                            listener.onAdDisplayed();
                        }
                    }

                    @Override
                    public void e(com.google.android.gms.ads.a0.a_2 rewardItem) {
                        AdAnalytics.logEvent(context, "2852");
                        if (listener != null) {
                            listener.onReward();
                        }
                    }
                };
                rewardedAd.c(activity, callback);
            } else {
                AdAnalytics.logErrorEvent(context, "5629", "ad is invalid");
                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Empty: this class loads only through loadAd, which AdCache calls directly.
     */
    @Override
    public void load() {
    }

    // A loaded ad counts as fresh for 55 minutes.
    public boolean isFresh() {
        long now = System.currentTimeMillis();
        // Strict comparison: an ad loaded at time T is fresh at T plus 54 minutes and stale from
        // exactly T plus 55 minutes (3,300,000 ms).
        return now - loadedAt < TimeUnit.MINUTES.toMillis(55L);
    }

    public void loadAd() {
        boolean isConn = NetworkUtils.isConnected(context);
        // With no connection no SDK object is created, so rewardedAd keeps any earlier value and
        // the listener gets an empty message.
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
                loadedAt = System.currentTimeMillis();
                AdAnalytics.logEvent(context,"5123");
                // The ad joins the pool only here. AdCache.loadSequentially sets no listener, so
                // for ads it starts the listener check normally finds null.
                AdCache.getInstance(context).addAd(RewardedAd.this);
                if (listener != null) {
                    listener.onAdLoaded(RewardedAd.this);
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
                AdAnalytics.logErrorEvent(context, "7383_" + code, msg);
                if (listener != null) {
                    listener.onAdLoadFailed("" + msg);
                }
            }

        };
        AdAnalytics.logEvent(context, "891");
        e_2 request = new e_2
                .a_2()
                .d();
        rewardedAd.b(request, callback);
    }
}
