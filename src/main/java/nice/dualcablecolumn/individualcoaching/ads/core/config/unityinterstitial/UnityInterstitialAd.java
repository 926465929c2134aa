/*
 * Wraps one Unity Ads placement as a FullscreenAd. The constructor picks the placement id once
 * from AdConfig. Readiness is asked of UnityAds.isReady on every check rather than cached, which
 * is why load and destroy have no work to do. show registers a listener for this one showing, then
 * either shows the ad or fails at once, and passes start, close and error on to the
 * FullscreenAdListener given through setAdListener. getReadyAd is the gate callers use: it returns
 * this only when the placement can be shown.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.config.unityinterstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config3.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class UnityInterstitialAd extends FullscreenAd {

    /**
     * Kept from construction; show displays on this activity, not on the one passed to show.
     */
    private Activity activity;
    private Context appContext;
    /**
     * AdConfig.pickInterstitialId can return null. TextUtils.isEmpty treats null as empty, so
     * every check below treats a null id as not ready.
     */
    private String placementId = "";
    /**
     * Holds the listener from the latest show so onUnityAdsFinish can remove it. A second show
     * before the first finishes overwrites this reference.
     */
    private IUnityAdsListener adsListener;
    private FullscreenAdListener callback;
    public UnityInterstitialAd(Activity activity) {
        super();
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.placementId = AdConfig.pickInterstitialId(activity);
    }

    // true while the placement is missing or not ready
    @Override
    public boolean isInvalidated() {
        // isReady is queried live, so the result can change between two calls without any load.
        if (TextUtils.isEmpty(placementId) || !UnityAds.isReady(placementId)) {
            return true;
        }
        return false;
    }

    /**
     * Nothing is requested here; whether an ad exists is known only through UnityAds.isReady.
     */
    @Override
    public void load() {

    }

    @Override
    public void setAdListener(FullscreenAdListener listener) {
        callback = listener;
    }

    @Override
    public void show(Activity activity) {
        // A new listener is built on every show call. It is removed when the view finishes, on an
        // error, or when the placement is not ready.
        adsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {
                // The analytics event is logged before the caller's onAdDisplayed runs.
                AdAnalytics.logEvent(appContext, "88031");
                if (null != callback) {
                    callback.onAdDisplayed();
                }
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Close is reported for every finish state, completed or skipped alike.
                if (null != callback) {
                    callback.onAdClosed();
                }
                if (null != adsListener) {
                    UnityAds.removeListener(adsListener);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                AdAnalytics.logEvent(appContext, "14881");
                // this is the same object stored in adsListener, so either reference removes it.
                UnityAds.removeListener(this);
                if (null != callback) {
                    callback.onAdDisplayFailed(s);
                }
            }
        };

        // The listener is added before show so the start event is not missed. In the not-ready
        // branch it is removed again right away so it does not stay registered.
        UnityAds.addListener(adsListener);
        if (!TextUtils.isEmpty(placementId) && UnityAds.isReady(placementId)) {
            UnityAds.show(this.activity, placementId);
        } else {
            AdAnalytics.logEvent(appContext, "14881");
            UnityAds.removeListener(adsListener);
            if (null != callback) {
                // No SDK error exists on this path, so an empty message is passed.
                callback.onAdDisplayFailed("");
            }
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Logs a request event, then one of two outcome events. The test is the negation of
     * isInvalidated, so a non-null result means show will call UnityAds.show.
     */
    public FullscreenAd getReadyAd() {
        AdAnalytics.logEvent(appContext, "70011");
        if (!TextUtils.isEmpty(placementId) && UnityAds.isReady(placementId)) {
            AdAnalytics.logEvent(appContext, "58161");
            return this;
        } else {
            AdAnalytics.logEvent(appContext, "90661");
            return null;
        }
    }
}
