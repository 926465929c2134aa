/*
 * Callback set for an ad's load, load failure, display, display failure, click and close.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

public interface MakeCableCrosslListener {

    void onAdLoaded();

    void onAdLoadFailed(String errorMsg);

    void onAdDisplay();

    void onAdDisplayFailed(String errorMsg);

    void onAdClick();

    void onAdClosed();

}
