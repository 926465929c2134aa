// Stand-in for the Facebook Audience Network SDK: a rewarded video. show() reports impression,
// completion (the reward), then close, each on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class RewardedVideoAd extends StandInAd<StandInAd.LoadAdConfig> {
    public RewardedVideoAd(Context context, String placementId) {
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
                Log.i("FacebookAds", "RewardedVideoAd shown " + placementId);
                RewardedVideoAdListener l = (RewardedVideoAdListener) listener;
                impression();
                if (l != null) l.onRewardedVideoCompleted();
                if (l != null) l.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
