// Stand-in for Google Mobile Ads (not part of it): one ad request. A non-empty unit id fills after
// a main-looper post, an empty one fails with no fill; each step is logged under the tag "AdMob".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class StandInRequest {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Result {
        void filled();

        void failed(int code, String message);
    }

    public static void load(final String kind, final String unitId, final Result result) {
        Log.i("AdMob", kind + " request " + unitId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    Log.i("AdMob", kind + " no fill");
                    result.failed(LoadAdError.NO_FILL, "No fill");
                } else {
                    Log.i("AdMob", kind + " loaded " + unitId);
                    result.filled();
                }
            }
        });
    }
}
