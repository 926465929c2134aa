// Stand-in for Google Mobile Ads: ad events, with the single-letter names the code overrides:
// R() loaded, T() opened, L() impression, B() closed, N() left the app (never sent here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void B() {
    }

    public void L() {
    }

    public void N() {
    }

    public void R() {
    }

    public void T() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
