/*
 * Decides whether a named trigger should show a full-screen ad and, if so, shows the first ready
 * interstitial or rewarded ad from the platforms a rule lists. showAd checks several gates in
 * order: the network block check, the saved configuration, whether the trigger is in any rule
 * group, a cooldown stored under "actlTime", and connectivity. It then walks the rules in
 * TriggerConfig's priority order, rolls a percentage against each matching rule's rate, and hands
 * the rule to showRule. showInterstitial and showRewarded each take one ready ad from per-platform
 * caches in the resolved order, attach a listener that logs display and click events, and show it
 * on the held Activity. Afterwards they ask the caches of the listed platforms to load again.
 */
package nice.dualcablecolumn.individualcoaching.ads.trigger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.RewardedAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.config.unityinterstitial.UnityInterstitialAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.unityrewarded.UnityRewardedAd;
import nice.dualcablecolumn.individualcoaching.ads.core.dispatch.AdRouter;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded.RewardedVideoCache;
import nice.dualcablecolumn.individualcoaching.ads.core.interstitial2.InterstitialManager;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded2.AdCache;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.AdProviderSelector;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.reward.RewardAdManager;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

public class AdLauncher {
    /**
     * Application context taken from the activity, used for analytics, preferences and ad caches;
     * the Activity itself goes only to the Unity wrappers and to show().
     */
    private Context context;
    private Activity activity;

    public AdLauncher(Activity act) {
        this.activity = act;
        this.context = act.getApplicationContext();
    }

    /**
     * Maps dtype "adReward" to a rewarded ad and "adInter" to an interstitial. Any other value,
     * including the empty string optString gives for a missing field, returns false so showAd
     * moves on to the next matching rule.
     */
    private boolean showRule(TriggerRule rule) {
        switch (rule.dtype) {
            case "adReward":
                return showRewarded(rule.platform);
            case "adInter":
                return showInterstitial(rule.platform);
            default:
                return false;
        }
    }

    private boolean showInterstitial(List<String> platformList) {
        AdAnalytics.logEvent(context, "act_3336");
        // The flags are taken from the raw strings before the order list is consumed, so the
        // refill calls below run for every listed platform whether or not the ad came from it;
        // "unity" has no flag and is never refilled here.
        boolean useFb = platformList != null && !platformList.isEmpty()
                && platformList.contains("toeNexLjt");
        boolean useGoogle = platformList != null && !platformList.isEmpty()
                && platformList.contains("run");
        boolean usePangle = platformList != null && !platformList.isEmpty()
                && platformList.contains("pangle");

        FullscreenAd interstitial = null;
        // The result is a fresh list that the loop empties from the front, so its order is the try
        // order; a null or empty list, or any unknown name, yields FACEBOOK alone.
        List<AdPlatform> platformOrder = AdPlatformResolver.parsePlatforms(context, platformList);

        // Each platform is asked once for a ready ad and the loop stops at the first non-null one;
        // e.g. ["run","pangle"] polls the Google manager, then the Pangle selector if that gave
        // nothing, and ends with null if both are empty.
        while (platformOrder != null && !platformOrder.isEmpty()) {
            AdPlatform platform = platformOrder.remove(0);
            switch (platform) {
                case FACEBOOK:
                    interstitial = AdRouter.loadAd(context);
                    break;
                case GOOGLE:
                    interstitial = InterstitialManager.getInstance(context).pollReady();
                    break;
                case UNITY:
                    interstitial = new UnityInterstitialAd(activity).getReadyAd();
                    break;
                case PANGLE:
                    interstitial = AdProviderSelector.pickAd(context);
                    break;
                default:
                    break;
            }
            if (interstitial != null) break;
        }

        boolean shown = false;
        if (interstitial != null) {
            AdAnalytics.logEvent(context, "act_7606");
            // The listener is attached before show() so the display and click callbacks reach it;
            // load, close and failure callbacks do nothing.
            interstitial.setAdListener(new FullscreenAdListener() {
                @Override
                public void onAdLoaded(FullscreenAd ad) {}
                @Override
                public void onAdLoadFailed(String error) {}
                @Override
                public void onAdClosed() {}
                @Override
                public void onAdDisplayed() {
                    AdAnalytics.logEvent(context, "act_3802");
                }
                @Override
                public void onAdDisplayFailed(String error) {}
                @Override
                public void onAdClicked() {
                    AdAnalytics.logEvent(context, "act_4164");
                }
            });
            interstitial.show(activity);
            // Marks that show() was called, not that the ad displayed; a later onAdDisplayFailed
            // does not change the value returned to showAd.
            shown = true;
        } else {
            AdAnalytics.logEvent(context, "act_9425");
        }

        // Refills run after both outcomes, so a missed show still asks the listed platforms'
        // caches to load.
        if (useFb) AdRouter.scheduleLoads(context, 2);
        if (useGoogle) InterstitialManager.getInstance(context).scheduleRefill(3);
        if (usePangle) AdProviderSelector.scheduleLoading(context, 5);

        return shown;
    }

    /**
     * Same flow as showInterstitial, but uses the rewarded caches and the parseVideoPlatforms
     * order.
     */
    private boolean showRewarded(List<String> platformList) {
        AdAnalytics.logEvent(context, "act_4245");
        boolean useFb = platformList != null && !platformList.isEmpty()
                && platformList.contains("toeNexLjt");
        boolean useGoogle = platformList != null && !platformList.isEmpty()
                && platformList.contains("run");
        boolean usePangle = platformList != null && !platformList.isEmpty()
                && platformList.contains("pangle");

        RewardedAd rewarded = null;
        // parseVideoPlatforms has the same rules as parsePlatforms: a null, empty or partly
        // unknown list falls back to FACEBOOK only.
        List<AdPlatform> platformOrder = AdPlatformResolver.parseVideoPlatforms(context, platformList);

        while (platformOrder != null && !platformOrder.isEmpty()) {
            AdPlatform platform = platformOrder.remove(0);
            switch (platform) {
                case FACEBOOK:
                    rewarded = RewardedVideoCache.getInstance(context).take();
                    break;
                case GOOGLE:
                    rewarded = AdCache.getInstance(context).pollAd();
                    break;
                case UNITY:
                    rewarded = new UnityRewardedAd(activity).getReadyAd();
                    break;
                case PANGLE:
                    rewarded = RewardAdManager.getInstance(context).takeAd();
                    break;
                default:
                    break;
            }
            // The first platform that hands back a rewarded ad ends the search; the rest are not
            // touched.
            if (rewarded != null) break;
        }

        boolean shown = false;
        if (rewarded != null) {
            AdAnalytics.logEvent(context, "act_4928");
            rewarded.setListener(new RewardedAdListener() {
                @Override
                public void onAdLoaded(RewardedAd ad) {}
                @Override
                public void onAdLoadFailed(String error) {}
                @Override
                public void onAdClosed() {}
                @Override
                public void onAdDisplayed() {
                    AdAnalytics.logEvent(context, "act_5630");
                }
                @Override
                public void onAdDisplayFailed(String error) {}
                // Logged when the rewarded ad reports its reward, separately from display and
                // click.
                @Override
                public void onReward() {
                    AdAnalytics.logEvent(context, "act_8633");
                }
                @Override
                public void onAdClicked() {
                    AdAnalytics.logEvent(context, "act_3335");
                }
            });
            rewarded.show(activity);
            shown = true;
        } else {
            AdAnalytics.logEvent(context, "act_4175");
        }

        // As in showInterstitial, the refill calls depend only on the rule's raw platform strings.
        if (useFb) RewardedVideoCache.getInstance(context).scheduleRefill(2);
        if (useGoogle) AdCache.getInstance(context).scheduleRefill(3);
        if (usePangle) RewardAdManager.getInstance(context).scheduleRefresh(5);

        return shown;
    }

    /**
     * Entry point for a trigger name. Each gate that fails logs its own event and returns, and
     * every exception is swallowed, so callers never see a failure.
     */
    public void showAd(String trigger) {
        try {
            AdAnalytics.logEvent(context, "act_6307");
            if (NetworkUtils.isBlocked(context)) {
                AdAnalytics.logEvent(context, "act_7865");
                return;
            }
            TriggerConfig config = TriggerConfig.getInstance(context);
            // config is null while no "action" JSON is stored or it could not be parsed; an empty
            // trigger also stops here.
            if (config == null || TextUtils.isEmpty(trigger)) {
                AdAnalytics.logEvent(context, "act_7866");
                return;
            }
            List<TriggerRule> rules = config.rules;
            // A quick reject that tests the trigger against the union of every rule's groups
            // before the per-rule loop.
            if (rules == null || rules.isEmpty() || !config.isInGroups(context, trigger)) {
                AdAnalytics.logEvent(context, "act_127");
                return;
            }
            // The Long cast holds because the 0L default makes PrefsUtil use getLong; with nothing
            // stored, lastShow is 0, so elapsed is huge and the first show passes the cooldown.
            long lastShow = (Long) PrefsUtil.get(context, "actlTime", 0L);
            long elapsed = System.currentTimeMillis() - lastShow;
            // interval is in seconds. With interval 30 and a last show 10 s ago, elapsed is 10000
            // and cooldown is 30000, so the trigger is skipped; with interval 0 every trigger
            // passes.
            long cooldown = config.interval * 1000L;
            if (elapsed < cooldown) {
                AdAnalytics.logEvent(context, "act_7530");
                return;
            }
            if (!NetworkUtils.isOnline(context)) {
                AdAnalytics.logEvent(context, "act_6974");
                return;
            }
            AdAnalytics.logEvent(context, "act_1580");
            // The rules are already sorted by descending priority, so higher-priority matching
            // rules get the first chance.
            for (TriggerRule rule : config.rules) {
                if (config.matchesAny(context, rule.group, trigger)) {
                    // nextInt(100) gives 0 to 99 and a rule proceeds only when the roll is below
                    // rate. So rate 30 passes about 30% of the time, rate 0 never passes and rate
                    // 100 or more always does.
                    int random = new Random().nextInt(100);
                    if (random >= rule.rate) continue;
                    // The cooldown time is saved only after an ad was actually handed to show(); a
                    // rule with no ready ad lets the loop try the next matching rule.
                    if (showRule(rule)) {
                        PrefsUtil.put(context, "actlTime", System.currentTimeMillis());
                        break;
                    }
                }
            }
        } catch (Exception e) {}
    }
}
