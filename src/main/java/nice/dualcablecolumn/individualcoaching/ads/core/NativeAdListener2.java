/*
 * Callbacks for NativeAd2; onAdLoaded passes back the loader that produced the ad.
 */
package nice.dualcablecolumn.individualcoaching.ads.core;

public interface NativeAdListener2 {

	void onAdLoaded(NativeAd2 adLoader);

	void onAdLoadFailed(String errMsg);

	void onAdClicked();

	void onAdDisplayed();

	void onAdDisplayFailed(String errMsg);

}
