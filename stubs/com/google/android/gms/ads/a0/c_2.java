// Stand-in for Google Mobile Ads: rewarded show events; d() shown, e() reward, a() closed,
// c() failed to show.
package com.google.android.gms.ads.a0;

public abstract class c_2 {
    public void a() {
    }

    public void c(com.google.android.gms.ads.a_2 error) {
    }

    public void d() {
    }

    public void e(a_2 rewardItem) {
    }
}
