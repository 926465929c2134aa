// Stand-in for the Facebook Audience Network SDK: a native banner ad.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase<StandInAd.LoadAdConfig> {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    protected LoadAdConfig config(AdListener listener) {
        return new LoadAdConfig(listener);
    }
}
