/*
 * Shows a Pangle TTFeedAd that launch hands over through a static field. onCreate takes the ad,
 * clears the field and finishes at once when none is pending. Otherwise it fills in the title,
 * description and button text and registers the views for clicks, with the mode extra choosing
 * which view counts as clickable.
 */
package nice.dualcablecolumn.individualcoaching.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.stickman.war.iliad.R;

import java.util.Collections;

/**
 * Shows one loaded Pangle feed ad full screen with a close button. In mode 1 the whole ad is
 * clickable, else only its button.
 */
public class TInterstitialActivity extends Activity {

    // An ad cannot travel in an Intent, so launch hands it over here.
    private static TTFeedAd pendingAd;

    public static void launch(Context context, TTFeedAd feedAd, int mode) {
        pendingAd = feedAd;
        Intent intent = new Intent(context, TInterstitialActivity.class);
        intent.putExtra("mode", mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTFeedAd feedAd = pendingAd;
        // Taking and clearing the field makes each ad usable once; a recreated activity finds null
        // and finishes.
        pendingAd = null;
        if (feedAd == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_t_interstitial);
        ((TextView) findViewById(R.id.native_ad_title)).setText(feedAd.getTitle());
        ((TextView) findViewById(R.id.native_ad_body)).setText(feedAd.getDescription());
        TextView button = findViewById(R.id.native_ad_call_to_action);
        button.setText(feedAd.getButtonText());

        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup root = findViewById(R.id.ad_root);
        // Mode 1 registers the whole root, so a tap anywhere on the ad counts as a click; any
        // other value, including the default 0 when the extra is missing, limits clicks to the
        // call-to-action button.
        View clickable = getIntent().getIntExtra("mode", 0) == 1 ? root : button;
        // The root is passed as the ad's container in both modes; only the clickable list changes.
        feedAd.registerViewForInteraction(root, Collections.singletonList(clickable));
    }
}
