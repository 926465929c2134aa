// Stand-in for the Facebook Audience Network SDK (not served as a jar): the ad type every callback names.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
