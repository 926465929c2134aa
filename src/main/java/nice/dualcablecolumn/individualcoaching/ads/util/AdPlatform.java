/*
 * Ad networks that the resolver can name and AdLauncher can draw ads from.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

public enum AdPlatform {
    FACEBOOK,
    GOOGLE,
    UNITY,
    PANGLE
}
