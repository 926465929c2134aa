// Stand-in for Google Mobile Ads: a banner view. Once filled it shows a plain labelled block of
// its size and reports the impression; a() destroys it and logs that.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(15, 157, 88));
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        setText("AdMob banner " + adUnitId);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.width * density));
        setMinHeight((int) (size.height * density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Fills on any non-empty unit id without a network call, unlike the SDK; an empty id
        // reports no fill.
        StandInRequest.load("AdView", adUnitId, new StandInRequest.Result() {
            @Override
            public void filled() {
                if (destroyed || listener == null) return;
                // Impression comes with the load here, not when the banner is actually seen.
                listener.R();
                listener.L();
            }

            @Override
            public void failed(int code, String message) {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError(code, message));
            }
        });
    }

    public void a() {
        destroyed = true;
        Log.i("AdMob", "AdView destroyed " + adUnitId);
    }
}
