// Stand-in for Unity Ads (not served as a jar). Unity preloads its placements itself, so every
// named placement is ready; show() plays it on the main looper and tells each registered listener
// how the view ended: completed, unless a test's own call to setViewOutcome says the player skipped.
// Each step is logged under the tag "UnityAds".
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static FinishState viewOutcome = FinishState.COMPLETED;

    /** For tests only: how the player's views end from now on. */
    public static void setViewOutcome(FinishState outcome) {
        viewOutcome = outcome;
    }

    public static boolean isReady(String placementId) {
        return !TextUtils.isEmpty(placementId);
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IUnityAdsListener> current;
                synchronized (UnityAds.class) {
                    current = new ArrayList<>(listeners);
                }
                Log.i("UnityAds", "shown " + placementId);
                for (IUnityAdsListener l : current) l.onUnityAdsStart(placementId);
                Log.i("UnityAds", viewOutcome + " " + placementId);
                for (IUnityAdsListener l : current) l.onUnityAdsFinish(placementId, viewOutcome);
            }
        });
    }
}
