// Stand-in for the Pangle SDK: loads feed, full-screen and rewarded video ads. A non-empty code id
// fills after a main-looper post, an empty one fails with no fill. Logged under the tag "Pangle".
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;

public class TTAdNative {
    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(java.util.List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private interface Fill {
        void filled(String codeId);

        void failed();
    }

    private static void request(final String kind, final AdSlot slot, final Fill fill) {
        Log.i("Pangle", kind + " request " + slot.codeId);
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Every non-empty code id fills here and an empty one fails with code 20001, with
                // no network request; the real SDK answers from its ad server.
                if (TextUtils.isEmpty(slot.codeId)) {
                    Log.i("Pangle", kind + " no fill");
                    fill.failed();
                } else {
                    Log.i("Pangle", kind + " loaded " + slot.codeId);
                    fill.filled(slot.codeId);
                }
            }
        });
    }

    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        request("feed", slot, new Fill() {
            public void filled(String codeId) {
                listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(codeId)));
            }

            public void failed() {
                listener.onError(20001, "no fill");
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        request("full screen video", slot, new Fill() {
            public void filled(String codeId) {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(codeId));
                listener.onFullScreenVideoCached();
            }

            public void failed() {
                listener.onError(20001, "no fill");
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        request("reward video", slot, new Fill() {
            public void filled(String codeId) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(codeId));
                listener.onRewardVideoCached();
            }

            public void failed() {
                listener.onError(20001, "no fill");
            }
        });
    }
}
