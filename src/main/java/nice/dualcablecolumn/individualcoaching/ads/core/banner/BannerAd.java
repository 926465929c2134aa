/*
 * Builds and loads one banner view per load call, picking its unit id at random from the
 * configured banner ids. The caller sets a BannerListener, then calls load. The SDK callbacks log
 * analytics events and forward them to the listener, which receives the AdView in onBannerLoaded
 * and is left to attach it. The size code given to the constructor maps to one of three AdSize
 * constants, and destroy acts only on the view from the latest load.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.core.config2.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

public class BannerAd {
    private final Activity activity;
    private final Context context;
    private BannerListener listener;
    private final int size;
    /**
     * Replaced on every load call, so destroy only reaches the view created by the last load.
     */
    private AdView adView;

    public BannerAd(Activity activity, int i) {
        this.activity = activity;
        context = activity.getApplicationContext();
        // Read by load: codes 0, 1 and 2 pick distinct sizes, and any other value, such as 5 or
        // -1, falls back to the same size as 0.
        size = i;
    }

    // An id list containing "synWho" disables banners.
    public static boolean isEnabled(Context context) {
        List<String> bannerIds = AdConfig.getBannerIds(context);
        if (bannerIds == null || bannerIds.isEmpty()) {
            return false;
        }
        return !bannerIds.contains("synWho");
    }

    public void destroy() {
        // Before the first load adView is null, so nothing happens. Any exception thrown by the
        // view is swallowed.
        try {
            if (adView != null) {
                adView.a();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when there are no ids, when the list holds "synWho", or on any exception.
     * Otherwise it returns a uniformly random entry: with three ids, nextInt(3) gives index 0, 1
     * or 2.
     */
    public String pickAdUnitId() {
        try {
            List<String> bannerIds = AdConfig.getBannerIds(this.context);
            if (bannerIds != null && !bannerIds.isEmpty()) {
                if (bannerIds.contains("synWho")) {
                    return null;
                }
                return bannerIds.get(new Random().nextInt(bannerIds.size()));
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void load() {
        String adUnitId = pickAdUnitId();
        // A null or empty id reports failure through the listener, if one is set, and no view is
        // created. With no listener the call simply returns.
        if (TextUtils.isEmpty(adUnitId)) {
            if (this.listener != null) {
                this.listener.onAdLoadFailed("placementId is Invalid");
                return;
            }
            return;
        }
        // A new view is built on every call, using the application context rather than the
        // activity.
        AdView adView = new AdView(this.context);
        this.adView = adView;
        adView.setAdUnitId(adUnitId);
        if (0 == this.size) {
            this.adView.setAdSize(AdSize.a);
        } else if (1 == this.size) {
            this.adView.setAdSize(AdSize.c);
        } else if (2 == this.size) {
            this.adView.setAdSize(AdSize.e);
        } else {
            this.adView.setAdSize(AdSize.a);
        }
        // Each callback reads listener at call time, so a listener set after load still receives
        // later events.
        AdListener adListener = new AdListener() {
            @Override
            public void B() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A null error is still logged, with code 0 and an empty message, which gives
                // event "9385_0".
                String msg = "";
                int errorCode = 0;
                if (error != null) {
                    msg = error.c();
                    errorCode = error.a();
                }
                AdAnalytics.logErrorEvent(BannerAd.this.context, "9385_" + errorCode, msg);
                if (BannerAd.this.listener != null) {
                    BannerAd.this.listener.onAdLoadFailed(msg);
                }
            }

            @Override
            public void L() {
                super.L();
                AdAnalytics.logEvent(BannerAd.this.context, "9762");
                if (BannerAd.this.listener != null) {
                    BannerAd.this.listener.onAdDisplayed();
                }
            }

            @Override
            public void N() {
                AdAnalytics.logEvent(BannerAd.this.context, "6287");
            }

            @Override
            public void R() {
                AdAnalytics.logEvent(BannerAd.this.context, "6289");
                if (BannerAd.this.listener != null) {
                    // Hands over the view held in the field, which a later load call would already
                    // have replaced.
                    BannerAd.this.listener.onBannerLoaded(BannerAd.this.adView);
                }
            }

            @Override
            public void T() {
                AdAnalytics.logEvent(BannerAd.this.context, "7846");
                if (BannerAd.this.listener != null) {
                    BannerAd.this.listener.onAdClicked();
                }
            }
        };
        this.adView.setAdListener(adListener);
        // Logged once per load call that gets past the id check, before the request is sent.
        AdAnalytics.logEvent(this.context, "6288");
        this.adView.loadAd(new AdRequest.Builder().d());
    }

    public void setListener(BannerListener bannerListener) {
        this.listener = bannerListener;
    }

    public interface BannerListener {
        void onAdClicked();

        void onAdDisplayed();

        void onAdLoadFailed(String str);

        void onBannerLoaded(AdView adView);
    }
}
