/*
 * Loads and shows a single rewarded video outside the pool. load picks a random placement from
 * AdConfig.getRewardPlacements and calls loadAd. loadAd releases any previous ad before requesting
 * a new one. Results go only to the RewardedAdListener, and nothing is added to or removed from
 * RewardedVideoCache. show plays the ad when it is loaded and valid and otherwise tells the
 * listener why.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.rewarded;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class RewardedVideoLoader extends RewardedAd {

    private final Context context;
    /**
     * Set this before load, because load results are delivered only when a listener is present at
     * callback time.
     */
    private RewardedAdListener listener;
    private RewardedVideoAd rewardedVideoAd;
    public String placementId;

    private long loadedAt;

    public RewardedVideoLoader(Context context) {
        this.context = context;
    }

    @Override public boolean isInvalidated() {
        return !isFresh();
    }

    // Picks a random placement and starts loading it.
    @Override public void load() {
        // Codes 4050_0 and 4050_1 tell an empty list apart from one containing "synWho". Any
        // exception is passed to onAdLoadFailed with its message.
        try {
            List<String> placements = AdConfig.getRewardPlacements(context);
            if (placements == null || placements.isEmpty()) {
                AdAnalytics.logErrorEvent(context, "4050_0", "no id");
                if (listener != null) listener.onAdLoadFailed("no id");
                return;
            }

            if (placements.contains("synWho")) {
                AdAnalytics.logErrorEvent(context, "4050_1", "no id");
                if (listener != null) listener.onAdLoadFailed("no id");
                return;
            }

            Random random = new Random();
            // Example: with 3 placements, nextInt(3) yields 0, 1 or 2, so repeated loads may pick
            // the same placement.
            placementId = placements.get(random.nextInt(placements.size()));
            loadAd();
        } catch (Exception e) {
            if (listener != null) listener.onAdLoadFailed(e.getMessage());
        }
    }

    /**
     * After destroy(), isFresh() is false and show() reports "no loaded".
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
     * Each failure is logged under the same event with its reason and reported through
     * onAdDisplayFailed.
     */
    @Override public void show(Activity activity) {
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            AdAnalytics.logErrorEvent(context, "394", "no loaded");
            if (listener != null) listener.onAdDisplayFailed("no loaded");
            return;
        }

        if (rewardedVideoAd.isAdInvalidated()) {
            AdAnalytics.logErrorEvent(context, "394", "ad is invalid");
            if (listener != null) listener.onAdDisplayFailed("ad is invalid");
            return;
        }

        rewardedVideoAd.show();
    }

    // A loaded ad counts as usable for 55 minutes.
    public boolean isFresh() {
        if (rewardedVideoAd == null) return false;
        long now = System.currentTimeMillis();
        // loadedAt is 0 before the first successful load, so the ad counts as stale until then.
        // After loadAd replaces the ad, it stays stale until the new load completes.
        return (now - loadedAt) < TimeUnit.MINUTES.toMillis(55);
    }

    public void loadAd() {
        // Releasing the old ad first means a second load replaces the current one, even if it was
        // loaded and never shown.
        destroy();
        rewardedVideoAd = new RewardedVideoAd(context, placementId);

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override public void onAdLoaded(Ad ad) {
                loadedAt = System.currentTimeMillis();
                AdAnalytics.logEvent(context, "7908");

                if (listener != null) listener.onAdLoaded(RewardedVideoLoader.this);
            }

            @Override public void onAdClicked(Ad ad) {
                AdAnalytics.logEvent(context, "5339");
                if (listener != null) listener.onAdClicked();
            }

            @Override public void onLoggingImpression(Ad ad) {
                AdAnalytics.logEvent(context, "1050");

                if (listener != null) listener.onAdDisplayed();
            }

            @Override public void onRewardedVideoCompleted() {
                AdAnalytics.logEvent(context, "4907");
                if (listener != null) listener.onReward();
            }

            @Override public void onError(Ad ad, AdError error) {
                int errorCode = error != null ? error.getErrorCode() : 0;
                String desc = "";
                // A null error is logged with code 0 and an empty message, but the listener is
                // told only when an error object exists.
                if (error != null) desc = error.getErrorMessage();
                AdAnalytics.logErrorEvent(context, "4050_" + errorCode, desc);

                if (listener != null && error != null) listener.onAdLoadFailed(desc);
            }

            @Override public void onRewardedVideoClosed() {
                AdAnalytics.logEvent(context, "8632");
                if (listener != null) listener.onAdClosed();
            }
        };

        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(rewardedVideoAdListener).build());

        // Logged once the load request has been issued.
        AdAnalytics.logEvent(context, "1589");
    }
}
