// Stand-in for the Facebook Audience Network SDK: an interstitial. show() reports display,
// impression, then dismissal, each on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd extends StandInAd<StandInAd.LoadAdConfig> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    protected LoadAdConfig config(AdListener listener) {
        return new LoadAdConfig(listener);
    }

    public boolean show() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Log.i("FacebookAds", "InterstitialAd shown " + placementId);
                InterstitialAdListener l = (InterstitialAdListener) listener;
                if (l != null) l.onInterstitialDisplayed(InterstitialAd.this);
                impression();
                if (l != null) l.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
