// Stand-in for Google Mobile Ads (AdMob; not served as a jar): an ad error, with the
// single-letter members the code calls: a() the code, c() the message.
package com.google.android.gms.ads;

public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String c() {
        return message;
    }
}
