/*
 * Obtains, loads and shows rewarded video ads and relays their events to a HamstringMainmListener.
 * getAd takes an already available ad from platform caches in priority order and schedules those
 * caches to refill. loadAd instead creates a new Facebook or Google ad on the UI thread and loads
 * it. Both leave the chosen ad in coreRewardedVideoAd, which show displays and destroy releases.
 * Every listener call passes through a numbered CallBackRunnable on a newly started thread, so
 * listeners run off the UI thread.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config.unityrewarded.UnityRewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.reward.RewardAdManager;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded.RewardedVideoCache;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded.RewardedVideoLoader;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded2.AdCache;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded2.RewardedAdVariant;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class ErextensionMostWriter {

    private final Context ctx;
    private Activity activity;
    /**
     * The single ad now held; every online getAd or loadAd call replaces it, show and
     * isAdInvalidated read it, and destroy clears it.
     */
    private RewardedAd coreRewardedVideoAd;
    private HamstringMainmListener adListener;
    /**
     * Set true when getAd finds an ad or a loadAd ad reports loaded, and set false only by show; a
     * failed get or load leaves it as it was.
     */
    private boolean isLoaded;


    /**
     * activity must be non-null; nothing is fetched until getAd or loadAd is called.
     */
    public ErextensionMostWriter(Activity activity, HamstringMainmListener adListener) {
        this.ctx = activity.getApplicationContext();
        this.activity = activity;
        this.adListener = adListener;
        this.isLoaded = false;
    }

    public void create(String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Releases the held ad and drops the reference, so a later show reports onAdDisplayFailed("no
     * ad") until another get or load succeeds.
     */
    public void destroy() {
        if (coreRewardedVideoAd != null) {
            coreRewardedVideoAd.destroy();
            coreRewardedVideoAd = null;
        }
    }

    /**
     * Returns true when an available ad is found and wired to the listener, false when offline or
     * when no platform has one. Unlike loadAd, it reports this only through the return value and
     * never calls onAdLoaded or onAdLoadFailed.
     */
    public boolean getAd() {
        AdAnalytics.logEvent(ctx, "2499");
        if (!NetworkUtils.isOnline(ctx)) {
            AdAnalytics.logEvent(ctx, "7330");
            return false;
        }

        // Read once and used both for the Google search step and for the Google refill below.
        boolean googleAllowed = NetworkUtils.isGoogleAllowed(ctx);
        // Platforms are removed from the front of the list as they are tried. The loop stops at
        // the first platform that yields an ad. A null or empty list skips the search entirely,
        // and an ad taken by an earlier call is not kept.
        coreRewardedVideoAd = null;
        List<AdPlatform> priorityList = AdPlatformResolver.getVideoAdPlatforms(ctx);
        while (priorityList != null && !priorityList.isEmpty()) {
            AdPlatform adPlatform = priorityList.remove(0);
            // Each platform has its own source: Unity builds a UnityRewardedAd and asks it for a
            // ready ad, Facebook takes from RewardedVideoCache, Pangle from RewardAdManager, and
            // Google polls AdCache only when allowed. Example: with [GOOGLE, FACEBOOK] and Google
            // disallowed, GOOGLE yields nothing and the Facebook cache's ad is used if it has one.
            switch (adPlatform) {
                case UNITY:
                    coreRewardedVideoAd = new UnityRewardedAd(activity).getReadyAd();
                    break;
                case FACEBOOK:
                    coreRewardedVideoAd = RewardedVideoCache.getInstance(ctx).take();
                    break;
                case PANGLE:
                    coreRewardedVideoAd = RewardAdManager.getInstance(ctx).takeAd();
                    break;
                case GOOGLE:
                    if (googleAllowed) {
                        coreRewardedVideoAd = AdCache.getInstance(ctx).pollAd();
                    }
                    break;
            }

            if (coreRewardedVideoAd != null) {
                break;
            }
        }

        // Refills are scheduled after every online search, whether or not an ad was found; the
        // Google cache is refilled only when Google is allowed.
        RewardedVideoCache.getInstance(ctx).scheduleRefill(2);

        if (googleAllowed) {
            AdCache.getInstance(ctx).scheduleRefill(3);
        }

        RewardAdManager.getInstance(ctx).scheduleRefresh(5);
        if (coreRewardedVideoAd != null) {
            isLoaded = true;

            // Load events of a taken ad are ignored. Display, display failure, click, close and
            // reward are logged and relayed as types 3, 4, 5, 6 and 8.
            coreRewardedVideoAd.setListener(new RewardedAdListener() {
                @Override
                public void onAdLoaded(RewardedAd ad) {

                }

                @Override
                public void onAdLoadFailed(String errorMessage) {

                }

                @Override
                public void onAdDisplayed() {
                    AdAnalytics.logEvent(ctx, "5345");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(3)).start();
                    }
                }

                @Override
                public void onAdDisplayFailed(String errorMessage) {
                    AdAnalytics.logEvent(ctx, "4274");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(4)).start();
                    }
                }

                @Override
                public void onAdClicked() {
                    AdAnalytics.logEvent(ctx, "3235");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(5)).start();
                    }
                }

                @Override
                public void onAdClosed() {
                    AdAnalytics.logEvent(ctx, "6711");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(6)).start();
                    }
                }

                @Override
                public void onReward() {
                    AdAnalytics.logEvent(ctx, "8453");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(8)).start();
                    }
                }
            });

            AdAnalytics.logEvent(ctx, "8472");
            return true;
        } else {
            AdAnalytics.logEvent(ctx, "5201");
            return false;
        }
    }

    /**
     * With no ad held it returns true, so a missing ad reads the same as an invalidated one;
     * otherwise the ad's own isInvalidated decides.
     */
    public boolean isAdInvalidated() {
        if (coreRewardedVideoAd != null) {
            return coreRewardedVideoAd.isInvalidated();
        }
        return true;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * platformCode 1 forces Facebook, 2 forces Google, and any other value asks AdPlatformResolver.
     * When offline, onAdLoadFailed("no fill") is reported without loading anything.
     */
    public void loadAd(final int platformCode) {
        AdAnalytics.logEvent(ctx, "1209");
        if (!NetworkUtils.isOnline(ctx)) {
            AdAnalytics.logEvent(ctx, "1743");
            if (adListener != null) {
                new Thread(new CallBackRunnable(2)).start();
            }
            return;
        }
        // Platform choice and ad creation happen on the UI thread, so loadAd returns before the ad
        // exists when called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdPlatform adPlatform;
                if (platformCode == 1) {
                    adPlatform = AdPlatform.FACEBOOK;
                } else if (platformCode == 2) {
                    adPlatform = AdPlatform.GOOGLE;
                } else {
                    adPlatform = AdPlatformResolver.getRewardedPlatform(ctx);
                }
                // Only Facebook and Google create a new ad here. With any other platform, or with
                // Google disallowed, no ad is held and the load reports no fill.
                coreRewardedVideoAd = null;
                switch (adPlatform) {
                    case FACEBOOK:
                        coreRewardedVideoAd = new RewardedVideoLoader(ctx);
                        break;
                    case GOOGLE:
                        if (NetworkUtils.isGoogleAllowed(ctx)) {
                            coreRewardedVideoAd = new RewardedAdVariant(ctx);
                        }
                        break;
                }

                if (coreRewardedVideoAd != null) {
                    // All seven events are relayed. A load success sets isLoaded and sends type 1,
                    // a load failure sends type 2, and display, display failure, click, close and
                    // reward send types 3, 4, 5, 6 and 8.
                    coreRewardedVideoAd.setListener(new RewardedAdListener() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            AdAnalytics.logEvent(ctx, "1845");
                            isLoaded = true;
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(1)).start();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(String errorMessage) {
                            AdAnalytics.logEvent(ctx, "8915");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(2)).start();
                            }
                        }

                        @Override
                        public void onAdDisplayed() {
                            AdAnalytics.logEvent(ctx, "6486");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(3)).start();
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(String errorMessage) {
                            AdAnalytics.logEvent(ctx, "8249");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(4)).start();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            AdAnalytics.logEvent(ctx, "8126");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(5)).start();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            AdAnalytics.logEvent(ctx, "8145");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(6)).start();
                            }
                        }

                        @Override
                        public void onReward() {
                            AdAnalytics.logEvent(ctx, "1763");
                            if (adListener != null) {
                                new Thread(new CallBackRunnable(8)).start();
                            }
                        }
                    });
                    // load starts only after the listener is attached, so even a load that
                    // finishes at once still reaches onAdLoaded.
                    coreRewardedVideoAd.load();
                } else {
                    // Uses the same event name and callback type as a real load failure, so the
                    // listener sees onAdLoadFailed("no fill") either way.
                    AdAnalytics.logEvent(ctx, "8915");
                    if (adListener != null) {
                        new Thread(new CallBackRunnable(2)).start();
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread and clears isLoaded before the attempt, whether or not an ad is held;
     * with none held the listener gets onAdDisplayFailed("no ad").
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoaded = false;
                if (coreRewardedVideoAd != null) {
                    coreRewardedVideoAd.show(activity);
                } else {
                    new Thread(new CallBackRunnable(7)).start();
                }
            }
        });
    }

    /**
     * Maps a type to one listener call: 1 loaded, 2 load failed ("no fill"), 3 displayed, 4
     * display failed ("ad invalid"), 5 click, 6 closed, 7 display failed ("no ad"), 8 reward;
     * other values do nothing. Types 4 and 7 differ only in their message, which separates an ad's
     * own display failure from show with no ad.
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
                case 8:
                    if (adListener != null) {
                        adListener.onReward();
                    }
                    break;
            }
        }
    }
}
