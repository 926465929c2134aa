/*
 * Wraps one rewarded video ad from the TTAdSdk ad SDK. load requests a video for the code id. On
 * success it stores the ad and its load time, adds this wrapper to the shared RewardAdManager
 * cache and tells any listener. show takes the wrapper out of that cache and attaches an
 * interaction listener that logs each SDK event. That listener forwards display, click, close and
 * video completion to the RewardedAdListener, and then the video plays. isValid gives a loaded ad
 * a 55-minute lifetime from its load time.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager.reward;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class RewardAd extends RewardedAd {

    private final Context context;
    /**
     * Public so RewardAdManager can match cached ads by code id.
     */
    public String codeId;
    private TTRewardVideoAd rewardVideoAd;
    private long loadTime;
    private RewardedAdListener listener;

    public RewardAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public void onPause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isInvalidated() {
        return !isValid();
    }

    @Override
    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // Removed from the cache first, so takeAd cannot return this wrapper again whether or not
        // it plays.
        RewardAdManager.getInstance(context).removeAd(this);
        // Only a missing ad is skipped, silently. show itself does not check the 55-minute
        // lifetime.
        if (rewardVideoAd != null) {
            // The interaction listener is attached just before playback, so events from this
            // showing reach whichever RewardedAdListener is set at that moment.
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AdAnalytics.logEvent(context, "tt8988");
                    if (listener != null) {
                        listener.onAdDisplayed();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    AdAnalytics.logEvent(context, "tt8750");
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    AdAnalytics.logEvent(context, "tt5564");
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                // The reward is granted on video completion. onRewardVerify below is only logged,
                // and its arguments are ignored.
                @Override
                public void onVideoComplete() {
                    AdAnalytics.logEvent(context, "tt8653");
                    if (listener != null) {
                        listener.onReward();
                    }
                }

                // Video errors are only logged, and the listener hears nothing of them.
                @Override
                public void onVideoError() {
                    AdAnalytics.logEvent(context, "tt6942");
                }

                @Override
                public void onRewardVerify(boolean b, int i, String s) {
                    AdAnalytics.logEvent(context, "tt7100");
                }

                // Skips are only logged; the listener gets no separate notice.
                @Override
                public void onSkippedVideo() {
                    AdAnalytics.logEvent(context, "tt2907");
                }
            });
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    // A loaded ad is usable for 55 minutes.
    public boolean isValid() {
        // No SDK ad means the load never succeeded, whatever loadTime holds.
        if (rewardVideoAd == null) {
            return false;
        }
        // Strict less-than: an ad loaded at time t is valid up to t plus 54 min 59.999 s and
        // invalid from exactly t plus 55 min.
        return System.currentTimeMillis() - loadTime < TimeUnit.MINUTES.toMillis(55);
    }

    public void load() {
        // Any exception while building or sending the request is swallowed. The ad stays unloaded
        // and no listener callback is made.
        try {
            TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(new AdSlot.Builder().setCodeId(codeId).build(), new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    AdAnalytics.logEvent(context, "tt9268");
                    if (listener != null) {
                        listener.onAdLoadFailed(message);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    // The ad and its time are set before addAd, so the manager's validity checks
                    // see a valid ad as soon as it is cached.
                    rewardVideoAd = ttRewardVideoAd;
                    loadTime = System.currentTimeMillis();
                    RewardAdManager.getInstance(context).addAd(RewardAd.this);
                    AdAnalytics.logEvent(context, "tt1579");
                    if (listener != null) {
                        listener.onAdLoaded(RewardAd.this);
                    }
                }

                // The cache-complete notice is ignored; the ad counts as ready from
                // onRewardVideoAdLoad.
                @Override
                public void onRewardVideoCached() {

                }
            });
            // Logged once the request has been issued, not when it completes.
            AdAnalytics.logEvent(context, "tt4486");
        } catch (Exception ignored) {
        }
    }
}
