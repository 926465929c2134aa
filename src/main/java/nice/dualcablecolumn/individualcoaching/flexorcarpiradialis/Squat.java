/*
 * Wraps one native ad behind a load-and-show lifecycle and relays its events to a
 * BackCrossStepListener. loadAd checks the network, then on the UI thread picks a platform,
 * releases any earlier ad through destroy, creates a new ad, attaches a listener and starts
 * loading. Every ad event is logged through AdAnalytics and passed to the caller by a
 * CallBackRunnable on a new background thread, so listener methods never run on the UI thread. The
 * field coreNativeAd holds the current ad and is replaced on each load, while isLoaded is set on
 * load and cleared by show; the expected order is loadAd, wait for onAdLoaded, show, and finally
 * destroy.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import android.app.Activity;
import android.content.Context;

import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.core.NativeAd2;
import nice.dualcablecolumn.individualcoaching.ads.core.NativeAdListener2;
import nice.dualcablecolumn.individualcoaching.ads.core.cache.RandomIdNativeAd;

public class Squat {

    /**
     * Application context taken from the activity, used for analytics, the network check and ad
     * creation.
     */
    private final Context ctx;

    /**
     * Null before the first load, after destroy, and after a load whose platform created no ad.
     */
    private NativeAd2 coreNativeAd;
    /**
     * True only from onAdLoaded until the next show.
     */
    private boolean isLoaded;

    private Activity activity;
    private BackCrossStepListener adListener;

    public Squat(Activity activity, BackCrossStepListener adListener) {
        this.ctx = activity.getApplicationContext();
        this.activity = activity;
        this.adListener = adListener;
        isLoaded = false;
    }

    public void create(String placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Clears the field after release, so a second call does nothing. Each load also calls it
     * before creating a new ad.
     */
    public void destroy() {

        if (coreNativeAd != null) {
            coreNativeAd.release();
            coreNativeAd = null;
        }

    }

    public boolean getAd() {
        return false;
    }

    /**
     * With no current ad this reports true, so an instance that was never loaded or was destroyed
     * always counts as invalidated.
     */
    public boolean isAdInvalidated() {
        if (coreNativeAd != null) {
            return coreNativeAd.isStale();
        }

        return true;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Example: an argument of 1 gives FACEBOOK, which creates and loads a RandomIdNativeAd. An
     * argument of 2 gives GOOGLE, which falls to the default branch, leaves coreNativeAd null and
     * reports onAdLoadFailed("no fill").
     */
    public void loadAd(int adPlatform) {
        AdAnalytics.logEvent(ctx, "2305");

        // When offline this reports a load failure without calling destroy, so any ad loaded
        // earlier stays in place.
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            AdAnalytics.logEvent(ctx, "1831");
            if (adListener != null) {
                new Thread(new CallBackRunnable(2)).start();
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1 forces Facebook, 2 forces Google, anything else uses the configured platform
                AdPlatform platform;
                if (adPlatform == 1) {
                    platform = AdPlatform.FACEBOOK;
                } else if (adPlatform == 2) {
                    platform = AdPlatform.GOOGLE;
                } else {
                    platform = AdPlatformResolver.getNativePlatform(ctx);
                }

                // Only FACEBOOK creates a new ad here; an earlier ad is released first, so any
                // other platform reports no fill.
                destroy();
                switch (platform) {
                    case FACEBOOK:
                        coreNativeAd = new RandomIdNativeAd(ctx);
                        break;
                    default:
                        break;
                }

                AdAnalytics.logEvent(ctx, "2305");
                // Non-null here only when the switch just made a new ad, because destroy cleared
                // the field a moment before.
                if (coreNativeAd != null) {
                    coreNativeAd.setListener(new NativeAdListener2() {
                        @Override
                        public void onAdClicked() {
                            AdAnalytics.logEvent(ctx, "1713");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(5)).start();
                            }
                        }

                        // Code 6 reaches the caller as onAdClosed.
                        public void onAdClosed() {
                            AdAnalytics.logEvent(ctx, "6946");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(6)).start();
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(String err) {
                            AdAnalytics.logEvent(ctx, "9978");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(4)).start();
                            }
                        }

                        @Override
                        public void onAdDisplayed() {
                            AdAnalytics.logEvent(ctx, "5556");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(3)).start();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(String err) {
                            AdAnalytics.logEvent(ctx, "8261");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(2)).start();
                            }
                        }

                        @Override
                        public void onAdLoaded(NativeAd2 ad) {
                            AdAnalytics.logEvent(ctx, "2204");
                            // Set before the callback thread starts, so isLoaded() already returns
                            // true when the listener's onAdLoaded runs.
                            isLoaded = true;
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(1)).start();
                            }
                        }
                    });

                    // The listener is attached first, so it is in place before this load reports
                    // any event.
                    coreNativeAd.load();
                } else {
                    AdAnalytics.logEvent(ctx, "8261");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(2)).start();
                    }
                }

            }
        });
    }

    /**
     * isLoaded is cleared before showing, so it stays false even if the display then fails. With
     * no current ad, the caller gets onAdDisplayFailed("no ad") through code 7.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;

                if (coreNativeAd != null) {
                    coreNativeAd.show();
                } else {
                    new Thread(new CallBackRunnable(7)).start();
                }

            }
        });
    }

    // Forwards one listener callback, chosen by callBackType, on a background thread
    class CallBackRunnable implements Runnable {
        /**
         * Codes map as follows: 1 loaded, 2 load failed with "no fill", 3 displayed, 4 display
         * failed with "ad invalid", 5 clicked, 6 closed, and 7 display failed with "no ad".
         */
        private final int callBackType;

        public CallBackRunnable(int callBackType) {
            this.callBackType = callBackType;
        }

        @Override
        public void run() {
            switch (callBackType) {
                case 1:
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                    break;
                case 2:
                    if (adListener != null) {
                        adListener.onAdLoadFailed("no fill");
                    }
                    break;
                case 3:
                    if (adListener != null) {
                        adListener.onAdDisplay();
                    }
                    break;
                case 4:
                    if (adListener != null) {
                        adListener.onAdDisplayFailed("ad invalid");
                    }
                    break;
                case 5:
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                    break;
                case 6:
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    break;
                case 7:
                    if (adListener != null) {
                        adListener.onAdDisplayFailed("no ad");
                    }
                    break;
                // Any code outside 1 to 7 is ignored and calls nothing on the listener.
                default:
                    break;
            }
        }
    }
}
