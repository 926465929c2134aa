/*
 * Loads one banner through the com.facebook.ads AdView, using a placement drawn at random from
 * AdConfig's banner list. It logs analytics events and reports each outcome through
 * BannerAdListener. The caller sets a listener, calls load, attaches the view passed to
 * onBannerLoaded, and calls destroy when finished.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.config.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

/**
 * Wraps one AdView. Each load() releases the previous view and builds a new one, so destroy()
 * releases the only one left.
 */
public class BannerAd {


    /**
     * Chooses the AdSize in load: 0 gives a 50-high banner, 1 gives 90-high, 2 gives a 250-high
     * rectangle, and any other value falls back to 50-high.
     */
    private final int sizeType;
    /**
     * Optional, and each callback checks it for null. Callbacks read the field when they fire, so
     * a listener set after load still gets SDK events, but not the immediate invalid-placement
     * failure.
     */
    private BannerAdListener listener;
    private AdView adView;
    /**
     * Application context taken from the Activity, used for the AdView and analytics.
     */
    private final Context context;
    private final Activity activity;


    public BannerAd(Activity a, int adType) {

        activity = a;
        context = a.getApplicationContext();
        sizeType = adType;

    }


    /**
     * Availability follows the banner placement list, the same list pickPlacement draws
     * from.
     */
    public static boolean isAvailable(Context context) {
        List<String> placements = AdConfig.getBannerPlacements(context);
        if (placements == null || placements.isEmpty()) return false;
        if (placements.contains("synWho")) return false;

        return true;
    }

    public void destroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks uniformly from the banner list. Returns null when the list is empty or contains
     * "synWho".
     */
    public String pickPlacement() {
        try {
            List<String> placements = AdConfig.getBannerPlacements(context);
            if (placements == null || placements.isEmpty()) return null;
            if (placements.contains("synWho")) return null;

            // Uniform index, so duplicates add weight: [A, A, B] returns A two times in three.
            int idx = new Random().nextInt(placements.size());
            return placements.get(idx);

        } catch (Exception e) {
            return null;
        }
    }

    public void load() {

        // Picking before destroy means an invalid placement leaves the current view untouched.
        final String placementId = pickPlacement();
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) {
                listener.onAdLoadFailed("placementId is Invalid");
            }
            return;
        }


        destroy();
        if (sizeType == 0) {
            adView = new AdView(context, placementId, AdSize.BANNER_HEIGHT_50);
        } else if (1 == sizeType) {
            adView = new AdView(context, placementId, AdSize.BANNER_HEIGHT_90);
        } else if (2 == sizeType) {
            adView = new AdView(context, placementId, AdSize.RECTANGLE_HEIGHT_250);
        } else {
            adView = new AdView(context, placementId, AdSize.BANNER_HEIGHT_50);
        }

        AdListener adListener =
                new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A null error is logged as code 0 with an empty message, giving the event
                        // "5404_0".
                        int errorCode = adError != null ? adError.getErrorCode() : 0;
                        String errorMessage = adError != null ? adError.getErrorMessage() : "";
                        AdAnalytics.logErrorEvent(context, "5404_" + errorCode, errorMessage);

                        if (listener != null) {
                            listener.onAdLoadFailed(errorMessage);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        AdAnalytics.logEvent(context, "9099");
                        if (listener != null) {
                            listener.onBannerLoaded(adView);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                        AdAnalytics.logEvent(context, "7463");
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        AdAnalytics.logEvent(context, "7633");
                        if (listener != null) {
                            listener.onAdDisplayed();
                        }
                    }
                };

        // Logged just before loadAd, so every attempt with a valid placement is counted, even one
        // that later fails.
        AdAnalytics.logEvent(context, "1241");
        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * onBannerLoaded carries the view to attach. onAdLoadFailed carries either the SDK message or
     * the invalid-placement text. onAdDisplayed follows the SDK impression callback, and
     * onAdClicked follows each click.
     */
    public interface BannerAdListener {

        void onBannerLoaded(AdView adView);

        void onAdLoadFailed(String error);

        void onAdClicked();

        void onAdDisplayed();

    }
}
