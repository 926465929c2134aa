/*
 * Picks one ready fullscreen ad and schedules background loading across two families of sources,
 * with AdConfig deciding which family goes first. One family is chosen by ad type:
 * AdPreloadScheduler for type 1, otherwise NativeAdCache. The other is chosen by grade:
 * LoadScheduler when isGrade1 holds, otherwise InterstitialManager. When ads are enabled the
 * type-chosen family is tried first; when they are disabled the order flips. scheduleLoads follows
 * the same order as loadAd.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.dispatch;

import android.content.Context;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.core.cache.AdPreloadScheduler;
import nice.dualcablecolumn.individualcoaching.ads.core.nativead.NativeAdCache;
import nice.dualcablecolumn.individualcoaching.ads.core.interstitial.InterstitialManager;
import nice.dualcablecolumn.individualcoaching.ads.core.dispatch.queue.LoadScheduler;

public class AdRouter {

    /**
     * Asks the second family only when the first returns null, so the result is null only when
     * both come back empty.
     */
    public static FullscreenAd loadAd(Context context) {
        FullscreenAd target = null;
        if (AdConfig.isAdEnabled(context)) {
            if (AdConfig.getAdType(context) == 1) {
                target = AdPreloadScheduler.getInstance(context).getAd(AdConfig.rollBannerChance(context));
            } else {
                target = NativeAdCache.getInstance(context).take();
            }

            // Fallback for the enabled case; it reaches the same grade-chosen source that the
            // disabled branch tries first.
            if (target == null) {
                if (AdConfig.isGrade1(context)) {
                    target = LoadScheduler.getInstance(context).pollAd();
                } else {
                    target = InterstitialManager.getInstance(context).takeReady();
                }
            }
        } else {
            if (AdConfig.isGrade1(context)) {
                target = LoadScheduler.getInstance(context).pollAd();
            } else {
                target = InterstitialManager.getInstance(context).takeReady();
            }
            if (target == null) {
                if (AdConfig.getAdType(context) == 1) {
                    target = AdPreloadScheduler.getInstance(context).getAd(AdConfig.rollBannerChance(context));
                } else {
                    target = NativeAdCache.getInstance(context).take();
                }
            }
        }
        return target;
    }

    /**
     * The preferred family gets the requested delay and the other gets 15 seconds more. Example:
     * delaySeconds 5 with ads enabled refills the type-chosen pool at 5 seconds and refreshes the
     * grade-chosen source at 20; with ads disabled the two delays swap.
     */
    public static void scheduleLoads(Context context, int delaySeconds) {
        if (AdConfig.isAdEnabled(context)) {
            if (AdConfig.getAdType(context) == 1) {
                AdPreloadScheduler.getInstance(context).scheduleRefill(delaySeconds, AdConfig.rollBannerChance(context));
            } else {
                NativeAdCache.getInstance(context).scheduleRefill(delaySeconds);
            }

            if (AdConfig.isGrade1(context)) {
                LoadScheduler.getInstance(context).requestRefresh(delaySeconds + 15);
            } else {
                InterstitialManager.getInstance(context).scheduleRefresh(delaySeconds + 15);
            }
        } else {
            if (AdConfig.isGrade1(context)) {
                LoadScheduler.getInstance(context).requestRefresh(delaySeconds);
            } else {
                InterstitialManager.getInstance(context).scheduleRefresh(delaySeconds);
            }
            if (AdConfig.getAdType(context) == 1) {
                AdPreloadScheduler.getInstance(context).scheduleRefill(delaySeconds + 15, AdConfig.rollBannerChance(context));
            } else {
                NativeAdCache.getInstance(context).scheduleRefill(delaySeconds + 15);
            }
        }
    }
}
