/*
 * Callback set for an ad's load, load failure, display, display failure, click and close.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

public interface NewestButtocksListener {

    void onAdLoaded();

    void onAdLoadFailed(String errorMessage);

    void onAdDisplay();

    void onAdDisplayFailed(String errorMessage);

    void onAdClick();

    void onAdClosed();

}
