/*
 * Wraps a single Audience Network interstitial. requestAd creates the SDK ad and loads it with a
 * listener that logs each outcome to analytics and forwards it to an optional
 * FullscreenAdListener. On a successful load the unit stamps its load time and joins the
 * InterstitialManager pool, and on its impression it leaves that pool. isValid gives a unit a
 * 55-minute usable window. show reports a display failure instead of showing when nothing has
 * loaded or the SDK flags the ad invalidated.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.interstitial;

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

public class InterstitialAdUnit extends FullscreenAd {
    private final Context context;
    /**
     * Public because InterstitialManager.isQueued reads it to skip placements already in the pool.
     */
    public String placementId;
    /**
     * Stays 0 until onAdLoaded runs, so a requested but not yet loaded ad compares the whole
     * current time against 55 minutes and isValid returns false.
     */
    private long loadedAt;
    private InterstitialAd ad;

    private FullscreenAdListener listener;

    public InterstitialAdUnit(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public boolean isInvalidated() {
        // This is only the inverse of the 55-minute age check, not the SDK's own invalidation
        // flag, which show checks separately.
        return !isValid();
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Nulling the field makes later isValid calls return false and makes show report "no
            // loaded".
            ad = null;
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The null test must come first, because the later isAdInvalidated call needs an ad.
        if (ad == null || !ad.isAdLoaded()) {
            AdAnalytics.logErrorEvent(context, "68631", "no loaded");
            if (listener != null) listener.onAdDisplayFailed("no loaded");
            return;
        }
        if (ad.isAdInvalidated()) {
            AdAnalytics.logErrorEvent(context, "68631", "ad is invalid");
            if (listener != null) listener.onAdDisplayFailed("ad is invalid");
            return;
        }
        ad.show();
    }

    public boolean isValid() {
        if (ad == null) return false;
        // The check is strict: a unit loaded 54 minutes ago is valid, but one loaded exactly 55
        // minutes ago is not.
        return System.currentTimeMillis() - loadedAt < TimeUnit.MINUTES.toMillis(55L);
    }

    public void requestAd() {
        // Each call replaces the field, so show and isValid always act on the most recent request.
        ad = new InterstitialAd(context, placementId);

        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                AdAnalytics.logEvent(context, "28011");
                if (InterstitialAdUnit.this.listener != null) {
                    InterstitialAdUnit.this.listener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Dropping the unit at impression keeps an ad that has already been displayed out
                // of the pool that takeReady draws from.
                InterstitialManager.getInstance(context).remove(InterstitialAdUnit.this);
                AdAnalytics.logEvent(context, "76941");
                if (InterstitialAdUnit.this.listener != null) {
                    InterstitialAdUnit.this.listener.onAdDisplayed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A null error becomes code 0 with an empty message, so the event name is
                // "67171_0". Code 1001 would give "67171_1001".
                int errorCode = adError != null ? adError.getErrorCode() : 0;
                String errorMsg = adError != null ? adError.getErrorMessage() : "";
                AdAnalytics.logErrorEvent(context, "67171" + "_"
                        + errorCode, errorMsg);

                // The listener hears of a load failure only when the SDK supplied an error object.
                if (listener != null && adError != null) {
                    listener.onAdLoadFailed(errorMsg);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The time is stamped before the add, so the unit already passes isValid when the
                // manager pools it.
                loadedAt = System.currentTimeMillis();
                InterstitialManager.getInstance(context).add(InterstitialAdUnit.this);
                AdAnalytics.logEvent(context, "52591");
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAdUnit.this);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdAnalytics.logEvent(context, "69811");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        };
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(adListener).build());
        // This event is logged as soon as loading starts, before any listener callback can fire.
        AdAnalytics.logEvent(context, "63631");
    }
}
