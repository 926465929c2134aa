// Stand-in for Google Mobile Ads: rewarded load result; c() loaded, b() failed.
package com.google.android.gms.ads.a0;

import com.google.android.gms.ads.l;

public abstract class d_2 {
    public void b(l error) {
    }

    public void c() {
    }
}
