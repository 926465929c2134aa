/*
 * Manages one Audience Network interstitial for a given placement id and ties its lifecycle to
 * AdKeyQueueAlt. loadAd creates the SDK ad and begins an asynchronous load. When it succeeds, the
 * wrapper is passed to AdKeyQueueAlt.addItem, and once the impression is logged it is passed to
 * removeItem. Each callback logs an analytics event and then calls the FullscreenAdListener if
 * present. show hands off to the SDK only when the ad is loaded and not invalidated, and otherwise
 * reports why it could not display.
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

public class GroupIdInterstitialAd extends FullscreenAd {

    private final Context context;
    public String placementId;
    private InterstitialAd ad;
    private FullscreenAdListener listener;
    /**
     * Zero until onAdLoaded, so isValid reports an unloaded ad as expired.
     */
    private long loadTime;

    public GroupIdInterstitialAd(Context context, String placementId) {
        this.context = context;

        this.placementId = placementId;
    }

    @Override
    public boolean isInvalidated() {
        // Uses the 55-minute age rule; the SDK's invalidation flag only matters in show.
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
        // Both branches below log event 2877 and differ only in the failure message.
        if (ad != null && ad.isAdLoaded()) {

            if (ad.isAdInvalidated()) {
                AdAnalytics.logErrorEvent(context, "2877", "ad is invalid");

                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
            } else {
                ad.show();
            }
        } else {
            AdAnalytics.logErrorEvent(context, "2877", "no loaded");

            if (listener != null) {

                listener.onAdDisplayFailed("no loaded");
            }
        }
    }

    /**
     * The check is strict, so an ad loaded at T is valid at T plus 54 minutes and not at T plus 55
     * minutes (3,300,000 ms).
     */
    public boolean isValid() {
        if (ad == null) return false;
        long interval = System.currentTimeMillis() - loadTime;

        return interval < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // Each call makes a new SDK instance; the listener refers back through
        // GroupIdInterstitialAd.this.
        ad = new InterstitialAd(context, placementId);


        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdAnalytics.logEvent(context, "1308");
                if (listener != null) {

                    GroupIdInterstitialAd.this.listener.onAdClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // When adError is null, code stays 0 and the message empty, so 519_0 is logged and
                // the listener hears nothing.
                int code = 0;
                if (adError != null) {
                    code = adError.getErrorCode();
                }
                String message = "";
                if (adError != null) {
                    message = adError.getErrorMessage();
                }
                AdAnalytics.logErrorEvent(context, "519_" + code, message);
                if (listener != null && adError != null) {

                    listener.onAdLoadFailed(message);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                //pool
                loadTime = System.currentTimeMillis();
                // loadTime is written before the wrapper enters the queue so its validity is
                // measured from this load.
                AdKeyQueueAlt.getInstance(context).addItem(GroupIdInterstitialAd.this);

                //6252
                AdAnalytics.logEvent(context, "6252");
                if (listener != null) {
                    GroupIdInterstitialAd.this.listener.onAdLoaded(GroupIdInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                //3112
                AdAnalytics.logEvent(context, "3112");
                if (listener != null) {

                    listener.onAdClicked();
                }
            }

            // On impression the wrapper is passed to removeItem so it is not handed out again
            // after being shown.
            @Override
            public void onLoggingImpression(Ad ad) {
                //remove
                AdKeyQueueAlt.getInstance(context).removeItem(GroupIdInterstitialAd.this);

                //3353
                AdAnalytics.logEvent(context, "3353");
                if (listener != null) {
                    GroupIdInterstitialAd.this.listener.onAdDisplayed();
                }
            }
        };
        // Returns immediately; the outcome comes through adListener.
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(adListener).build());
        //1933
        AdAnalytics.logEvent(context, "1933");
    }
}
