// Stand-in for the Facebook Audience Network SDK: a banner view. Once filled it shows a plain
// labelled block of the size's height and reports its impression.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final Banner banner;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        banner = new Banner(placementId);
        setText("Facebook banner " + placementId);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(59, 89, 152));
        setTextColor(Color.WHITE);
        setMinHeight((int) (size.height * context.getResources().getDisplayMetrics().density));
    }

    private static class Banner extends StandInAd<StandInAd.LoadAdConfig> {
        Banner(String placementId) {
            super(placementId);
        }

        @Override
        protected LoadAdConfig config(AdListener listener) {
            return new LoadAdConfig(listener);
        }

        @Override
        protected void onFilled() {
            // The impression is reported on a post right after fill, whether or not the view is on
            // screen; the real SDK logs it when the banner is shown.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    impression();
                }
            });
        }
    }

    public StandInAd<StandInAd.LoadAdConfig>.Builder buildLoadAdConfig() {
        return banner.buildLoadAdConfig();
    }

    public void loadAd(StandInAd.LoadAdConfig config) {
        banner.loadAd(config);
    }

    @Override
    public void destroy() {
        banner.destroy();
    }
}
