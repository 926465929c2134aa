/*
 * Wraps one interstitial load for a single placement id on behalf of InterstitialManager, which
 * creates the object and calls requestAd directly. When the load succeeds, the ad stamps its load
 * time and adds itself to the manager's shared pool. When its T callback fires, it removes itself
 * from that pool. isFresh applies the same 55-minute window that pollReady and removeExpired rely
 * on. Each step is logged to analytics and forwarded to a listener when one is set.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.interstitial2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class PooledInterstitial extends FullscreenAd {
    private InterstitialAd ad;
    private FullscreenAdListener callback;
    private final Context context;
    /**
     * Also the ad unit id sent to the SDK, and the key that containsPlacement compares so that a
     * placement already pooled is not loaded again.
     */
    public String placementId;
    /**
     * Zero until the ad loads. It is stamped in R() and compared against 55 minutes by isFresh.
     */
    private long loadTime;

    public PooledInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public boolean isInvalidated() {
        // The inverse of isFresh, so an instance that never loaded also reports itself
        // invalidated.
        return !isFresh();
    }

    @Override
    public void load() {

    }

    @Override
    public void setAdListener(FullscreenAdListener fullscreenAdListener) {
        this.callback = fullscreenAdListener;
    }

    @Override
    public void show(Activity activity) {
        try {
            // No freshness check is made here. The pool's own checks decide which entries are
            // still fresh.
            if (this.ad != null && this.ad.b()) {
                this.ad.i();
            } else {
                AdAnalytics.logErrorEvent(this.context, "2564", "ad is invalid");
                if (this.callback != null) {
                    this.callback.onAdDisplayFailed("ad is invalid");
                }
            }
        } catch (Exception e) {
        }
    }

    // True while the ad was loaded less than 55 minutes ago.
    public boolean isFresh() {
        return System.currentTimeMillis() - this.loadTime < TimeUnit.MINUTES.toMillis(55L);
    }

    @Override
    public void destroy() {

    }

    public void requestAd() {
        // Offline, the request ends before an ad object exists, so nothing reaches the pool, and a
        // later show would report an invalid ad.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            AdAnalytics.logEvent(this.context, "act_5707");
            if (this.callback != null) {
                this.callback.onAdLoadFailed("");
                return;
            }
            return;
        }
        this.ad = new InterstitialAd(this.context);
        this.ad.setAdUnitId(this.placementId);
        this.ad.setAdListener(new AdListener() {
            @Override
            public void B() {
                AdAnalytics.logEvent(PooledInterstitial.this.context, "2264");
                if (PooledInterstitial.this.callback != null) {
                    PooledInterstitial.this.callback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                String msg = "";
                int errorCode = 0;
                if (error != null) {
                    msg = error.c();
                    errorCode = error.a();
                }
                // A null error is logged with code 0 and an empty message. Nothing is added to the
                // pool on failure.
                AdAnalytics.logErrorEvent(PooledInterstitial.this.context, "3061_" + errorCode, msg);
                if (PooledInterstitial.this.callback != null) {
                    PooledInterstitial.this.callback.onAdLoadFailed("" + msg);
                }
            }

            @Override
            public void L() {
            }

            @Override
            public void N() {
                AdAnalytics.logEvent(PooledInterstitial.this.context, "283");
            }

            @Override
            public void R() {
                AdAnalytics.logEvent(PooledInterstitial.this.context, "9911");
                // The time is stamped before add, so the entry is already fresh when it enters the
                // pool and pollReady can serve it.
                PooledInterstitial.this.loadTime = System.currentTimeMillis();
                // Goes through the singleton, so the entry lands in the static pool.
                InterstitialManager.getInstance(PooledInterstitial.this.context).add(PooledInterstitial.this);
                if (PooledInterstitial.this.callback != null) {
                    PooledInterstitial.this.callback.onAdLoaded(PooledInterstitial.this);
                }
            }

            @Override
            public void T() {
                AdAnalytics.logEvent(PooledInterstitial.this.context, "9316");
                // Taken out of the pool once T fires, so pollReady cannot hand out the same ad
                // again after that.
                InterstitialManager.getInstance(PooledInterstitial.this.context).remove(PooledInterstitial.this);
                if (PooledInterstitial.this.callback != null) {
                    PooledInterstitial.this.callback.onAdDisplayed();
                }
            }

            @Override
            public void onAdClicked() {
                AdAnalytics.logEvent(PooledInterstitial.this.context, "8834");
                if (PooledInterstitial.this.callback != null) {
                    PooledInterstitial.this.callback.onAdClicked();
                }
            }
        });
        // Logged once for each request that passes the network check.
        AdAnalytics.logEvent(this.context, "4748");
        this.ad.loadAd(new AdRequest.Builder().d());
    }
}
