// Stand-in for Google Mobile Ads: the ad request that rewarded loads take; a_2 builds it, d().
package com.google.android.gms.ads;

public class e_2 {
    public static class a_2 {
        public e_2 d() {
            return new e_2();
        }
    }
}
