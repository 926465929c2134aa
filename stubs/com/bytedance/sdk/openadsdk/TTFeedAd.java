// Stand-in for the Pangle SDK: a feed ad's assets, made from its code id. Registered views report
// a click when tapped.
package com.bytedance.sdk.openadsdk;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTFeedAd {
    private final String codeId;

    TTFeedAd(String codeId) {
        this.codeId = codeId;
    }

    public String getTitle() {
        return "Pangle ad " + codeId;
    }

    public String getDescription() {
        return "Sponsored content for code " + codeId;
    }

    public String getButtonText() {
        return "Download";
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews) {
        Log.i("Pangle", "feed shown " + codeId);
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    Log.i("Pangle", "feed clicked " + codeId);
                }
            });
        }
    }
}
