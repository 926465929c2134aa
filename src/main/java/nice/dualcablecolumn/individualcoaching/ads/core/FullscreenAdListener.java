/*
 * Events from a FullscreenAd; onAdLoaded hands back the loader so the receiver can show it.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

public interface FullscreenAdListener {

	void onAdLoaded(FullscreenAd adLoader);

	void onAdLoadFailed(String errMsg);

	void onAdDisplayed();

	void onAdDisplayFailed(String errMsg);

	void onAdClicked();

	void onAdClosed();

}
