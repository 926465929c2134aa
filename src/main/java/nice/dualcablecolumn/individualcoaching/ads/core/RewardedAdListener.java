/*
 * Events from a RewardedAd; onReward is separate from onAdClosed, and onAdLoaded passes back the
 * loader.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

public interface RewardedAdListener {

	void onReward();

	void onAdLoaded(RewardedAd adLoader);

	void onAdLoadFailed(String errMsg);

	void onAdDisplayed();

	void onAdDisplayFailed(String errMsg);

	void onAdClicked();

	void onAdClosed();

}
