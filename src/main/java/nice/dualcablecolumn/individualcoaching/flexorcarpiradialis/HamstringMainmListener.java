/*
 * Receives ErextensionMostWriter's rewarded-ad events and reward, each called on a newly started
 * thread, not the UI thread.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

public interface HamstringMainmListener {

    void onAdLoaded();

    void onAdLoadFailed(String errorMsg);

    void onAdDisplay();

    void onAdDisplayFailed(String errorMsg);

    void onAdClick();

    void onAdClosed();

    void onReward();

}
