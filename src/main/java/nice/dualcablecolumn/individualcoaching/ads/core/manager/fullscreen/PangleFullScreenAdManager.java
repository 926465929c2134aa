/*
 * Keeps a process-wide pool of loaded full-screen video ads and refills it from the interstitial
 * IDs in RemoteConfig. scheduleLoad, or delayed message 211, starts fetchAds. fetchAds drops
 * expired ads, picks IDs not yet pooled by rotation, sets the loading flag with a one-minute
 * timeout (message 210), and hands the IDs to loadSequentially, which loads them one every 3
 * seconds. Each loaded ad adds itself through addAd, obtainAd removes the first valid ad, and show
 * removes the ad it plays. The handler uses the main looper, so the delayed steps run on the main
 * thread.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nice.dualcablecolumn.individualcoaching.ads.core.FullscreenAd;
import nice.dualcablecolumn.individualcoaching.ads.core.manager.RemoteConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;

public class PangleFullScreenAdManager {

    /**
     * This is created on the first getInstance with the context passed then, and later contexts
     * are ignored.
     */
    private static volatile PangleFullScreenAdManager instance = null;

    private final Context context;

    // 已加载的全屏广告缓存池
    static final List<PangleFullScreenAd> adPool = Collections.synchronizedList(new LinkedList<>());

    /**
     * This is true from the start of a batch until loadSequentially runs out of IDs or the
     * one-minute timeout fires. While it is true, fetchAds returns at once.
     */
    private boolean loading;

    /**
     * Starting at Integer.MAX_VALUE makes the first nextCodeId call exceed the list size and
     * choose a random start.
     */
    private int rotateIndex = Integer.MAX_VALUE;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The timeout clears loading even if the batch is unfinished, which allows a new
                // fetch. Steps of the old batch that are already posted still run.
                case 210: // 加载超时
                    loading = false;
                    break;
                case 211: // 预加载启动
                    // scheduleLoad posts this message after its delay.
                    startLoading();
                    break;
            }
        }
    };

    public PangleFullScreenAdManager(Context context) {
        this.context = context;
    }

    public static PangleFullScreenAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PangleFullScreenAdManager.class) {
                if (instance == null) {
                    // Double-checked locking on the volatile field means only one instance is
                    // made, even when several threads call at once.
                    instance = new PangleFullScreenAdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 清理过期的广告
     */
    private void removeExpired() {
        try {
            if (adPool == null || adPool.isEmpty()) {
                return;
            }
            // Ads past their 55-minute window, or never loaded, are removed in place through the
            // iterator.
            Iterator<PangleFullScreenAd> iterator = adPool.iterator();
            while (iterator.hasNext()) {
                PangleFullScreenAd ad = iterator.next();
                if (ad == null) {
                    continue;
                }
                // 清理过期的广告
                if (!ad.isCacheValid()) {
                    iterator.remove();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 开始加载视频广告
     */
    public void startLoading() {
        // 拉取所有广告
        fetchAds();
    }

    /**
     * 加载全屏广告
     */
    private void fetchAds() {
        try {
            if (loading) { // 正在加载全屏视频
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(context)) { // 当前无网络
                return;
            }
            List<String> ids = RemoteConfig.getInterstitialIds(context);
            if (ids == null || ids.isEmpty()) { // 没有配置Pangle广告位ID
                return;
            }
            if (ids.contains("synWho")) { // 广告被停
                return;
            }
            // 清理过期的广告
            removeExpired();
            // The pool target equals the number of configured IDs, so with 3 IDs and 3 valid
            // pooled ads nothing is loaded.
            if (adPool.size() >= ids.size()) { // 缓存列表已存满
                return;
            }
            List<String> results = new ArrayList<>();
            // nextCodeId is called once per configured ID, so one pass covers the list. With IDs
            // A, B, C and the index at 1, the order is C, A, B.
            for (Object ignoredId : ids) {
                String id = nextCodeId();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                // IDs already in the pool are skipped, so a pool holding A leads to loading only B
                // and C.
                if (containsCodeId(id)) { // 该广告已添加
                    continue;
                }
                results.add(id);
            }
            if (results.isEmpty()) { // 无需加载的广告
                return;
            }
            loading = true;
            // 每批加载都重新计时1分钟超时
            if (handler != null) {
                handler.removeMessages(210);
                handler.sendEmptyMessageDelayed(210, TimeUnit.MINUTES.toMillis(1));
            }
            // 开始加载全屏广告
            loadSequentially(results);
        } catch (Exception ignored) {
        }
    }

    /**
     * 检测该广告ID是否已添加
     */
    private boolean containsCodeId(String id) {
        try {
            if (adPool == null || adPool.isEmpty()) { // 没有加载过任何广告
                return false;
            }
            for (PangleFullScreenAd ad : adPool) {
                if (ad == null) {
                    continue;
                }
                if (TextUtils.equals(id, ad.codeId)) { // 该广告已添加
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 逐个加载广告
     */
    private void loadSequentially(final List<String> codeIds) {
        try {
            // The list is drained one ID per step, and reaching empty ends the batch by clearing
            // loading and its timeout.
            if (codeIds == null || codeIds.isEmpty()) { // 所有广告加载完成
                loading = false;
                if (handler != null && handler.hasMessages(210)) {
                    handler.removeMessages(210); // 清理超时
                }
                return;
            }
            // Taking and removing the head makes the same shared list shrink on each call. For
            // example, [A, B] loads A now, loads B 3 seconds later, and ends 3 seconds after that.
            Iterator<String> iterator = codeIds.iterator();
            // 获取列表的第一个广告ID
            String id = iterator.next();
            // 删除该广告ID
            iterator.remove();
            // 创建该ID的广告
            PangleFullScreenAd pangleAd = new PangleFullScreenAd(context, id);
            // 加载Pangle全屏广告
            pangleAd.loadAd();
            // 延迟3秒加载下一个
            if (handler != null) {
                // The next step waits a fixed 3 seconds whether or not the previous load has
                // returned. Load results arrive on their own through each ad's callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSequentially(codeIds);
                    }
                }, TimeUnit.SECONDS.toMillis(3));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 从缓存中移除广告
     */
    public void removeAd(PangleFullScreenAd ad) {
        // PangleFullScreenAd.show calls this, and an ad not in the pool is ignored.
        try {
            if (adPool.isEmpty()) { // 缓存列表为空
                return;
            }
            if (adPool.contains(ad)) { // 该广告已在缓存列表中
                adPool.remove(ad);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取缓存广告
     */
    public FullscreenAd obtainAd() {
        PangleFullScreenAd ad;
        // A request event is logged first, then one of three outcome events: empty pool, no valid
        // ad, or success.
        AdAnalytics.logEvent(context, "tt8030");
        if (adPool.isEmpty()) { // 缓存列表为空
            AdAnalytics.logEvent(context, "tt2155");
            return null;
        }
        // Holding the list's own lock makes the check-and-remove loop atomic with other locked
        // access. Expired ads are dropped along the way, so [expired, valid, valid] returns the
        // second ad and keeps the third.
        synchronized (adPool) {
            do {
                if (!adPool.isEmpty()) {
                    ad = adPool.remove(0);
                } else { // 缓存列表为空
                    ad = null;
                }
            } while (ad != null && !ad.isCacheValid());  // 直到获取可用的广告
        }
        if (ad == null) { // 没有可用的广告
            AdAnalytics.logEvent(context, "tt3714");
        } else {
            // 成功获取广告时打点
            AdAnalytics.logEvent(context, "tt8603");
        }
        return ad;
    }

    /**
     * 轮询获取广告位ID
     */
    public String nextCodeId() {
        try {
            List<String> codeIds = RemoteConfig.getInterstitialIds(context);
            if (codeIds == null || codeIds.isEmpty()) { // 没有配置广告位ID
                return null;
            }
            if (codeIds.contains("synWho")) { // 广告被停
                return null;
            }
            // A random start in 0..size-1 is chosen when the saved index exceeds the list size, as
            // on first use or after the list shrinks.
            if (rotateIndex > codeIds.size()) {
                Random random = new Random();
                rotateIndex = random.nextInt(codeIds.size());
            }
            // 使用随机值加1的递增轮询，避免访问越界
            rotateIndex++;
            // Because the index is incremented before it is read, the random start itself is
            // passed over. With 4 IDs and a roll of 3, the index becomes 4, wraps to 0, and index
            // 0 is returned.
            if (rotateIndex >= codeIds.size()) { // 当前广告ID已达列表末尾
                rotateIndex = 0; // 重置索引
            }
            return codeIds.get(rotateIndex);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 缓存广告
     */
    public void addAd(PangleFullScreenAd ad) {
        try {
            // A repeated add of the same object is ignored, but ads with the same codeId are not
            // checked here.
            if (adPool.contains(ad)) { // 该广告已添加
                return;
            }
            synchronized (adPool) {
                adPool.add(ad);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 延迟加载全屏广告
     */
    public synchronized void scheduleLoad(int delay) {
        // The delay is in seconds. A positive delay posts 211 only if none is pending, so repeated
        // calls do not stack. Zero or negative starts loading immediately.
        if (delay > 0) {
            if (handler != null && !handler.hasMessages(211)) {
                handler.sendEmptyMessageDelayed(211, TimeUnit.SECONDS.toMillis(delay));
            }
            return;
        }
        startLoading();
    }

}
