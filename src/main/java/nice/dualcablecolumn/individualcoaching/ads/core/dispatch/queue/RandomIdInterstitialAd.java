/*
 * Loads a single Audience Network interstitial for a placement id drawn at random from AdConfig's
 * interstitial placements each time load runs. Results and failures are reported through the
 * FullscreenAdListener. The caller keeps the object and calls show itself. isValid applies the
 * same 55-minute age limit as the queued wrappers.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.dispatch.queue;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

/**
 * Interstitial that picks a random interstitial placement on every load. It is not added to any queue.
 */
public class RandomIdInterstitialAd extends FullscreenAd {

    private final Context context;
    /**
     * Set by load just before loadAd, so after a load it holds the placement that was chosen.
     */
    public String placementId;
    private InterstitialAd ad;
    private FullscreenAdListener listener;

    private long loadTime;

    public RandomIdInterstitialAd(Context context) {
        this.context = context;
    }

    @Override
    public boolean isInvalidated() {
        return !isValid();
    }

    @Override
    public void load() {
        // Every failure before the SDK is called goes to onAdLoadFailed: an empty list logs 47_0,
        // the synWho marker logs 47_1, and a thrown exception passes its message on without
        // logging an event.
        try {
            List<String> placementIds = AdConfig.getInterstitialPlacements(context);
            if (placementIds == null || placementIds.isEmpty()) {
                AdAnalytics.logErrorEvent(context, "47_0", "no id");
                if (listener != null) {

                    listener.onAdLoadFailed("no id");
                }
                return;
            }

            if (placementIds.contains("synWho")) {
                AdAnalytics.logErrorEvent(context, "47_1", "no id");
                if (listener != null) {

                    listener.onAdLoadFailed("no id");
                }
                return;
            }

            // nextInt(size) yields 0 to size minus 1, so with four ids each index 0 to 3 is
            // equally likely. Each pick is independent, so the same id can come up on consecutive
            // loads.
            int index = new Random().nextInt(placementIds.size());
            placementId = placementIds.get(index);
            loadAd();
        } catch (Exception e) {
            if (listener != null) {

                listener.onAdLoadFailed(e.getMessage());
            }
        }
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
        if (ad != null && ad.isAdLoaded()) {

            if (ad.isAdInvalidated()) {
                AdAnalytics.logErrorEvent(context, "4706", "ad is invalid");

                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
            } else {
                ad.show();
            }
        } else {
            AdAnalytics.logErrorEvent(context, "4706", "no loaded");

            if (listener != null) {

                listener.onAdDisplayFailed("no loaded");
            }
        }
    }

    /**
     * An ad loaded 54 minutes ago is valid and one loaded 55 minutes ago is not, because the
     * comparison is strict.
     */
    public boolean isValid() {
        if (ad == null) return false;
        long interval = System.currentTimeMillis() - loadTime;

        return interval < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // Destroying first releases the SDK ad from any earlier load, so repeated load calls leave
        // this wrapper holding at most one instance.
        destroy();
        ad = new InterstitialAd(context, placementId);


        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdAnalytics.logEvent(context, "9746");
                if (listener != null) {

                    RandomIdInterstitialAd.this.listener.onAdClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                int code = 0;
                if (adError != null) {
                    code = adError.getErrorCode();
                }
                String message = "";
                if (adError != null) {
                    message = adError.getErrorMessage();
                }
                // A null error gives code 0 and the event 47_0, the same name load logs for an
                // empty placement list.
                AdAnalytics.logErrorEvent(context, "47_" + code, message);
                if (listener != null && adError != null) {

                    listener.onAdLoadFailed(message);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // isValid measures its 55-minute window from this timestamp.
                loadTime = System.currentTimeMillis();
                //5380
                AdAnalytics.logEvent(context, "5380");
                if (listener != null) {
                    RandomIdInterstitialAd.this.listener.onAdLoaded(RandomIdInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                //5818
                AdAnalytics.logEvent(context, "5818");
                if (listener != null) {

                    listener.onAdClicked();
                }
            }

            // Nothing beyond the event and the listener call happens here, since no pool or queue
            // holds this ad.
            @Override
            public void onLoggingImpression(Ad ad) {

                //8025
                AdAnalytics.logEvent(context, "8025");
                if (listener != null) {
                    RandomIdInterstitialAd.this.listener.onAdDisplayed();
                }
            }
        };
        // Returns at once; the load result arrives later through adListener.
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(adListener).build());
        //773
        AdAnalytics.logEvent(context, "773");
    }
}
