/*
 * Wraps one feed ad from the TTAdSdk ad SDK so it can be shown full screen. loadAd requests one ad
 * for the code id. On success it stores the first returned ad and its load time, adds this wrapper
 * to the shared FeedAdManager cache and tells any listener. show takes the wrapper out of that
 * cache and, if the ad is within its 55-minute lifetime, opens TInterstitialActivity with it.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager.feed;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.TInterstitialActivity;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.RemoteConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class FeedAd extends FullscreenAd {

    private final Context context;
    /**
     * Public so FeedAdManager can match cached ads by code id.
     */
    public String codeId;
    private TTFeedAd feedAd;
    private long loadTime;
    private FullscreenAdListener listener;
    /**
     * Passed to TInterstitialActivity: 0 by default, 1 when RemoteConfig.rollRandomPercent returns
     * true.
     */
    private int mode;

    public FeedAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void load() {

    }

    @Override
    public boolean isInvalidated() {
        return !isValid();
    }

    @Override
    public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The ad leaves the cache before the validity check, so takeAd never hands out this
        // wrapper again, even when it has expired and is not shown.
        FeedAdManager.getInstance(context).removeAd(this);
        if (!isValid()) {
            AdAnalytics.logEvent(context, "tt966");
        } else {
            mode = 0;
            if (RemoteConfig.rollRandomPercent(context)) {
                mode = 1;
            }
            TInterstitialActivity.launch(context, feedAd, mode);
        }
    }

    // A loaded ad is usable for 55 minutes.
    public boolean isValid() {
        // No SDK ad means the load never succeeded, whatever loadTime holds.
        if (feedAd == null) {
            return false;
        }
        // The comparison is strict: an ad loaded at time t is valid up to t plus 54 min 59.999 s
        // and invalid from exactly t plus 55 min.
        return System.currentTimeMillis() - loadTime < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(new AdSlot.Builder().setCodeId(codeId).build(), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                AdAnalytics.logEvent(context, "tt1025");
                if (listener != null) {
                    listener.onAdLoadFailed(message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                AdAnalytics.logEvent(context, "tt3471");
                // An empty result logs and returns without calling the listener, so a waiting
                // caller gets neither onAdLoaded nor onAdLoadFailed.
                if (ads == null || ads.isEmpty()) {
                    AdAnalytics.logEvent(context, "tt1194");
                    return;
                }
                loadTime = System.currentTimeMillis();
                // Only the first ad is kept and any others in the list are dropped. loadTime is
                // set on the line before it, so isValid sees both values together.
                feedAd = ads.get(0);
                FeedAdManager.getInstance(context).addAd(FeedAd.this);
                if (listener != null) {
                    listener.onAdLoaded(FeedAd.this);
                }
            }
        });
        // Logged once the request has been issued, not when it completes.
        AdAnalytics.logEvent(context, "tt8250");
    }
}
