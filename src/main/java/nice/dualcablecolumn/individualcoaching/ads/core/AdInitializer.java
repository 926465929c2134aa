/*
 * Starts background preloading of interstitial and rewarded ads on both ad networks, calling the
 * interstitial helper and then the rewarded one. For each format the platform preferred for that
 * format gets the smaller scheduleRefill value and the other network gets the larger one. The two
 * helpers share only the application context obtained in initAll.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

import android.content.Context;

import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatform;
import nice.dualcablecolumn.individualcoaching.ads.util.AdPlatformResolver;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.core.interstitial2.InterstitialManager;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded2.AdCache;
import nice.dualcablecolumn.individualcoaching.ads.core.dispatch.AdRouter;
import nice.dualcablecolumn.individualcoaching.ads.core.rewarded.RewardedVideoCache;

/**
 * Starts interstitial and rewarded preloading once per app start. It does nothing when ad loading
 * is not allowed.
 */
public class AdInitializer {

	public static void initAll(Context context) {
		Context appContext = context.getApplicationContext();

		// If this check fails, neither format is scheduled. The Google caches are also gated by
		// canLoadGoogleAds inside each helper, so with Google blocked only the other network's
		// cache gets a schedule.
		if (!NetworkUtils.canLoadAds(appContext)) {
			return;
		}

		initInterstitialAds(appContext);

		initRewardedAds(appContext);
	}

	private static void initInterstitialAds(Context context) {
		AdPlatform platform = AdPlatformResolver.getInterstitialPlatform(context);

		// The preferred network is scheduled with 0 and the other with 3. Any platform value other
		// than FACEBOOK or GOOGLE schedules nothing for interstitials.
		switch (platform) {
			case FACEBOOK:
				AdRouter.scheduleLoads(context, 0);

				if (NetworkUtils.canLoadGoogleAds(context)) {
					InterstitialManager.getInstance(context)
						.scheduleRefill(3);
				}
				break;

			case GOOGLE:
				if (NetworkUtils.canLoadGoogleAds(context)) {
					InterstitialManager.getInstance(context)
						.scheduleRefill(0);
				}

				AdRouter.scheduleLoads(context, 3);
				break;

			default:
				break;
		}
	}

	private static void initRewardedAds(Context context) {
		AdPlatform platform = AdPlatformResolver.getRewardedPlatform(context);

		// This follows the interstitial pattern with 2 for the preferred cache and 4 for the
		// other. For example, GOOGLE gives AdCache 2 and RewardedVideoCache 4.
		switch (platform) {
			case FACEBOOK:
				RewardedVideoCache.getInstance(context)
					.scheduleRefill(2);

				if (NetworkUtils.canLoadGoogleAds(context)) {
					AdCache.getInstance(context)
						.scheduleRefill(4);
				}
				break;

			case GOOGLE:
				if (NetworkUtils.canLoadGoogleAds(context)) {
					AdCache.getInstance(context)
						.scheduleRefill(2);
				}

				RewardedVideoCache.getInstance(context)
					.scheduleRefill(4);
				break;

			default:
				break;
		}
	}

}
