/*
 * Wraps one Unity Ads placement as a RewardedAd. The placement id is picked once from AdConfig at
 * construction, and readiness is asked of UnityAds.isReady each time, so load and destroy do no
 * work. show registers a listener for that showing, then shows the ad or fails at once. The
 * listener turns Unity's finish state into a reward callback only for a completed view and always
 * reports the close. getReadyAd returns this when the placement can be shown and null otherwise.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.config.unityrewarded;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config3.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class UnityRewardedAd extends RewardedAd {

    /**
     * Kept from construction; show displays on this activity, not on its parameter.
     */
    private Activity activity;
    private Context appContext;
    /**
     * May be null when AdConfig.pickRewardedId returns null; TextUtils.isEmpty counts null as
     * empty, so that reads as not ready.
     */
    private String placementId = "";
    /**
     * Only the listener from the latest show is kept, so onUnityAdsFinish can remove it.
     */
    private IUnityAdsListener adsListener;

    private RewardedAdListener callback;
    public UnityRewardedAd(Activity activity) {
        super();
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.placementId = AdConfig.pickRewardedId(activity);
    }

    // true while the placement is missing or not ready
    @Override
    public boolean isInvalidated() {
        // Checked on every call; nothing is cached between calls.
        if (TextUtils.isEmpty(placementId) || !UnityAds.isReady(placementId)) {
            return true;
        }

        return false;
    }

    /**
     * No request is made; readiness comes only from UnityAds.isReady.
     */
    @Override
    public void load() {

    }

    @Override
    public void setListener(RewardedAdListener listener) {
        callback = listener;
    }

    @Override
    public void show(Activity activity) {
        // A fresh listener is registered on each show. It is removed when the view finishes, on an
        // error, or when the placement is not ready.
        adsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {
                // The start event is logged before the caller's onAdDisplayed.
                AdAnalytics.logEvent(appContext, "36091");
                if (null != callback) {
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Only COMPLETED grants a reward. SKIPPED and ERROR fall through to the close
                // handling below with no reward.
                if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                    if (null != callback) {
                        // onReward runs before onAdClosed, so the caller sees the reward before
                        // the close.
                        callback.onReward();
                    }
                    AdAnalytics.logEvent(appContext, "85821");
                } else if (finishState == UnityAds.FinishState.SKIPPED) {

                } else if (finishState == UnityAds.FinishState.ERROR) {

                }

                // Here the listener is removed before onAdClosed, so the caller's close handling
                // runs with no Unity listener left from this showing.
                if (null != adsListener) {
                    UnityAds.removeListener(adsListener);
                }

                if (null != callback) {
                    callback.onAdClosed();
                }

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                AdAnalytics.logEvent(appContext, "39411");
                // this is the same object held in adsListener.
                UnityAds.removeListener(this);
                if (null != callback) {
                    callback.onAdDisplayFailed(s);
                }
            }
        };

        // Registered before show so the start event is received. If the placement is not ready it
        // is removed at once below.
        UnityAds.addListener(adsListener);

        if (!TextUtils.isEmpty(placementId) && UnityAds.isReady(placementId)) {
            UnityAds.show(this.activity, placementId);
        } else {
            AdAnalytics.logEvent(appContext, "39411");
            UnityAds.removeListener(adsListener);
            if (null != callback) {
                // There is no SDK error on this path, so the message is empty.
                callback.onAdDisplayFailed("");
            }
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Logs a request event and then a ready or not-ready event. The condition is the inverse of
     * isInvalidated.
     */
    public RewardedAd getReadyAd() {
        AdAnalytics.logEvent(appContext, "97111");
        if (!TextUtils.isEmpty(placementId) && UnityAds.isReady(placementId)) {
            AdAnalytics.logEvent(appContext, "17431");
            return this;
        } else {
            AdAnalytics.logEvent(appContext, "93871");
            return null;
        }
    }
}
