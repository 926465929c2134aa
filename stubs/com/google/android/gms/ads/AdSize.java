// Stand-in for Google Mobile Ads: banner sizes in dp; a 320x50, c 728x90, e 300x250.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize c = new AdSize(728, 90);
    public static final AdSize e = new AdSize(300, 250);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
