/*
 * Hands a Facebook NativeAd from launch to a newly started activity through a static field, then
 * builds a full-screen view from the ad's advertiser name, body text and call to action. launch
 * must run before the activity's onCreate. onCreate takes the ad and clears the field, so each
 * handed-over ad is shown at most once. A second launch before the first onCreate overwrites the
 * pending ad. Theme and orientation travel as Intent extras.
 */
package nice.dualcablecolumn.individualcoaching.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.stickman.war.iliad.R;

import java.util.Arrays;

/**
 * Shows one loaded Facebook native ad full screen: its title, body and call to action, with a
 * close button. Theme 1 is dark, else light; orientation 1 is landscape, else portrait.
 */
public class FacebookNativeAdActivity extends Activity {

    // An ad cannot travel in an Intent, so launch hands it over here.
    private static NativeAd pendingAd;

    public static void launch(Context context, NativeAd nativeAd, int theme, int orientation) {
        pendingAd = nativeAd;
        Intent intent = new Intent(context, FacebookNativeAdActivity.class);
        intent.putExtra("theme", theme);
        intent.putExtra("orientation", orientation);
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity, such as the application,
        // start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAd nativeAd = pendingAd;
        // Clearing the field at once drops the static reference, so if this activity is created
        // again it finds null and finishes instead of showing the same ad twice.
        pendingAd = null;
        if (nativeAd == null) {
            finish();
            return;
        }
        // Any value other than 1, including the default 0 when the extra is missing, gives
        // portrait.
        setRequestedOrientation(getIntent().getIntExtra("orientation", 0) == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_facebook_native_ad);

        boolean dark = getIntent().getIntExtra("theme", 0) == 1;
        View root = findViewById(R.id.ad_root);
        root.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        TextView title = findViewById(R.id.native_ad_title);
        TextView body = findViewById(R.id.native_ad_body);
        TextView callToAction = findViewById(R.id.native_ad_call_to_action);
        title.setText(nativeAd.getAdvertiserName());
        title.setTextColor(dark ? Color.WHITE : Color.BLACK);
        body.setText(nativeAd.getAdBodyText());
        body.setTextColor(dark ? Color.LTGRAY : Color.DKGRAY);
        callToAction.setText(nativeAd.getAdCallToAction());

        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MediaView media = findViewById(R.id.native_icon_view);
        // Only the title and call-to-action views are registered as clickable; the body text and
        // close button are not, and the view found under native_icon_view is passed as the ad's
        // MediaView.
        nativeAd.registerViewForInteraction(root, media, Arrays.<View>asList(title, callToAction));
    }
}
