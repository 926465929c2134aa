// Stand-in for the Pangle SDK: a rewarded video; showing it reports show, completion, the reward
// check and close on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTRewardVideoAd {
    private final String codeId;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Pangle", "reward video shown " + codeId);
                if (listener == null) return;
                listener.onAdShow();
                listener.onVideoComplete();
                // Here the reward is always verified with amount 1 and name "reward", and no video
                // plays before close.
                listener.onRewardVerify(true, 1, "reward");
                listener.onAdClose();
            }
        });
    }
}
