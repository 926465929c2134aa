/*
 * Loads a single interstitial on demand, from a unit id picked at random among the configured
 * interstitial ids, and shows it when asked. A caller sets its FullscreenAdListener, calls load,
 * and after onAdLoaded calls show. Every outcome is logged to analytics and forwarded to the
 * listener when one is set. Freshness is measured from the moment the SDK reports the load, and
 * isInvalidated turns true once 55 minutes have passed. Unlike PooledInterstitial, nothing here is
 * placed in the shared pool.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.interstitial2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class DirectInterstitial extends FullscreenAd {
    /**
     * Set by load just before requestAd. A direct call to requestAd uses whatever is stored here,
     * which is null until load has run.
     */
    public String adUnitId;
    private InterstitialAd ad;
    private FullscreenAdListener callback;
    private final Context context;
    /**
     * Zero until the first successful load, so isFresh is false for a new instance: the current
     * time minus zero far exceeds 55 minutes.
     */
    private long loadTime;

    public DirectInterstitial(Context context) {
        this.context = context;
    }

    @Override
    public boolean isInvalidated() {
        return !isFresh();
    }

    @Override
    public void load() {
        try {
            List<String> interstitialIds = AdConfig.getInterstitialIds(this.context);
            // The empty case and the "synWho" case both report "no id", but they log different
            // error suffixes, _0 and _1, so the two can be told apart.
            if (interstitialIds == null || interstitialIds.isEmpty()) {
                AdAnalytics.logErrorEvent(this.context, "8613_0", "no id");
                if (this.callback != null) {
                    this.callback.onAdLoadFailed("no id");
                    return;
                }
                return;
            }
            if (interstitialIds.contains("synWho")) {
                AdAnalytics.logErrorEvent(this.context, "8613_1", "no id");
                if (this.callback != null) {
                    this.callback.onAdLoadFailed("no id");
                    return;
                }
                return;
            }
            // A uniform pick: with two ids, nextInt(2) returns index 0 or 1.
            this.adUnitId = interstitialIds.get(new Random().nextInt(interstitialIds.size()));
            requestAd();
        } catch (Exception e) {
            // An exception while reading the config or setting up the request becomes a load
            // failure that carries the exception message, which may be null.
            if (this.callback != null) {
                this.callback.onAdLoadFailed(e.getMessage());
            }
        }
    }

    @Override
    public void setAdListener(FullscreenAdListener fullscreenAdListener) {
        this.callback = fullscreenAdListener;
    }

    @Override
    public void show(Activity activity) {
        try {
            // Shows only when an ad object exists and its b() check passes. Otherwise the listener
            // gets onAdDisplayFailed. Freshness is not checked here.
            if (this.ad != null && this.ad.b()) {
                this.ad.i();
            } else {
                AdAnalytics.logErrorEvent(this.context, "9512", "ad is invalid");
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
        // Offline, the request fails at once with an empty message and builds no ad object, so any
        // earlier ad object stays in place.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            AdAnalytics.logEvent(this.context, "act_5707");
            if (this.callback != null) {
                this.callback.onAdLoadFailed("");
                return;
            }
            return;
        }
        // Each request replaces the previous ad object, so a later show acts on the newest one,
        // even before it has loaded.
        this.ad = new InterstitialAd(this.context);
        this.ad.setAdUnitId(this.adUnitId);
        // Callbacks read callback at call time, so the listener can be set or changed after the
        // request.
        this.ad.setAdListener(new AdListener() {
            @Override
            public void B() {
                AdAnalytics.logEvent(DirectInterstitial.this.context, "4793");
                if (DirectInterstitial.this.callback != null) {
                    DirectInterstitial.this.callback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A null error is logged with code 0 and an empty message.
                String msg = "";
                int errorCode = 0;
                if (error != null) {
                    msg = error.c();
                    errorCode = error.a();
                }
                AdAnalytics.logErrorEvent(DirectInterstitial.this.context, "8613_" + errorCode, msg);
                if (DirectInterstitial.this.callback != null) {
                    DirectInterstitial.this.callback.onAdLoadFailed("" + msg);
                }
            }

            @Override
            public void N() {
                AdAnalytics.logEvent(DirectInterstitial.this.context, "4187");
            }

            @Override
            public void R() {
                AdAnalytics.logEvent(DirectInterstitial.this.context, "5324");
                // Stamped on load. isInvalidated and isFresh compare against it with a 55 minute
                // window.
                DirectInterstitial.this.loadTime = System.currentTimeMillis();
                if (DirectInterstitial.this.callback != null) {
                    DirectInterstitial.this.callback.onAdLoaded(DirectInterstitial.this);
                }
            }

            @Override
            public void T() {
                AdAnalytics.logEvent(DirectInterstitial.this.context, "2389");
                if (DirectInterstitial.this.callback != null) {
                    DirectInterstitial.this.callback.onAdDisplayed();
                }
            }

            @Override
            public void onAdClicked() {
                AdAnalytics.logEvent(DirectInterstitial.this.context, "7530");
                if (DirectInterstitial.this.callback != null) {
                    DirectInterstitial.this.callback.onAdClicked();
                }
            }

            @Override
            public void L() {

            }
        });
        // Logged once for each request that passes the network check.
        AdAnalytics.logEvent(this.context, "9092");
        this.ad.loadAd(new AdRequest.Builder().d());
    }
}
