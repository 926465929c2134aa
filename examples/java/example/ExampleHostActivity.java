/*
 * Drives each ad adapter and the billing wrapper once from a host activity, printing every
 * listener callback as a "[who] event" line through print. onCreate first builds all six objects
 * and then starts them. The interstitial is asked for its ad and shown straight away. The rewarded
 * and native ads are loaded and then shown from their own onAdLoaded callbacks. The banner is
 * created before loadAd2 is called. laterInTheGame must be called after onCreate, because it uses
 * the statistics and billing fields that onCreate sets.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import nice.dualcablecolumn.individualcoaching.billing.api.AdFlashBilling;
import nice.dualcablecolumn.individualcoaching.billing.api.AdFlashPurchasesListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.BackCrossStepListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.ErextensionMostWriter;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.HamstringMainmListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.HipAbductor;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.MakeCableCrosslListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.NewestButtocksListener;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.OtaryTorsoMachiAdapter;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.RehandExerciseWView;
import nice.dualcablecolumn.individualcoaching.flexorcarpiradialis.Squat;

/**
 * Plays the game's part: creates each adapter with a listener that prints every callback, and
 * calls each once. Rewarded and native ads are shown once loaded; the statistics event and the
 * purchase come later in the game, from laterInTheGame().
 */
public class ExampleHostActivity extends Activity {
    /**
     * Set only in onCreate; laterInTheGame and the listener bodies read these fields, so they rely
     * on onCreate having already run.
     */
    private OtaryTorsoMachiAdapter interstitial;
    private ErextensionMostWriter rewarded;
    private Squat nativeAd;
    private RehandExerciseWView banner;
    private HipAbductor statistics;
    private AdFlashBilling billing;

    /**
     * Writes to standard output rather than the Android log, so every line shows in the console of
     * whatever runs the activity; each callback below tags its line with the adapter's role.
     */
    static void print(String who, String event) {
        System.out.println("[" + who + "] " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new OtaryTorsoMachiAdapter(this, new NewestButtocksListener() {
            public void onAdLoaded() { print("interstitial", "onAdLoaded"); }
            public void onAdLoadFailed(String msg) { print("interstitial", "onAdLoadFailed " + msg); }
            public void onAdDisplay() { print("interstitial", "onAdDisplay"); }
            public void onAdDisplayFailed(String msg) { print("interstitial", "onAdDisplayFailed " + msg); }
            public void onAdClick() { print("interstitial", "onAdClick"); }
            public void onAdClosed() { print("interstitial", "onAdClosed"); }
        });
        rewarded = new ErextensionMostWriter(this, new HamstringMainmListener() {
            // The callback reads the field, not a local, so it relies on the adapter calling back
            // only after its constructor has returned and the assignment to rewarded is done.
            public void onAdLoaded() { print("rewarded", "onAdLoaded"); rewarded.show(); }
            public void onAdLoadFailed(String msg) { print("rewarded", "onAdLoadFailed " + msg); }
            public void onAdDisplay() { print("rewarded", "onAdDisplay"); }
            public void onAdDisplayFailed(String msg) { print("rewarded", "onAdDisplayFailed " + msg); }
            public void onAdClick() { print("rewarded", "onAdClick"); }
            public void onAdClosed() { print("rewarded", "onAdClosed"); }
            public void onReward() { print("rewarded", "onReward"); }
        });
        nativeAd = new Squat(this, new BackCrossStepListener() {
            // Same reliance as the rewarded listener: nativeAd must already be assigned when
            // onAdLoaded fires.
            public void onAdLoaded() { print("native", "onAdLoaded"); nativeAd.show(); }
            public void onAdLoadFailed(String msg) { print("native", "onAdLoadFailed " + msg); }
            public void onAdDisplay() { print("native", "onAdDisplay"); }
            public void onAdDisplayFailed(String msg) { print("native", "onAdDisplayFailed " + msg); }
            public void onAdClick() { print("native", "onAdClick"); }
            public void onAdClosed() { print("native", "onAdClosed"); }
        });
        banner = new RehandExerciseWView(this, new MakeCableCrosslListener() {
            public void onAdLoaded() { print("banner", "onAdLoaded"); }
            public void onAdLoadFailed(String msg) { print("banner", "onAdLoadFailed " + msg); }
            public void onAdDisplay() { print("banner", "onAdDisplay"); }
            public void onAdDisplayFailed(String msg) { print("banner", "onAdDisplayFailed " + msg); }
            public void onAdClick() { print("banner", "onAdClick"); }
            public void onAdClosed() { print("banner", "onAdClosed"); }
        });
        // HipAbductor takes no listener; its one use here is the statistics call in
        // laterInTheGame.
        statistics = new HipAbductor(this);
        billing = new AdFlashBilling(this, new AdFlashPurchasesListener() {
            public void onPurchaseSuccess(String data) { print("billing", "onPurchaseSuccess " + data); }
            public void onPurchasePending(String data) { print("billing", "onPurchasePending " + data); }
            public void onPurchaseFailed(String msg) { print("billing", "onPurchaseFailed " + msg); }
            public void onLaunchBillingFlow(String msg) { print("billing", "onLaunchBillingFlow " + msg); }
        });

        // getAd's result is only printed, and show runs whatever it returned, so the
        // interstitial's listener is what reports whether anything was displayed.
        print("game", "interstitial getAd: " + interstitial.getAd());
        interstitial.show();
        rewarded.loadAd(0);
        nativeAd.loadAd(0);
        banner.create(0, 1);
        banner.loadAd2();
    }

    public void laterInTheGame() {
        // Both values are fixed strings; the purchase outcome comes back through the billing
        // listener from onCreate, printed as success, pending or failed.
        statistics.statistics("level_end");
        billing.pay("coins_100");
    }
}
