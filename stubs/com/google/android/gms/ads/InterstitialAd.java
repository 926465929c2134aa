// Stand-in for Google Mobile Ads: an interstitial; b() is loaded, i() shows it, which reports
// opened, impression and closed on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInRequest.load("InterstitialAd", adUnitId, new StandInRequest.Result() {
            @Override
            public void filled() {
                loaded = true;
                if (listener != null) listener.R();
            }

            @Override
            public void failed(int code, String message) {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError(code, message));
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    public void i() {
        loaded = false;
        // Nothing is displayed: opened, impression and closed fire in one post, even without a
        // load, where the SDK shows a full-screen ad the user dismisses.
        StandInRequest.MAIN.post(new Runnable() {
            @Override
            public void run() {
                Log.i("AdMob", "InterstitialAd shown " + adUnitId);
                if (listener == null) return;
                listener.T();
                listener.L();
                listener.B();
            }
        });
    }
}
