// Stand-in for Google Mobile Ads: the ad request that banners and interstitials take.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
