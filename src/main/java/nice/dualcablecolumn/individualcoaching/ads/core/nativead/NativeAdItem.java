/*
 * Wraps one Facebook NativeAd for one placement and ties it to NativeAdCache. The load callback
 * stamps the load time and adds the item to the pool, and the impression callback removes it
 * again. show opens FacebookNativeAdActivity with two flags rolled from AdConfig. The listener
 * from setAdListener receives load, failure, click, display and close events.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.nativead;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.FacebookNativeAdActivity;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class NativeAdItem extends FullscreenAd {

    private final Context context;
    private FullscreenAdListener listener;
    /**
     * Both flags are set to 0 or 1 on each show. themeFlag is also appended to the click and
     * impression event names, so those events carry the latest value.
     */
    private int orientationFlag;
    private int themeFlag;
    public NativeAd nativeAd;
    public String placementId;
    private long loadedAt;

    public NativeAdItem(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override public void load() {

    }

    @Override public boolean isInvalidated() {
        return !isFresh();
    }

    /**
     * The listener hears the close before the ad is released. Afterwards isFresh is false, so the
     * cache skips or drops this item.
     */
    @Override public void destroy() {
        if (listener != null) listener.onAdClosed();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    @Override public void show(Activity activity) {
        // Both checks log the same event and return without calling the listener.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            AdAnalytics.logEvent(context, "6_aver");
            return;
        }

        if (nativeAd.isAdInvalidated()) {
            AdAnalytics.logEvent(context, "6_aver");
            return;
        }


        orientationFlag = 0;
        if (AdConfig.rollNativeChance(context)) {
            orientationFlag = 1;
        }

        themeFlag = 0;
        if (AdConfig.rollBannerChance(context)) themeFlag = 1;

        // The activity is started from the stored context, and the activity argument is not used.
        FacebookNativeAdActivity.launch(context, nativeAd, themeFlag, orientationFlag);
    }

    // A loaded ad counts as usable for 55 minutes.
    public boolean isFresh() {
        if (nativeAd == null) return false;
        long now = System.currentTimeMillis();
        // Before onAdLoaded, loadedAt is 0, so the difference is far above the limit and the item
        // is stale. An ad loaded at time t stays fresh until t + 3,300,000 ms.
        return (now - loadedAt) < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // The cache creates a new item for each placement it loads, so this runs once per item.
        nativeAd = new NativeAd(context, placementId);

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override public void onAdLoaded(Ad ad) {
                loadedAt = System.currentTimeMillis();

                // An item is pooled only after a successful load.
                NativeAdCache.getInstance(context).add(NativeAdItem.this);
                AdAnalytics.logEvent(context, "2_aver");

                if (listener != null) listener.onAdLoaded(NativeAdItem.this);
            }

            @Override public void onError(Ad ad, final AdError adError) {
                int errorCode = adError != null ? adError.getErrorCode() : 0;
                String message = adError.getErrorMessage();
                AdAnalytics.logEvent(context, "3_aver_" + errorCode);

                if (listener != null) listener.onAdLoadFailed(message);
            }

            @Override public void onAdClicked(Ad ad) {
                AdAnalytics.logEvent(context, "5_aver_" + themeFlag);

                if (listener != null) listener.onAdClicked();
            }

            @Override public void onLoggingImpression(Ad ad) {
                // Leaving the pool on impression keeps take from handing out a shown ad again.
                NativeAdCache.getInstance(context).remove(NativeAdItem.this);

                AdAnalytics.logEvent(context, "4_aver_" + themeFlag);
                if (listener != null) listener.onAdDisplayed();
            }

            @Override public void onMediaDownloaded(Ad ad) {

            }
        };

        AdAnalytics.logEvent(context, "1_aver");
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }
}
