/*
 * Wraps one fullscreen interstitial ad behind a single NewestButtocksListener. getAd takes an
 * already prepared ad from a prioritized list of platforms, while loadAd builds and loads an ad
 * for one chosen platform; show then displays whichever ad is held. Both paths store the ad in
 * coreInterstitialAd and attach a FullscreenAdListener that logs an analytics event and forwards
 * each event to the listener through a CallBackRunnable on a new thread, so listener methods are
 * never called on the thread that raised the event. isLoaded is set when an ad becomes available
 * and cleared by show. destroy releases the held ad.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.dispatch.AdRouter;
import nice.dualcablecolumn.individualcoaching.ads.core.dispatch.queue.RandomIdInterstitialAd;
import nice.dualcablecolumn.individualcoaching.ads.core.interstitial2.DirectInterstitial;
import nice.dualcablecolumn.individualcoaching.ads.core.interstitial2.InterstitialManager;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.AdProviderSelector;
import nice.dualcablecolumn.individualcoaching.ads.core.config.unityinterstitial.UnityInterstitialAd;

public class OtaryTorsoMachiAdapter {
    /**
     * Application context read in the constructor and used for analytics, network checks and most
     * ad construction; the activity is kept separately for UI-thread work, the UNITY lookup and
     * show.
     */
    private final Context ctx;
    private Activity activity;
    /**
     * The one ad this adapter holds. Each getAd or loadAd call replaces it, and it is set to null
     * at the start of both, so a failed lookup leaves nothing held.
     */
    private FullscreenAd coreInterstitialAd;
    /**
     * Set true when getAd finds an ad or when an ad built by loadAd reports onAdLoaded; show
     * clears it before displaying.
     */
    private boolean isLoaded;
    private NewestButtocksListener adListener;

    /**
     * The activity must be non-null because its application context is read at once; a null
     * callback makes every forwarded event a no-op.
     */
    public OtaryTorsoMachiAdapter(Activity activity, NewestButtocksListener callback) {
        this.ctx = activity.getApplicationContext();
        this.activity = activity;
        this.adListener = callback;
        this.isLoaded = false;
    }

    public void create(final String adUnitId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Calling this twice, or before any ad exists, does nothing because of the null check.
     */
    public void destroy() {
        if (coreInterstitialAd != null) {
            coreInterstitialAd.destroy();
            coreInterstitialAd = null;
        }
    }

    // Takes the first ready ad from the platform list, schedules refills and reports whether an ad was found
    public boolean getAd() {
        // Logged before any check, so every call is counted whether or not an ad is found.
        AdAnalytics.logEvent(ctx, "1395");

        // With no network the method returns false at once: no platform is queried and no refills
        // are scheduled.
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            AdAnalytics.logEvent(ctx, "4035");
            return false;
        }

        // Read once, so the GOOGLE branch and the later refill call see the same value within one
        // call.
        boolean googleAllowed = NetworkUtils.isGoogleAllowed(ctx);
        List<AdPlatform> adPlatforms = AdPlatformResolver.getAdPlatforms(ctx);
        // The resolver's list order is the priority order. Entries are removed from the front, and
        // the first platform that yields a non-null ad ends the loop. A null or empty list means
        // no ad is found; an ad taken by an earlier call is not kept.
        coreInterstitialAd = null;
        while (adPlatforms != null && !adPlatforms.isEmpty()) {
            // remove(0) consumes the resolver's list in place. Example: for [FACEBOOK, GOOGLE,
            // UNITY], if FACEBOOK yields null and GOOGLE is allowed with a ready ad, the second
            // pass sets the ad, the loop breaks and UNITY is never asked.
            AdPlatform adPlatform = adPlatforms.remove(0);
            switch (adPlatform) {
                case PANGLE:
                    coreInterstitialAd = AdProviderSelector.pickAd(ctx);
                    break;
                case FACEBOOK:
                    coreInterstitialAd = AdRouter.loadAd(ctx);
                    break;
                case GOOGLE:
                    // When this is false the GOOGLE entry is consumed without a lookup, the ad
                    // stays null and the loop moves on to the next platform.
                    if (googleAllowed)
                    coreInterstitialAd = InterstitialManager.getInstance(ctx).pollReady();
                    break;
                case UNITY:
                    coreInterstitialAd = new UnityInterstitialAd(activity).getReadyAd();
                    break;
            }
            if (coreInterstitialAd != null) {
                break;
            }
        }

        // Refills for three sources are requested after the lookup whatever its outcome, the
        // GOOGLE one only when allowed, so later getAd calls have ads to poll.
        AdRouter.scheduleLoads(ctx, 2);
        if (googleAllowed) {
            InterstitialManager.getInstance(ctx).scheduleRefill(3);
        }
        AdProviderSelector.scheduleLoading(ctx, 5);

        if (coreInterstitialAd != null) {
            // A polled ad is already prepared, so isLoaded is set here directly rather than in
            // onAdLoaded.
            isLoaded = true;
            // The two load callbacks are left empty because this ad is already loaded; only
            // display, display failure, click and close are forwarded, as callback types 3 to 6.
            coreInterstitialAd.setAdListener(new FullscreenAdListener() {
                @Override
                public void onAdLoaded(final FullscreenAd adapterInterstitialAd) {
                }

                @Override
                public void onAdLoadFailed(final String reason) {
                }

                @Override
                public void onAdDisplayed() {
                    AdAnalytics.logEvent(ctx, "7805");
                    if (adListener != null) {
                        // Each forwarded event runs on its own new thread, so listener methods run
                        // off the UI thread and two close events are not ordered relative to each
                        // other.
                        new Thread(new CallBackRunnable(3)).start();
                    }
                }

                @Override
                public void onAdDisplayFailed(final String error) {
                    AdAnalytics.logEvent(ctx, "2926");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(4)).start();
                    }
                }

                @Override
                public void onAdClicked() {
                    AdAnalytics.logEvent(ctx, "6041");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(5)).start();
                    }
                }

                @Override
                public void onAdClosed() {
                    AdAnalytics.logEvent(ctx, "3823");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(6)).start();
                    }
                }
            });
            AdAnalytics.logEvent(ctx, "9805");
            return true;
        } else {
            AdAnalytics.logEvent(ctx, "7760");
            return false;
        }
    }

    public boolean isAdInvalidated() {
        // With no ad this reports true. Otherwise it returns the ad's own isInvalidated() value
        // unchanged.
        boolean isInvalidated = true;
        if (coreInterstitialAd != null) {
            isInvalidated = coreInterstitialAd.isInvalidated();
        }
        return isInvalidated;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * platformCode 1 selects FACEBOOK, 2 selects GOOGLE, and any other value uses the resolver's
     * interstitial platform. Both early exits below report a load failure (type 2) and leave the
     * held ad untouched.
     */
    public void loadAd(final int platformCode) {
        AdAnalytics.logEvent(ctx, "7831");

        // The cast requires the stored preference, or the default false, to be a Boolean.
        boolean adsDisabled = (boolean) PrefsUtil.get(activity, "disable_ads", false);
        if (adsDisabled) {
            AdAnalytics.logEvent(ctx, "5011");
            if (adListener != null) {
                new Thread(new CallBackRunnable(2)).start();
            }
            return;
        }

        //Internet availability check
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            AdAnalytics.logEvent(ctx, "5013");
            if (adListener != null) {
                new Thread(new CallBackRunnable(2)).start();
            }
            return;
        }

        // Ad creation and load run on the UI thread, so loadAd can return before the outcome is
        // known; the result arrives later through onAdLoaded or onAdLoadFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdPlatform adPlatform;
                if (platformCode == 1) {
                    adPlatform = AdPlatform.FACEBOOK;
                } else if (platformCode == 2) {
                    adPlatform = AdPlatform.GOOGLE;
                } else {
                    adPlatform = AdPlatformResolver.getInterstitialPlatform(ctx);
                }

                // An earlier ad is not reloaded: a platform that builds none here reports no fill.
                coreInterstitialAd = null;
                // Only GOOGLE and FACEBOOK build an ad here. Example: platformCode 0 with the
                // resolver returning PANGLE leaves the ad null, and the else branch below reports
                // type 2.
                switch (adPlatform) {
                    case GOOGLE:
                        if (NetworkUtils.isGoogleAllowed(ctx)) {
                            coreInterstitialAd = new DirectInterstitial(ctx);
                        }
                        break;
                    case FACEBOOK:
                        coreInterstitialAd = new RandomIdInterstitialAd(ctx);
                        break;
                }
                if (coreInterstitialAd != null) {
                    coreInterstitialAd.setAdListener(new FullscreenAdListener() {
                        @Override
                        public void onAdLoaded(final FullscreenAd adapterInterstitialAd) {
                            AdAnalytics.logEvent(ctx, "9888");
                            // Set only on a successful load; a failure leaves isLoaded as it was.
                            isLoaded = true;
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(1)).start();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(final String reason) {
                            AdAnalytics.logEvent(ctx, "2960");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(2)).start();
                            }
                        }

                        @Override
                        public void onAdDisplayed() {
                            AdAnalytics.logEvent(ctx, "1717");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(3)).start();
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(final String error) {
                            AdAnalytics.logEvent(ctx, "2700");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(4)).start();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            AdAnalytics.logEvent(ctx, "3655");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(5)).start();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            AdAnalytics.logEvent(ctx, "3741");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(6)).start();
                            }
                        }
                    });
                    // The listener is attached before load() so the result callbacks of this load
                    // reach it.
                    coreInterstitialAd.load();
                } else {
                    // Uses the same event and no-fill callback as an SDK load failure, so a caller
                    // receives identical notifications for both cases.
                    AdAnalytics.logEvent(ctx, "2960");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(2)).start();
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. isLoaded is cleared before the null check, so a call with no ad held
     * also leaves it false.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;
                if (coreInterstitialAd != null) {
                    coreInterstitialAd.show(activity);
                } else {
                    // Nothing to show: report a display failure
                    new Thread(new CallBackRunnable(7)).start();
                }
            }
        });
    }

    /**
     * Maps a numeric type to one listener method: 1 loaded, 2 load failed "no fill", 3 displayed,
     * 4 display failed "ad invalid", 5 clicked, 6 closed, 7 display failed "no ad". Any other type
     * does nothing. adListener is checked again here because it is read only when the thread runs.
     */
    class CallBackRunnable implements Runnable {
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
            }
        }
    }
}
