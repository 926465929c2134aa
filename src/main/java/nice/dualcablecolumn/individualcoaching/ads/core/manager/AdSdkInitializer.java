/*
 * Starts the TTAdSdk with a fixed app ID and single-process, coppa and GDPR flags, and records the
 * callback outcome in a static flag so later calls can skip init after success.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.manager;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkInitializer {
    /**
     * Only the init callbacks set this. Calls made before success arrives start TTAdSdk.init
     * again, and a failure resets it so the next initialize retries.
     */
    private static boolean initialized;

    private static TTAdConfig buildConfig() {
        // 构建广告配置信息
        return new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID") // 设置应用ID
                .supportMultiProcess(false) // 是否支持多进程
                .coppa(0) // 是否为儿童保护模式
                .setGDPR(0) // 是否符合GDPR规定
                .build(); // 构建配置信息
    }

    /**
     * The config is rebuilt on every call that reaches init.
     */
    private static void initSdk(Context context) {
        if (!initialized) {
            // 初始化广告SDK
            TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String message) {
                    // 初始化失败
                    initialized = false;
                }

                @Override
                public void success() {
                    // 初始化成功
                    initialized = true;
                }
            });
        }
    }

    /**
     * 初始化操作
     */
    public static void initialize(Context context) {
        // 初始化SDK操作
        initSdk(context);
    }
}
