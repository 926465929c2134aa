/*
 * Holds one Audience Network interstitial for a fixed placement id and links its load lifecycle to
 * AdKeyQueue. loadAd creates the SDK ad and starts an asynchronous load. On success the wrapper is
 * passed to AdKeyQueue.addItem, and when the impression is logged it is passed to removeItem.
 * Every callback records an analytics event and then notifies the FullscreenAdListener if one is
 * set. show calls the SDK only for a loaded, non-invalidated ad, and otherwise reports a display
 * failure.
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

public class FixedIdInterstitialAd extends FullscreenAd {

    private final Context context;
    public String placementId;
    private InterstitialAd ad;
    private FullscreenAdListener listener;
    /**
     * Remains 0 until a load succeeds, which makes isValid treat a created but unfinished ad as
     * expired.
     */
    private long loadTime;

    public FixedIdInterstitialAd(Context context, String placementId) {
        this.context = context;

        this.placementId = placementId;
    }

    @Override
    public boolean isInvalidated() {
        // Based only on the 55-minute age rule; the SDK's invalidation flag is checked separately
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
        // Either failure path logs event 8989; only the reason string passed to the listener
        // differs.
        if (ad != null && ad.isAdLoaded()) {

            if (ad.isAdInvalidated()) {
                AdAnalytics.logErrorEvent(context, "8989", "ad is invalid");

                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
            } else {
                ad.show();
            }
        } else {
            AdAnalytics.logErrorEvent(context, "8989", "no loaded");

            if (listener != null) {

                listener.onAdDisplayFailed("no loaded");
            }
        }
    }

    /**
     * Strictly under 55 minutes counts as valid: an ad loaded at T is valid at T plus 54 minutes
     * and invalid at T plus 55 minutes, which is 3,300,000 ms.
     */
    public boolean isValid() {
        if (ad == null) return false;
        long interval = System.currentTimeMillis() - loadTime;

        return interval < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // A fresh SDK instance for placementId on every call; callbacks reach the wrapper via
        // FixedIdInterstitialAd.this.
        ad = new InterstitialAd(context, placementId);


        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdAnalytics.logEvent(context, "9750");
                if (listener != null) {

                    FixedIdInterstitialAd.this.listener.onAdClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A null adError leaves code 0 and an empty message, giving the event 2775_0
                // without any listener call.
                int code = 0;
                if (adError != null) {
                    code = adError.getErrorCode();
                }
                String message = "";
                if (adError != null) {
                    message = adError.getErrorMessage();
                }
                AdAnalytics.logErrorEvent(context, "2775_" + code, message);
                if (listener != null && adError != null) {

                    listener.onAdLoadFailed(message);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                //pool
                loadTime = System.currentTimeMillis();
                // The timestamp is set first so that isValid already sees the real load time once
                // the wrapper is in the queue.
                AdKeyQueue.getInstance(context).addItem(FixedIdInterstitialAd.this);

                //9393
                AdAnalytics.logEvent(context, "9393");
                if (listener != null) {
                    FixedIdInterstitialAd.this.listener.onAdLoaded(FixedIdInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                //9991
                AdAnalytics.logEvent(context, "9991");
                if (listener != null) {

                    listener.onAdClicked();
                }
            }

            // The wrapper leaves AdKeyQueue as soon as its impression is logged, so a shown ad is
            // not offered again from there.
            @Override
            public void onLoggingImpression(Ad ad) {
                //remove
                AdKeyQueue.getInstance(context).removeItem(FixedIdInterstitialAd.this);
                //6674
                AdAnalytics.logEvent(context, "6674");
                if (listener != null) {
                    FixedIdInterstitialAd.this.listener.onAdDisplayed();
                }
            }
        };
        // Asynchronous: the result is delivered through adListener after this call returns.
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(adListener).build());
        //4887
        AdAnalytics.logEvent(context, "4887");
    }
}
