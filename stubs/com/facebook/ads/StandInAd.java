// Stand-in for the Facebook Audience Network SDK (not part of it): what every stand-in ad shares.
// A request for a non-empty placement fills after a main-looper post; an empty one fails with no
// fill. Each step is logged under the tag "FacebookAds" so a run can read it.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public abstract class StandInAd<C extends StandInAd.LoadAdConfig> implements Ad {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String placementId;
    protected AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    protected StandInAd(String placementId) {
        this.placementId = placementId;
    }

    public static class LoadAdConfig {
        final AdListener listener;

        protected LoadAdConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public C build() {
            return config(listener);
        }
    }

    protected abstract C config(AdListener listener);

    public Builder buildLoadAdConfig() {
        return new Builder();
    }

    public void loadAd(C config) {
        listener = config.listener;
        final String kind = getClass().getSimpleName();
        Log.i("FacebookAds", kind + " request " + placementId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    Log.i("FacebookAds", kind + " no fill");
                    if (listener != null) listener.onError(StandInAd.this, AdError.NO_FILL);
                    return;
                }
                loaded = true;
                Log.i("FacebookAds", kind + " loaded " + placementId);
                onFilled();
                if (listener != null) listener.onAdLoaded(StandInAd.this);
            }
        });
    }

    /** Runs just before onAdLoaded. */
    protected void onFilled() {
    }

    /** Reports the impression on the main looper. */
    protected void impression() {
        Log.i("FacebookAds", getClass().getSimpleName() + " impression " + placementId);
        if (listener != null) listener.onLoggingImpression(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
