// Stand-in for Google Mobile Ads: the load error that banners and interstitials report.
package com.google.android.gms.ads;

public class LoadAdError extends a_2 {
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
