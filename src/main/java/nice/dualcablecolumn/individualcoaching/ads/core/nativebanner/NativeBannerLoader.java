/*
 * isEnabled and pickPlacementId both read AdConfig's native banner list. Each treats a missing or
 * empty list, or one containing the marker value, as switched off. load creates the SDK ad in a
 * field and attaches a listener that logs analytics and forwards errors, clicks and impressions to
 * a NativeBannerCallback. The banner view is built only on load and only when a callback is set,
 * so setListener must come before load. destroy releases the most recently created ad.
 */
package nice.dualcablecolumn.individualcoaching.ads.core.nativebanner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.stickman.war.iliad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nice.dualcablecolumn.individualcoaching.ads.core.config.AdConfig;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;

/**
 * Loads one native banner for a placement chosen at random from the native banner placement
 * list. On load it builds the banner view and passes it to the callback.
 */
public class NativeBannerLoader {

    private final Activity activity;
    private final Context context;
    private final int adSize;

    /**
     * onAdLoaded reads this field rather than its callback argument, so it always holds the ad
     * from the latest load call.
     */
    private NativeBannerAd ad;

    private NativeBannerCallback listener;

    public NativeBannerLoader(Activity activity, int adSize) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.adSize = adSize;
    }

    public static boolean isEnabled(Context context) {
        List<String> nativeBannerPlacements = AdConfig.getNativeBannerPlacements(context);
        if (nativeBannerPlacements == null || nativeBannerPlacements.isEmpty()) return false;
        if (nativeBannerPlacements.contains("synWho")) return false;
        return true;
    }

    private void populateView(RelativeLayout view, NativeBannerAd nativeBannerAd) {
        // Unregistering first releases any earlier view registration before the ad is bound to the
        // freshly inflated views.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = view.findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner_ad_layout, nativeAdLayout, false);
        // Inflating with attachToRoot false and then adding the view explicitly gives it layout
        // params from the container without attaching it twice.
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
        // Clearing the container first leaves exactly one options view, at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when there is no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button take clicks. The icon is passed to the SDK
        // separately as the MediaView.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    private RelativeLayout inflateContainer(NativeBannerAd ad) {
        // Inflated with no parent, so the caller receives a detached view it must attach itself.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.fb_native_banner_ad_parent, null, false);
        populateView(view, ad);
        return view;
    }

    public void destroy() {
        try {
            // Failures are swallowed, and the field keeps the destroyed ad.
            if (ad != null) ad.destroy();
        } catch (Exception e) {
            // ignore
        }
    }

    @Nullable
    public String pickPlacementId() {
        try {
            List<String> nativeBannerPlacements = AdConfig.getNativeBannerPlacements(context);
            if (nativeBannerPlacements == null || nativeBannerPlacements.isEmpty()) return null;

            if (nativeBannerPlacements.contains("synWho")) return null;

            // A uniform random pick on every call: with 4 placements, each index from 0 to 3 has a
            // 1-in-4 chance. The interstitial manager uses a round-robin cursor instead.
            int index = new Random().nextInt(nativeBannerPlacements.size());
            return nativeBannerPlacements.get(index);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public void load() {
        final String placementId = pickPlacementId();
        // An empty or null id fails synchronously inside load. That covers no configuration, the
        // marker value and a caught exception.
        if (TextUtils.isEmpty(placementId)) {
            if (listener != null) listener.onAdLoadFailed("placementId is Invalid");
            return;
        }
        ad = new NativeBannerAd(context, placementId);
        NativeAdListener adListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                int errorCode = adError != null ? adError.getErrorCode() : 0;
                String errorMsg = adError != null ? adError.getErrorMessage() : "";
                // A null error gives the event name "6324_0".
                AdAnalytics.logErrorEvent(context, "6324"
                        + "_" + errorCode, errorMsg);

                // Here the callback is told even when the SDK gives no error object, and it then
                // receives an empty message.
                if (listener != null) {
                    listener.onAdLoadFailed(errorMsg);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdAnalytics.logEvent(context, "9968");
                if (listener != null) {
                    // The view is inflated and populated only when someone is listening to receive
                    // it.
                    RelativeLayout view = inflateContainer(NativeBannerLoader.this.ad);
                    listener.onBannerLoaded(view);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdAnalytics.logEvent(context, "3816");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdAnalytics.logEvent(context, "8885");
                if (listener != null) {
                    listener.onAdDisplayed();
                }
            }
        };
        // Logged before the request is sent, so it precedes any listener event.
        AdAnalytics.logEvent(context, "9368");
        ad.loadAd(ad.buildLoadAdConfig()
                .withAdListener(adListener)
                .build());
    }

    public void setListener(NativeBannerCallback listener) {
        this.listener = listener;
    }

    /**
     * The callback also carries the built banner: onBannerLoaded receives a detached
     * RelativeLayout that the caller places into its own layout.
     */
    public interface NativeBannerCallback {
        void onAdDisplayed();

        void onAdClicked();

        void onAdLoadFailed(String msg);

        void onBannerLoaded(RelativeLayout view);
    }
}
