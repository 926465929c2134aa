// Stand-in for Google Mobile Ads: the reward item a rewarded ad grants.
package com.google.android.gms.ads.a0;

public class a_2 {
}
