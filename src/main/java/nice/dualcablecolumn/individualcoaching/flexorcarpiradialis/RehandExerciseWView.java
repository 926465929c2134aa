/*
 * Places a banner ad as an overlay on the activity's content, keeps its margins in line with the
 * chosen position and the display cutout, and forwards banner events to a MakeCableCrosslListener.
 * create stores the size and position; loadAd2 builds the CoreBannerAd, adds it hidden, loads it
 * and registers a root-view layout listener, and the banner becomes visible on load unless hide
 * was called. show, hide and the two setPosition overloads change the shared position and hidden
 * state on the UI thread and recompute margins through getLayoutParams, which combines the gravity
 * for the position code with the cutout's safe insets. Events reach the listener through
 * CallBackRunnable on new threads.
 */
package nice.dualcablecolumn.individualcoaching.flexorcarpiradialis;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.DisplayUtil;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.core.BannerAdListener;
import nice.dualcablecolumn.individualcoaching.ads.core.CoreBannerAd;

public class RehandExerciseWView {
    /**
     * Application context read in the constructor and used for analytics and network checks; the
     * activity is kept for view and window work.
     */
    private final Context ctx;
    private Activity activity;
    // SDK coreBannerAd adapter
    private CoreBannerAd coreBannerAd;
    // Ad listener
    private MakeCableCrosslListener adListener;
    // True if the ad has been loaded successfully
    private boolean isLoaded;
    // Current banner position code
    private int mPositionCode;
    // Current ad size
    private int mAdSize;
    // Current custom banner position horizontal offset
    private int mHorizontalOffset;
    // Current custom banner position vertical offset
    private int mVerticalOffset;
    // latest shown/hide state of the ad
    private boolean mHidden;
    // Listens for layout changes (i.e. when the size of the root view changes) to adjust the banner position
    private View.OnLayoutChangeListener mLayoutChangeListener;

    /**
     * The activity must be non-null because its application context is read at once; a null
     * callback makes every forwarded event a no-op.
     */
    public RehandExerciseWView(Activity activity, MakeCableCrosslListener callback) {
        this.ctx = activity.getApplicationContext();
        this.activity = activity;
        this.adListener = callback;
        this.isLoaded = false;
    }

    /**
     * Values are set on the UI thread. loadAd2 reads mAdSize and mPositionCode in a UI-thread
     * runnable that runs later, so calling create first gives the banner these settings. Offsets
     * are reset to zero and the banner starts unhidden.
     */
    public void create(final int adSize, final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPositionCode = position;
                mAdSize = adSize;
                mHorizontalOffset = 0;
                mVerticalOffset = 0;
                mHidden = false;
            }
        });
    }

    /**
     * View teardown is posted to the UI thread, but the layout listener is removed straight away
     * on the calling thread.
     */
    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coreBannerAd != null) {
                    coreBannerAd.destroy();
                    // The parent is the ViewGroup that addContentView attached the banner to;
                    // removing it takes the overlay off the screen.
                    ViewParent viewParent = coreBannerAd.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(coreBannerAd);
                    }
                }
            }
        });
        activity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * mHidden is remembered, so a later onAdLoaded does not make the banner visible and layout
     * changes skip repositioning until show is called.
     */
    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHidden = true;
                if (coreBannerAd != null) {
                    coreBannerAd.setVisibility(View.GONE);
                }
            }
        });
    }

    public void loadAd() {
    }

    /**
     * With no network this reports a load failure (type 2) and returns before any existing banner
     * is torn down.
     */
    public void loadAd2() {
        AdAnalytics.logEvent(ctx, "9779");

        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            AdAnalytics.logEvent(ctx, "6078");
            if (adListener != null) {
                new Thread(new CallBackRunnable(2)).start();
            }
            return;
        }

        // A banner and layout listener from an earlier loadAd2 are torn down first.
        destroy();
        // destroy has already queued its UI-thread removal, so the old banner is removed before
        // this runnable adds the new one, whether or not the caller is on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coreBannerAd = new CoreBannerAd(activity);
                // Starts GONE so nothing is drawn until onAdLoaded calls show.
                coreBannerAd.setVisibility(View.GONE);
                // Adjust the layout parameters
                FrameLayout.LayoutParams params = getLayoutParams();
                // Added over the existing content, positioned only by the gravity and margins from
                // getLayoutParams.
                activity.addContentView(coreBannerAd, params);

                // Uses the size stored by create; if create was never called mAdSize is still 0.
                coreBannerAd.setPlacement(activity, mAdSize);

                coreBannerAd.setAdListener(new BannerAdListener() {
                    @Override
                    public void onAdLoaded() {
                        isLoaded = true;
                        AdAnalytics.logEvent(ctx, "3740");
                        if (!mHidden) {
                            // Skipped after hide; the loaded banner then stays GONE until the
                            // caller calls show.
                            show();
                        }
                        if (adListener != null) {
                            new Thread(new CallBackRunnable(1)).start();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(final String reason) {
                        AdAnalytics.logEvent(ctx, "1297");
                        if (adListener != null) {
                            new Thread(new CallBackRunnable(2)).start();
                        }
                    }

                    @Override
                    public void onAdDisplayed() {
                        AdAnalytics.logEvent(ctx, "6725");
                        if (adListener != null) {
                            new Thread(new CallBackRunnable(3)).start();
                        }
                    }

                    public void onAdDisplayFailed(final String error) {
                        AdAnalytics.logEvent(ctx, "2169");
                        if (adListener != null) {
                            new Thread(new CallBackRunnable(4)).start();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        AdAnalytics.logEvent(ctx, "8758");
                        if (adListener != null) {
                            new Thread(new CallBackRunnable(5)).start();
                        }
                    }

                    public void onAdClosed() {
                        AdAnalytics.logEvent(ctx, "515");
                        if (adListener != null) {
                            new Thread(new CallBackRunnable(6)).start();
                        }
                    }
                });

                coreBannerAd.load();
            }
        });

        // Register a layout listener to update the position on layout changes
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View view, final int left, final int top, final int right,
                                       final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // Skip callbacks where the bounds did not change
                final boolean layoutChanged = left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop;
                if (!layoutChanged) return;
                // While hidden no update is made; show recomputes the position when the banner
                // reappears.
                if (!mHidden) {
                    updatePosition();
                }
            }
        };
        // Register the layout listener with the root of the activity
        activity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Sets the banner position code and moves the banner accordingly
     *
     * @param positionCode Position code; -1 means custom position
     */
    public void setPosition(int positionCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPositionCode = positionCode;
                updatePosition();
            }
        });
    }

    /**
     * Offsets are in dp and are converted in getLayoutParams. Setting the code to -1 selects the
     * custom branch there, so later calls to the one-argument overload discard these offsets.
     */
    public void setPosition(int positionX, int positionY) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPositionCode = -1;
                mHorizontalOffset = positionX;
                mVerticalOffset = positionY;
                updatePosition();
            }
        });
    }

    /**
     * The position is recomputed as well, so a position set while hidden takes effect when the
     * banner reappears.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHidden = false;
                if (coreBannerAd != null) {
                    coreBannerAd.setVisibility(View.VISIBLE);
                }
                updatePosition();
            }
        });
    }

    /**
     * Returns the layout params to put the ad, according to the current placement set
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        // Create the layout parameters
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Set the gravity according to the selected position
        params.gravity = DisplayUtil.toGravity(mPositionCode);

        // Avoid insets in order to fix the position at Notch devices
        Insets insets = getSafeInsets();

        int insetLeft = insets.left;
        int insetTop = insets.top;

        // Bottom and right margins take the cutout insets for every position code, custom ones
        // included.
        params.bottomMargin = insets.bottom;
        params.rightMargin = insets.right;

        // If it's custom position, adjust coordinate based on alignment
        if (mPositionCode == -1) {
            // Custom offsets are clamped to at least the cutout insets. Example: if
            // dpToPx(mVerticalOffset) gives 60 and the top inset is 80, topMargin becomes 80 and
            // keeps the banner below the cutout.
            int x = (int) DisplayUtil.dpToPx(mHorizontalOffset);
            if (x < insetLeft) x = insetLeft;
            int y = (int) DisplayUtil.dpToPx(mVerticalOffset);
            if (y < insetTop) y = insetTop;
            params.leftMargin = x;
            params.topMargin = y;
        } else {
            // For preset codes the left margin is always the left inset; the top margin stays at
            // its default of 0 unless the code matches the cases below.
            params.leftMargin = insetLeft;
            // Position codes 0, 2 and 3 also take the top inset
            switch (mPositionCode) {
                case 0:
                case 2:
                case 3:
                    params.topMargin = insetTop;
                    break;
            }
        }
        return params;
    }

    /**
     * Returns the safe insets according to the current display orientation
     *
     * @return Insets instance containing inset values, or zeroes if insets are unavailable
     */
    private Insets getSafeInsets() {
        Insets insets = new Insets();

        // DisplayCutout exists only from API 28 (P), so earlier versions get all-zero insets and
        // no cutout adjustment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets;

        Window window = activity.getWindow();
        if (window == null) return insets;

        // getRootWindowInsets returns null while the decor view is not attached, which also yields
        // zero insets.
        WindowInsets rootInsets = window.getDecorView().getRootWindowInsets();
        if (rootInsets == null) return insets;

        DisplayCutout displayCutout = rootInsets.getDisplayCutout();
        if (displayCutout == null) return insets;

        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();

        return insets;
    }

    /**
     * Maps a numeric type to one listener method in the same way as the interstitial adapter: 1
     * loaded, 2 load failed "no fill", 3 displayed, 4 display failed "ad invalid", 5 clicked, 6
     * closed, 7 display failed "no ad". adListener is checked again when the thread runs.
     */
    class CallBackRunnable implements Runnable {
        private final int callBackType;

        public CallBackRunnable(int callBackType) {
            this.callBackType = callBackType;
        }

        @Override
        public void run() {
            switch (callBackType) {
                case 1:
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                    break;
                case 2:
                    if (adListener != null) {
                        adListener.onAdLoadFailed("no fill");
                    }
                    break;
                case 3:
                    if (adListener != null) {
                        adListener.onAdDisplay();
                    }
                    break;
                case 4:
                    if (adListener != null) {
                        adListener.onAdDisplayFailed("ad invalid");
                    }
                    break;
                case 5:
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                    break;
                case 6:
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    break;
                case 7:
                    if (adListener != null) {
                        adListener.onAdDisplayFailed("no ad");
                    }
                    break;
            }
        }
    }

    /**
     * Returns early when no banner exists or it is hidden. The whole layout params are replaced,
     * so a new position code changes the gravity as well as the margins.
     */
    private void updatePosition() {
        if (coreBannerAd == null || mHidden) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = getLayoutParams();
                coreBannerAd.setLayoutParams(params);
            }
        });
    }

    /**
     * Pixel insets taken from the display cutout; the zero defaults mean no adjustment when
     * getSafeInsets returns early.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }
}
