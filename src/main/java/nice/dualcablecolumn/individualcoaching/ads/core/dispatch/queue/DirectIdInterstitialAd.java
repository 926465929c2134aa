/*
 * Wraps one Audience Network interstitial for the placement id given to the constructor. Calling
 * loadAd builds the SDK ad and starts an asynchronous load. Its callbacks keep the shared
 * InterstitialAdPool in step: a successful load adds the wrapper to the pool, and a logged
 * impression takes it back out. Each callback also records an analytics event and forwards to the
 * FullscreenAdListener when one is set. show only reaches the SDK when the ad is loaded and not
 * invalidated, and otherwise reports a display failure.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.dispatch.queue;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class DirectIdInterstitialAd extends FullscreenAd {

    private final Context context;
    public String placementId;
    private InterstitialAd ad;
    private FullscreenAdListener listener;
    /**
     * Stays 0 until onAdLoaded runs, so an SDK ad that exists but has not finished loading reads
     * as expired in isValid.
     */
    private long loadTime;

    public DirectIdInterstitialAd(Context context, String placementId) {
        this.context = context;

        this.placementId = placementId;
    }

    @Override
    public boolean isInvalidated() {
        // Comes from the local age check alone; the SDK's own invalidation flag is consulted only
        // in show.
        return !isValid();
    }

    @Override
    public void load() {

    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // Both failure branches log the same event name and differ only in the message given to
        // onAdDisplayFailed.
        if (ad != null && ad.isAdLoaded()) {

            if (ad.isAdInvalidated()) {
                AdAnalytics.logErrorEvent(context, "5999", "ad is invalid");

                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
            } else {
                ad.show();
            }
        } else {
            AdAnalytics.logErrorEvent(context, "5999", "no loaded");

            if (listener != null) {

                listener.onAdDisplayFailed("no loaded");
            }
        }
    }

    /**
     * Valid means under 55 minutes old, checked strictly: loaded at T, the ad passes at T plus 54
     * minutes and fails at exactly T plus 55 minutes (3,300,000 ms). The pool uses this to prune
     * and skip expired entries.
     */
    public boolean isValid() {
        if (ad == null) return false;
        long interval = System.currentTimeMillis() - loadTime;

        return interval < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // Builds a new SDK instance for the stored placement id; the anonymous listener below
        // reaches this wrapper through DirectIdInterstitialAd.this.
        ad = new InterstitialAd(context, placementId);


        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdAnalytics.logEvent(context, "6136");
                if (listener != null) {

                    DirectIdInterstitialAd.this.listener.onAdClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // With a null error the code stays 0 and the message empty, so the event logged is
                // 2923_0 and the listener is not told.
                int code = 0;
                if (adError != null) {
                    code = adError.getErrorCode();
                }
                String message = "";
                if (adError != null) {
                    message = adError.getErrorMessage();
                }
                AdAnalytics.logErrorEvent(context, "2923_" + code, message);
                if (listener != null && adError != null) {

                    listener.onAdLoadFailed(message);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                //pool
                loadTime = System.currentTimeMillis();
                // loadTime is stamped before the pool sees the ad, because the pool calls isValid
                // when pruning or taking, and a zero timestamp would make a first-time load look
                // expired.
                InterstitialAdPool.getInstance(context).addAd(DirectIdInterstitialAd.this);

                //4890
                AdAnalytics.logEvent(context, "4890");
                if (listener != null) {
                    DirectIdInterstitialAd.this.listener.onAdLoaded(DirectIdInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                //5063
                AdAnalytics.logEvent(context, "5063");
                if (listener != null) {

                    listener.onAdClicked();
                }
            }

            // Leaving the pool on impression keeps a shown ad out of the pool's size count; when
            // takeAd already removed it, removeAd finds nothing and returns.
            @Override
            public void onLoggingImpression(Ad ad) {
                //remove
                InterstitialAdPool.getInstance(context).removeAd(DirectIdInterstitialAd.this);

                //8607
                AdAnalytics.logEvent(context, "8607");
                if (listener != null) {
                    DirectIdInterstitialAd.this.listener.onAdDisplayed();
                }
            }
        };
        // Returns at once; success or failure arrives later through adListener.
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(adListener).build());
        //8201
        AdAnalytics.logEvent(context, "8201");
    }
}
