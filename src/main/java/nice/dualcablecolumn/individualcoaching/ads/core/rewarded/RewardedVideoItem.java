/*
 * Wraps one rewarded video ad for a placement as a pooled RewardedAd. loadAd creates the ad with a
 * listener that stamps the load time and adds the item to RewardedVideoCache on success. The same
 * listener removes the item on impression and forwards click, reward, close and error events to
 * the RewardedAdListener. show plays the ad only when it is loaded and not invalidated, and
 * otherwise reports the reason to the listener.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.rewarded;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class RewardedVideoItem extends RewardedAd {

    private final Context context;
    private RewardedAdListener listener;
    private RewardedVideoAd rewardedVideoAd;
    public String placementId;

    private long loadedAt;

    public RewardedVideoItem(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override public void load() {

    }

    /**
     * Uses this wrapper's 55-minute window; the ad's own invalidation state is checked only in
     * show.
     */
    @Override public boolean isInvalidated() {
        return !isFresh();
    }

    /**
     * Afterwards isFresh is false and show reports "no loaded"; the listener is not told of the
     * release.
     */
    @Override public void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Each failure is logged and passed to onAdDisplayFailed, so the caller learns why nothing
     * played.
     */
    @Override public void show(Activity activity) {
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            AdAnalytics.logErrorEvent(context, "2557", "no loaded");
            if (listener != null) listener.onAdDisplayFailed("no loaded");
            return;
        }

        if (rewardedVideoAd.isAdInvalidated()) {
            AdAnalytics.logErrorEvent(context, "2557", "ad is invalid");
            if (listener != null) listener.onAdDisplayFailed("ad is invalid");
            return;
        }

        rewardedVideoAd.show();
    }

    // A loaded ad counts as usable for 55 minutes.
    public boolean isFresh() {
        if (rewardedVideoAd == null) return false;
        long now = System.currentTimeMillis();
        // loadedAt stays 0 until onAdLoaded, so an item counts as stale until it loads. Once
        // loaded at time t, it stays fresh until t + 3,300,000 ms.
        return (now - loadedAt) < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // The cache builds a new item for each placement it loads, so this runs once per item.
        rewardedVideoAd = new RewardedVideoAd(context, placementId);

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override public void onAdLoaded(Ad ad) {
                loadedAt = System.currentTimeMillis();

                // Only successful loads enter the pool.
                RewardedVideoCache.getInstance(context).add(RewardedVideoItem.this);
                AdAnalytics.logEvent(context, "4835");

                if (listener != null) listener.onAdLoaded(RewardedVideoItem.this);
            }

            @Override public void onAdClicked(Ad ad) {
                AdAnalytics.logEvent(context, "1733");
                if (listener != null) listener.onAdClicked();
            }

            @Override public void onLoggingImpression(Ad ad) {
                // Leaving the pool on impression keeps take from returning an ad already shown.
                RewardedVideoCache.getInstance(context).remove(RewardedVideoItem.this);
                AdAnalytics.logEvent(context, "6028");

                if (listener != null) listener.onAdDisplayed();
            }

            @Override public void onRewardedVideoCompleted() {
                AdAnalytics.logEvent(context, "4806");
                if (listener != null) listener.onReward();
            }

            // A null error is logged with code 0 and an empty message, but the listener is told
            // only when an error object exists.
            @Override public void onError(Ad ad, AdError error) {
                int errorCode = error != null ? error.getErrorCode() : 0;
                String desc = "";
                if (error != null) desc = error.getErrorMessage();
                AdAnalytics.logErrorEvent(context, "2207_" + errorCode, desc);

                if (listener != null && error != null) listener.onAdLoadFailed(desc);
            }

            @Override public void onRewardedVideoClosed() {
                AdAnalytics.logEvent(context, "3131");
                if (listener != null) listener.onAdClosed();
            }
        };

        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(rewardedVideoAdListener).build());

        // Logged once the load request has been issued.
        AdAnalytics.logEvent(context, "6713");
    }
}
