// Stand-in for the Pangle SDK (not served as a jar): init answers after a main-looper post, and
// the ad manager hands out loaders. Logged under the tag "Pangle".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class TTAdSdk {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Pangle", "init " + config.appId);
                if (TextUtils.isEmpty(config.appId)) {
                    callback.fail(4000, "no app id");
                } else {
                    callback.success();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
