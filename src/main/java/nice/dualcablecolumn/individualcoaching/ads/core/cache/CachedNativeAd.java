/*
 * Wraps one SDK NativeAd for the two ad pools. loadAd starts a load; on success the callback
 * stamps the load time and adds this object to the pool chosen by adType. A pool's take later
 * hands it out only while isFresh holds, and show opens FacebookNativeAdActivity with it. When the
 * SDK logs an impression, the object removes itself from its pool so it is not handed out again.
 * Each SDK callback logs an analytics event and then forwards to the optional
 * FullscreenAdListener.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.cache;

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

public class CachedNativeAd extends FullscreenAd {

    private final Context context;
    /**
     * Optional; every use is null-checked, so loading and showing work without a listener.
     */
    private FullscreenAdListener listener;

    /**
     * Null until loadAd runs and again after destroy; isFresh treats null as stale.
     */
    public NativeAd nativeAd;
    //1 = PrimaryAdPool, 其他 = SecondaryAdPool
    public int adType;
    public String placementId;
    /**
     * Zero until onAdLoaded sets it.
     */
    private long loadedAtMillis;
    /**
     * Set on each show and read later by the click and impression callbacks to choose which
     * primary-type event to log; it stays 0 if show is never called.
     */
    private int variant;

    /**
     * Building the object does not load anything; loadAd must be called, and the ad joins a pool
     * only after a successful load.
     */
    public CachedNativeAd(Context context, String placementId, int adType) {
        this.context = context;
        this.placementId = placementId;
        this.adType = adType;
    }

    /**
     * Stale when there is no SDK ad or it was loaded too long ago.
     */
    @Override
    public boolean isInvalidated() {
        return !isFresh();
    }

    /**
     * Left empty; loading goes through loadAd, which pools and the scheduler drive.
     */
    @Override
    public void load() {
    }

    /**
     * Tells the listener the ad closed before releasing the SDK ad. Afterwards isFresh is false,
     * so a pool drops this object on its next eviction or take.
     */
    @Override
    public void destroy() {
        if (listener != null) {
            listener.onAdClosed();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    /**
     * Launches only for a loaded, still-valid ad, using the stored context rather than the
     * activity argument. Both failure paths log the same event and return without any listener
     * callback.
     */
    @Override
    public void show(Activity activity) {
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            if (nativeAd.isAdInvalidated()) {
                AdAnalytics.logEvent(context, "n_2221");
                return;
            }

            // Reset on every show: 1 when AdConfig.rollNativeChance returns true, otherwise 0. It
            // is passed as the last launch argument.
            variant = 0;
            if (AdConfig.rollNativeChance(context)) {
                variant = 1;
            }

            FacebookNativeAdActivity.launch(context, nativeAd, adType, variant);
        } else {
            AdAnalytics.logEvent(context, "n_2221");
        }
    }

    /**
     * While a load is still in progress, loadedAtMillis is still 0, so the elapsed time is huge
     * and the ad counts as stale. Example: an ad loaded at time t is fresh at t + 54 min and stale
     * from t + 55 min.
     */
    public boolean isFresh() {
        if (nativeAd == null) {
            return false;
        }
        //当前 - 加载 < 55分钟 表示 没有过期
        return System.currentTimeMillis() - loadedAtMillis < TimeUnit.MINUTES.toMillis(55);
    }

    /**
     * 加载广告, 加载成功后放入对应的广告池
     */
    public void loadAd() {
        // A new SDK ad is made on each call. The callbacks below reach this object through
        // CachedNativeAd.this.
        nativeAd = new NativeAd(context, placementId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The code stays 0 when no error object is given, so the logged event ends in _0.
                int code = 0;
                if (adError != null) {
                    code = adError.getErrorCode();
                }
                final String msg = adError.getErrorMessage();
                AdAnalytics.logEvent(context, "n_7008_" + adType + "_" + code);
                if (listener != null) {
                    listener.onAdLoadFailed(msg);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The time is stamped before the pool add, so the pool sees this object as fresh
                // straight away. Pool add ignores an object it already holds.
                loadedAtMillis = System.currentTimeMillis();
                if (adType == 1) {
                    PrimaryAdPool.getInstance(context).add(CachedNativeAd.this);
                } else {
                    SecondaryAdPool.getInstance(context).add(CachedNativeAd.this);
                }

                AdAnalytics.logEvent(context, "n_7818_" + adType);

                if (listener != null) {
                    listener.onAdLoaded(CachedNativeAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdAnalytics.logEvent(context, "n_7189_" + adType);
                // The extra variant event is logged only for primary-type ads.
                if (adType == 1) {
                    if (variant == 1) {
                        AdAnalytics.logEvent(context, "n_71888");
                    } else {
                        AdAnalytics.logEvent(context, "n_71899");
                    }
                }
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Removal keeps a shown ad from being handed out again; it does nothing if take
                // has already popped it.
                if (adType == 1) {
                    PrimaryAdPool.getInstance(context).remove(CachedNativeAd.this);
                    if (variant == 1) {
                        AdAnalytics.logEvent(context, "n_77625");
                    } else {
                        AdAnalytics.logEvent(context, "n_77626");
                    }
                } else {
                    SecondaryAdPool.getInstance(context).remove(CachedNativeAd.this);
                }

                AdAnalytics.logEvent(context, "n_7762_" + adType);

                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }
        };
        // Logged before the request, so each load attempt is counted even if it fails.
        AdAnalytics.logEvent(context, "n_413_" + adType);
        // The listener is attached through the load config that the SDK builder produces.
        final NativeAd.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(adListener).build();
        nativeAd.loadAd(loadAdConfig);
    }

}
