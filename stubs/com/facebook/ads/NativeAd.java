// Stand-in for the Facebook Audience Network SDK: a native ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase<NativeAd.NativeLoadAdConfig> {
    public NativeAd(Context context, String placementId) {
        // The context is ignored in this stub.
        super(placementId);
    }

    public static class NativeLoadAdConfig extends StandInAd.LoadAdConfig {
        NativeLoadAdConfig(AdListener listener) {
            super(listener);
        }
    }

    @Override
    protected NativeLoadAdConfig config(AdListener listener) {
        return new NativeLoadAdConfig(listener);
    }
}
