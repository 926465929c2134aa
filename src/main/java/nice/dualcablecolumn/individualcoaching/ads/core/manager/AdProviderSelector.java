/*
 * Picks a fullscreen ad from one of two sources, the Pangle video pool or the feed ad manager. The
 * remote videoPercent sets the chance of trying video first, and the other source is used when the
 * first returns nothing. Loading is scheduled in the same preferred order, with 15 added to the
 * second source's delay so the two do not start together. Exceptions are swallowed in both
 * methods.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager;

import android.content.Context;

import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.feed.FeedAdManager;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.fullscreen.PangleFullScreenAdManager;

public class AdProviderSelector {
    public static FullscreenAd pickAd(Context context) {
        FullscreenAd ad = null;
        try {
            RemoteConfig config = RemoteConfig.getInstance(context);
            Random random = new Random();
            int i = random.nextInt(100);
            // videoPercent is compared with a roll in 0..99. So 30 puts video first about 30 times
            // in 100, 0 or a missing config never does, and 100 or more always does.
            boolean videoFirst = config != null && config.videoPercent > i;
            if (videoFirst) {
                ad = PangleFullScreenAdManager.getInstance(context).obtainAd();
                if (ad == null) {
                    ad = FeedAdManager.getInstance(context).takeAd();
                }
            } else {
                ad = FeedAdManager.getInstance(context).takeAd();
                if (ad == null) {
                    ad = PangleFullScreenAdManager.getInstance(context).obtainAd();
                }
            }
        } catch (Exception ignored) {
        }
        // This is null when neither source had an ad, or when an exception was thrown before
        // either call returned one.
        return ad;
    }

    public static void scheduleLoading(Context context, int delay) {
        try {
            RemoteConfig config = RemoteConfig.getInstance(context);
            Random random = new Random();
            int i = random.nextInt(100);
            // This is a fresh roll independent of pickAd, so the order of loading can differ from
            // the order used when picking.
            boolean videoFirst = config != null && config.videoPercent > i;
            if (videoFirst) {
                PangleFullScreenAdManager.getInstance(context).scheduleLoad(delay);
                // With delay 5, Pangle loads at 5 and feed at 20. With delay 0, scheduleLoad
                // starts Pangle at once while feed gets 15.
                FeedAdManager.getInstance(context).scheduleRefresh(delay + 15);
            } else {
                FeedAdManager.getInstance(context).scheduleRefresh(delay);
                PangleFullScreenAdManager.getInstance(context).scheduleLoad(delay + 15);
            }
        } catch (Exception ignored) {
        }
    }
}
