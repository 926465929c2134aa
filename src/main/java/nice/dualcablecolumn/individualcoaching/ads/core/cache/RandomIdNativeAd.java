/*
 * Loads and shows a single native ad on demand, without any pool. load picks a random placement ID
 * from AdConfig's default list, and fetchAd starts the SDK load. The SDK callbacks record the load
 * time, log analytics events and forward to the optional NativeAdListener2. show opens
 * FacebookNativeAdActivity when the ad is loaded and still valid, and otherwise reports
 * onAdDisplayFailed. isStale and isFresh let the owner discard an ad that was loaded too long ago.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.cache;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.FacebookNativeAdActivity;
import nice.dualcablecolumn.individualcoaching.ads.core.NativeAd2;
import nice.dualcablecolumn.individualcoaching.ads.core.NativeAdListener2;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class RandomIdNativeAd extends NativeAd2 {

    private final Context context;
    /**
     * Optional; every callback checks it for null before using it.
     */
    private NativeAdListener2 listener;

    /**
     * Null before fetchAd runs and after release.
     */
    private NativeAd nativeAd;
    public String placementId;
    /**
     * Zero until onAdLoaded sets it, so an ad that is still loading counts as stale.
     */
    private long loadedAtMillis;

    public RandomIdNativeAd(Context context) {
        this.context = context;
    }

    /**
     * Frees the SDK ad without notifying the listener. Afterwards isFresh is false and show
     * reports "no loaded".
     */
    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void setListener(NativeAdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Unlike a successful launch, both failure paths tell the listener through onAdDisplayFailed
     * and log an error event.
     */
    @Override
    public void show() {
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            if (nativeAd.isAdInvalidated()) {
                AdAnalytics.logErrorEvent(context, "9636", "ad is invalid");
                if (listener != null) {
                    listener.onAdDisplayFailed("ad is invalid");
                }
                return;
            }

            // Two independent rolls, each giving 0 or 1, passed as the third and fourth launch
            // arguments.
            int theme = 0;
            if (AdConfig.rollBannerChance(context)) {
                theme = 1;
            }

            int orientation = 0;
            if (AdConfig.rollNativeChance(context)) {
                orientation = 1;
            }
            FacebookNativeAdActivity.launch(context, nativeAd, theme, orientation);
        } else {
            AdAnalytics.logErrorEvent(context, "9636", "no loaded");

            if (listener != null) {
                listener.onAdDisplayFailed("no loaded");
            }
        }
    }

    @Override
    public boolean isStale() {
        return !isFresh();
    }

    /**
     * Returns false with no SDK ad, or before onAdLoaded while loadedAtMillis is still 0.
     */
    public boolean isFresh() {
        if (nativeAd == null) {
            return false;
        }

        //当前 - loadedAtMillis < 55, 没有过期
        return System.currentTimeMillis() - loadedAtMillis < TimeUnit.MINUTES.toMillis(55);
    }

    /**
     * Every failure is reported synchronously through onAdLoadFailed. A caught exception passes on
     * its message, which may be null.
     */
    @Override
    public void load() {
        try {
            List<String> placements = AdConfig.getDefaultPlacements(context);
            if (placements == null || placements.isEmpty()) {
                AdAnalytics.logErrorEvent(context, "2915_0", "no id");

                if (listener != null) {
                    listener.onAdLoadFailed("no id");
                }
                return;
            }

            // A list containing this entry is treated the same as having no usable ID.
            if (placements.contains("synWho")) {
                AdAnalytics.logErrorEvent(context, "2915_1", "no id");

                if (listener != null) {
                    listener.onAdLoadFailed("no id");
                }
                return;
            }

            // Picks uniformly at random; for example, with 3 IDs nextInt(3) gives an index from 0
            // to 2.
            placementId = placements.get(new Random().nextInt(placements.size()));
            fetchAd();
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdLoadFailed(e.getMessage());
            }
        }
    }

    /**
     * Uses the current placementId, so load or the caller must set it first. Each call replaces
     * nativeAd.
     */
    public void fetchAd() {
        nativeAd = new NativeAd(context, placementId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Defaults apply when no error object comes: an empty message and code 0.
                String msg = "";
                int code = 0;
                if (adError != null) {
                    code = adError.getErrorCode();
                    msg = adError.getErrorMessage();
                }
                AdAnalytics.logErrorEvent(context, "2915_" + code, msg);
                if (listener != null) {
                    listener.onAdLoadFailed(msg);
                }
                AdAnalytics.logEvent(context, "2915");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The time is stamped before the listener runs, so a listener that checks isFresh
                // sees true.
                loadedAtMillis = System.currentTimeMillis();

                if (listener != null) {
                    listener.onAdLoaded(RandomIdNativeAd.this);
                }

                AdAnalytics.logEvent(context, "5516");
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClicked();
                }
                AdAnalytics.logEvent(context, "5082");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onAdDisplayed();
                }

                AdAnalytics.logEvent(context, "6001");
            }
        };

        final NativeAd.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(adListener).build();
        nativeAd.loadAd(loadAdConfig);
        // Logged once the request has been sent; the result arrives later through the callbacks
        // above.
        AdAnalytics.logEvent(context, "2039");
    }
}
