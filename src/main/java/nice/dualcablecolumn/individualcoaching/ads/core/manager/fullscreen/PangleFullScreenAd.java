/*
 * Wraps one full-screen video ad unit from the TTAdSdk. loadAd requests the video for codeId; on
 * success it stores the SDK object and load time and adds itself to the PangleFullScreenAdManager
 * pool, which is how obtainAd can hand it out. show takes it out of the pool, attaches a callback
 * that logs analytics events and forwards display, click and close to the listener, then plays it.
 * The ad counts as usable only for 55 minutes after a successful load.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager.fullscreen;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAdListener;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class PangleFullScreenAd extends FullscreenAd {
    /**
     * This may be null, and every callback checks it before use. It must be set before loadAd for
     * load results to be reported.
     */
    private FullscreenAdListener listener;
    private TTFullScreenVideoAd ttAd;
    /**
     * This is the wall-clock time of the successful load, which isCacheValid uses.
     */
    private long loadTime;
    private final Context context;
    /**
     * PangleFullScreenAdManager compares this to avoid pooling two ads for the same unit.
     */
    public String codeId;

    public PangleFullScreenAd(Context context, String id) {
        this.context = context;
        this.codeId = id;
    }

    @Override
    public boolean isInvalidated() {
        return !isCacheValid();
    }

    @Override
    public void setAdListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // 无实际操作
    }

    @Override
    public void show(Activity anchor) {
        // 从缓存池中移除当前广告
        PangleFullScreenAdManager.getInstance(context).removeAd(this);
        // The pool entry is dropped before this check, so an ad that is shown, or that has no
        // video, is never returned by obtainAd again.
        if (ttAd == null) {
            return;
        }
        ttAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            public void onAdShow() {
                // 展示时打点
                AdAnalytics.logEvent(context, "tt2962");
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }

            public void onAdVideoBarClick() {
                // 点击广告时打点
                AdAnalytics.logEvent(context, "tt2159");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            public void onAdClose() {
                // 关闭时打点
                AdAnalytics.logEvent(context, "tt4371");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            public void onVideoComplete() {
                // 播放完成时打点
                AdAnalytics.logEvent(context, "tt3618");
            }

            public void onSkippedVideo() {
                // 跳过视频时打点
                AdAnalytics.logEvent(context, "tt4238");
            }
        });
        // The interaction listener is attached before playback so onAdShow is not missed.
        ttAd.showFullScreenVideoAd(anchor);
    }

    /**
     * An ad loaded 54 minutes ago is valid and one loaded 55 minutes ago is not. An ad that never
     * loaded is always invalid.
     */
    public boolean isCacheValid() {
        if (ttAd == null) {
            return false;
        }
        // 加载后55分钟内有效
        return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
    }

    @Override
    public void destroy() {
        // 无实际操作
    }

    public void loadAd() {
        try {
            // 创建广告加载器
            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
            // The request is asynchronous: this method returns right after logging the start
            // event, and the result arrives in the listener below.
            adNative.loadFullScreenVideoAd(new AdSlot.Builder()
                    .setCodeId(codeId)
                    .build(), new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // 加载失败时打点
                    AdAnalytics.logEvent(context, "tt5223");
                    if (listener != null) {
                        // Only the SDK message is passed on; the error code is dropped. ttAd stays
                        // null, so the ad remains invalid and is never pooled.
                        listener.onAdLoadFailed(message);
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                    // 无实际操作
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // Only a successful load fills ttAd and loadTime, making isCacheValid true.
                    ttAd = ad;
                    loadTime = System.currentTimeMillis();
                    // 有广告添加到管理器
                    PangleFullScreenAdManager.getInstance(context).addAd(PangleFullScreenAd.this);
                    // 加载成功时打点
                    AdAnalytics.logEvent(context, "tt2503");
                    if (listener != null) {
                        listener.onAdLoaded(PangleFullScreenAd.this);
                    }
                }
            });
            // 发起加载时打点
            AdAnalytics.logEvent(context, "tt2800");
        } catch (Exception ignored) {
        }
    }
}
