// Stand-in for Google Mobile Ads: the load error that rewarded loads report.
package com.google.android.gms.ads;

public class l extends a_2 {
    public l(int code, String message) {
        super(code, message);
    }
}
