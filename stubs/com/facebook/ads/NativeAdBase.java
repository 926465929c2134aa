// Stand-in for the Facebook Audience Network SDK: the assets and view binding that native ads
// share. The assets are made from the placement id; binding a view reports the impression, and a
// tap on a clickable view reports the click.
package com.facebook.ads;

import android.util.Log;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase<C extends StandInAd.LoadAdConfig> extends StandInAd<C> {
    private List<View> clickables;

    protected NativeAdBase(String placementId) {
        super(placementId);
    }

    @Override
    protected void onFilled() {
        if (listener instanceof NativeAdListener) ((NativeAdListener) listener).onMediaDownloaded(this);
    }

    public String getAdvertiserName() {
        return "Advertiser " + placementId;
    }

    public String getAdBodyText() {
        return "Sponsored content for placement " + placementId;
    }

    public String getAdSocialContext() {
        return "Stand-in network";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        clickables = clickableViews;
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    Log.i("FacebookAds", getClass().getSimpleName() + " clicked " + placementId);
                    if (listener != null) listener.onAdClicked(NativeAdBase.this);
                }
            });
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                impression();
            }
        });
    }

    public void unregisterView() {
        if (clickables == null) return;
        for (View v : clickables) v.setOnClickListener(null);
        clickables = null;
    }
}
