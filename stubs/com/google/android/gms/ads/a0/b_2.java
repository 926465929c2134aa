// Stand-in for Google Mobile Ads: a rewarded ad; b() loads it, a() is loaded, c() shows it, which
// reports shown, the reward and closed on the main looper.
package com.google.android.gms.ads.a0;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.StandInRequest;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l;

public class b_2 {
    private final String adUnitId;
    private boolean loaded;

    public b_2(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void b(e_2 request, final d_2 callback) {
        StandInRequest.load("RewardedAd", adUnitId, new StandInRequest.Result() {
            @Override
            public void filled() {
                loaded = true;
                callback.c();
            }

            @Override
            public void failed(int code, String message) {
                callback.b(new l(code, message));
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    public void c(Activity activity, final c_2 callback) {
        loaded = false;
        StandInRequest.MAIN.post(new Runnable() {
            @Override
            public void run() {
                Log.i("AdMob", "RewardedAd shown " + adUnitId);
                callback.d();
                callback.e(new a_2());
                callback.a();
            }
        });
    }
}
