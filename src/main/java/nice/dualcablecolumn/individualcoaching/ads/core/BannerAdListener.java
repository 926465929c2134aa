/*
 * Callbacks that CoreBannerAd forwards to its host for banner load, failure, click and display
 * events.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

public interface BannerAdListener {

	void onAdLoaded();

	void onAdLoadFailed(String errMsg);

	void onAdClicked();

	void onAdDisplayed();

}
